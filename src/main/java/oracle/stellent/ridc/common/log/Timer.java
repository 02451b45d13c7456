package oracle.stellent.ridc.common.log;

/**
 * Measures the time between start and stop.
 */
public interface Timer
{
  void start();

  void stop();

  void cleanup();

  String getElapsedTimeString();
}
