package oracle.stellent.ridc.common.log.simple;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILogProvider;

/**
 * Log provider whose logs print to stdout.
 */
public class SimpleLogProvider implements ILogProvider
{
  /**
   * Gets the Log instance for a specific logName
   *
   * @param logName Category in which log calls are sent to
   * @return ILog model object associated with the backing log category object
   */
  public ILog getLog(String logName)
  {
    // A new SimpleLog is created on every call; nothing is cached.
    return new SimpleLog(logName);
  }
}
