package oracle.stellent.ridc.common.log;

/**
 * Hands out the logs of one logging system, by category name.
 */
public interface ILogProvider
{
  ILog getLog(String logName);
}
