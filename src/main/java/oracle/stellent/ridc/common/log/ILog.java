package oracle.stellent.ridc.common.log;

import oracle.stellent.ridc.i18n.locale.LocaleMessage;

/**
 * A named log that the client library writes to. Implementations map the levels onto their own
 * logging system.
 */
public interface ILog
{
  /**
   * Levels from the most detailed to the most severe.
   */
  enum Level
  {
    TRACE, DEBUG, INFO, WARN, ERROR
  }

  void log(String msg, Level level);

  void log(String msg, Throwable exception, Level level);

  void log(LocaleMessage msg, Level level);

  void log(LocaleMessage msg, Throwable exception, Level level);

  /**
   * Lets callers skip building a message that would not be written.
   */
  boolean isLogEnabled(Level level);
}
