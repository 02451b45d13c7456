package oracle.stellent.ridc.common.log.simple;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.log.Timer;
import oracle.stellent.ridc.common.util.ServiceLog;

/**
 * Provides a simple Timer implementation. Each instance keeps track of its start time, and elapsed time
 * and a timer id, which as a effect allows for multiple calls to "stop"
 */
public final class TimerImpl implements Timer 
{
  private static ILog s_log;
  
  static
  {
    // Start and stop messages go to the ServiceLog category at TRACE.
    s_log = LogFactory.getLog(ServiceLog.class);
  }
  
  private long startTime = 0;
  private long elaspedTime = 0;
  private final String id;
  private final String name;
  private final String desc;
  
  TimerImpl(String category,String name, String desc)
  {
    // The id is derived from the nanosecond clock at construction.
    id = String.format("%s", ServiceLog.toId(System.nanoTime()));
    this.name = name;
    this.desc = desc;
  }
  
  /**
   * Gets the elapsed time in nanoseconds
   * @return elapsed time in nanoseconds
   */
  public long getElaspedTimeNS()
  {
    return elaspedTime;
  }

  /**
   * Gets the elapsed time in milliseconds
   * @return elapsed time in milliseconds
   */
  public float getElapsedTimeMS()
  {
    // Nanoseconds to milliseconds; e.g. 2,500,000 ns gives 2.5 ms. Zero or negative gives 0.
    return (elaspedTime > 0) ? elaspedTime / 1000000.f : 0;
  }

  /**
   * A formatted string describing the elapsed time of this timer
   */
  @Override
  public String getElapsedTimeString()
  {
    return String.format("Elapsed time for %s: [%s] %s time: %f ms", id, name, desc, getElapsedTimeMS());
  }

  @Override
  public void cleanup()
  {
    // Resets both fields, so the timer reports 0 ms until it is stopped again.
    startTime = elaspedTime = 0;
  }

  @Override
  public void start()
  {
    startTime = System.nanoTime();
    s_log.log(String.format("Start timer for %s: [%s]", id, name, desc),ILog.Level.TRACE);
  }

  @Override
  public void stop()
  {
    // Each stop measures from the last start and overwrites the previous result.
    elaspedTime = System.nanoTime() - startTime;
    s_log.log(String.format("Stop timer for %s: [%s]", id, name, desc),ILog.Level.TRACE);
  }
}
