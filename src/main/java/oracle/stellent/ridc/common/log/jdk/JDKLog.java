package oracle.stellent.ridc.common.log.jdk;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.impl.BaseLogSupport;

public class JDKLog extends BaseLogSupport
{
  protected Logger m_logger;

  public JDKLog(Logger logger)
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
    java.util.logging.Level jdkLevel = getLoggingLevel(level);

    // Checked first, so the stack walk below is skipped for disabled levels.
    if (!m_logger.isLoggable(jdkLevel))
    {
      return;
    }

    // Attempt to get the class and method name where the log was initiated from
    StackTraceElement[] stackTrace = new Throwable().getStackTrace();
    String className = null;
    String methodName = null;
    // Frames from this class and the logging support classes are skipped, so the first
    // remaining frame is the user's code. If there is no such frame, "unknown" is used.
    StackTraceElement element = findCaller(stackTrace);
    if (element != null)
    {
      className = element.getClassName();
      methodName = element.getMethodName();
    }
    else
    {
      className = "unknown";
      methodName = "unknown";
    }

    LogRecord record = new LogRecord(jdkLevel, msg);
    // A null exception is accepted and means no throwable is attached.
    record.setThrown(exception);
    record.setSourceClassName(className);
    record.setSourceMethodName(methodName);

    m_logger.log(record);
  }

  /**
   * Returns the first stack frame outside the logging classes, or null if none
   */
  private StackTraceElement findCaller(StackTraceElement[] stackTrace)
  {
    if (stackTrace == null)
    {
      return null;
    }
    for (StackTraceElement element : stackTrace)
    {
      String name = element.getClassName();
      if (!name.equals(JDKLog.class.getName()) && !name.equals(BaseLogSupport.class.getName())
          && !name.equals(getClass().getName()))
      {
        return element;
      }
    }
    return null;
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#isLogEnabled(oracle.stellent.ridc.common.log.ILog.Level)
   */
  public boolean isLogEnabled(Level level)
  {
    java.util.logging.Level jdkLevel = getLoggingLevel(level);
    return (m_logger.isLoggable(jdkLevel));
  }

  /**
   * Maps an ILog level to the matching java.util.logging level
   *
   * @return Level used by java.util.logging
   */
  protected java.util.logging.Level getLoggingLevel(Level level)
  {
    java.util.logging.Level levelToReturn;
    // A null level throws NullPointerException from the switch.
    switch (level)
    {
      case TRACE:
        levelToReturn = java.util.logging.Level.FINER;
        break;
      case DEBUG:
        levelToReturn = java.util.logging.Level.FINE;
        break;
      case INFO:
        levelToReturn = java.util.logging.Level.INFO;
        break;
      case WARN:
        levelToReturn = java.util.logging.Level.WARNING;
        break;
      // Every level not listed above maps to SEVERE.
      default:
        levelToReturn = java.util.logging.Level.SEVERE;
    }

    return levelToReturn;
  }
}
