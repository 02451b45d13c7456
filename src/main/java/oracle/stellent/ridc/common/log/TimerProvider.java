package oracle.stellent.ridc.common.log;

/**
 * Makes timers of one timing system.
 */
public interface TimerProvider
{
  Timer createTimer(String category, String name, String desc);
}
