package oracle.stellent.ridc.common.log.log4j;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILogProvider;

import org.apache.logging.log4j.LogManager;

/**
 * Provides a factory for creating Log4jLog instances that
 * are targeted for the given category.
 */
public class Log4jProvider implements ILogProvider
{
  /**
   * Creates the provider and makes sure Log4j is initialized.
   */
  public Log4jProvider()
  {
    // Retrieving the root logger to insure the static initialization of
    // the provider framework.
    LogManager.getRootLogger();
  }

  /**
   * Gets the Log instance for a specific logName
   *
   * @param logName Category in which log calls are sent to
   * @return ILog model object associated with a Log4j logger
   */
  public ILog getLog(String logName)
  {
    // Each call creates a new wrapper around the Log4j logger for logName.
    return new Log4jLog(LogManager.getLogger(logName));
  }
}
