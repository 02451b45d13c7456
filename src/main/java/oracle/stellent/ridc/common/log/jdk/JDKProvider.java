package oracle.stellent.ridc.common.log.jdk;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILogProvider;

/**
 * Log provider tied into the default JDK Logging.
 */
public class JDKProvider implements ILogProvider
{
  /**
   * Gets the Log instance for a specific logName
   *
   * @param logName Category in which log calls are sent to
   * @return ILog model object associated with the backing log category object
   */
  @Override
  public ILog getLog(String logName)
  {
    // Logger.getLogger returns the same Logger for the same name, but each call creates a new
    // wrapper.
    java.util.logging.Logger logger = java.util.logging.Logger.getLogger(logName);
    return new JDKLog(logger);
  }
}
