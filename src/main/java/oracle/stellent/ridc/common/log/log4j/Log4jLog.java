package oracle.stellent.ridc.common.log.log4j;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.impl.BaseLogSupport;

import org.apache.logging.log4j.Logger;

/**
 * ILog implementation that passes messages to a Log4j logger
 */
public class Log4jLog extends BaseLogSupport
{
  private Logger m_logger;

  /**
   * Creates a new instance of Log4jLog.
   * @param logger Logger provided by Log4j
   */
  public Log4jLog(Logger logger)
  {
    m_logger = logger;
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#log(java.lang.String, oracle.stellent.ridc.common.log.ILog.Level)
   */
  public void log(String msg, Level level)
  {
    log(msg, null, level);
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#log(java.lang.String, java.lang.Throwable, oracle.stellent.ridc.common.log.ILog.Level)
   */
  public void log(String msg, Throwable exception, Level level)
  {
    // The level is matched by name; Log4j turns a name it does not know into DEBUG.
    org.apache.logging.log4j.Level log4jLevel = org.apache.logging.log4j.Level.toLevel(level.name());
    // A null exception is passed through and logs the message alone.
    m_logger.log(log4jLevel, msg, exception);
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#isLogEnabled(oracle.stellent.ridc.common.log.ILog.Level)
   */
  public boolean isLogEnabled(Level level)
  {
    // Uses the same by-name mapping as log, so the check and the write agree.
    org.apache.logging.log4j.Level log4jLevel = org.apache.logging.log4j.Level.toLevel(level.name());
    return m_logger.isEnabled(log4jLevel);
  }
}
