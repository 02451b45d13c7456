/*
 * Adapts the library's Timer interface to an ADF performance timer: start, stop and cleanup go
 * straight to one wrapped ADF timer created in the constructor.
 */
package oracle.stellent.ridc.common.log.adf;

import java.util.logging.Level;

import oracle.stellent.ridc.common.log.Timer;

/**
 * Timer backed by an ADF Timer, whose category is prefixed with oracle/stellent/ridc
 */
public final class AdfTimerImpl implements Timer 
{
  private final oracle.adf.share.perf.Timer o_timer;
  
  public AdfTimerImpl(String category, String name, String desc)
  {
    // A category of "search" becomes "oracle/stellent/ridc/search", and the timer is registered at
    // java.util.logging FINE.
    o_timer = oracle.adf.share.perf.Timer.createTimer(Level.FINE, String.format("oracle/stellent/ridc/%s",category), name, desc);
  }
  
  @Override
  public void cleanup()
  {
    o_timer.cleanup();
  }


  @Override
  public void start()
  {
    o_timer.start();
  }


  @Override
  public void stop()
  {
    o_timer.stop();
  }
  
  @Override
  public String getElapsedTimeString()
  {
    // A fixed notice is returned in place of a measured value.
    return "Elapsed time not available for ADF timer";
  }

}
