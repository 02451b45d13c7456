package oracle.stellent.ridc.common.log.simple;

import oracle.stellent.ridc.common.log.Timer;
import oracle.stellent.ridc.common.log.TimerProvider;

/**
 * Implements a Timer service, that keeps track of elapsed time between start and stop
 */
public final class SimpleTimerProvider implements TimerProvider
{
    
    @Override
    public Timer createTimer(String category, String name, String desc)
    {
      // Each call returns a fresh timer with its own id and zeroed times.
      return new TimerImpl(category,name,desc);
    }
}
