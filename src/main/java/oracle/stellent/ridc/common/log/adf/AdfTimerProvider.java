/*
 * Hands out ADF-backed timers, but only once its constructor has shown that the ADF timer class
 * loads through the thread's context class loader and that a probe timer can be created. Each
 * failure is logged at DEBUG and then thrown as a RuntimeException, so a failed setup leaves no
 * provider instance.
 */
package oracle.stellent.ridc.common.log.adf;

import java.util.logging.Level;

import oracle.adf.share.perf.Timer;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.log.TimerProvider;

/**
 * Implements a Timer service, that uses an ADF Timer
 */
public final class AdfTimerProvider implements TimerProvider
{
    private static ILog s_log;

    static
    {
        s_log = LogFactory.getLog(AdfTimerProvider.class);
    }
    
    /**
     * Checks that oracle.adf.share.perf.Timer can be loaded and a timer created;
     * throws a RuntimeException otherwise.
     */
    public AdfTimerProvider()
    {
        try
        {
            // Passing true to Class.forName runs the class's static initializers, so an ADF setup
            // error shows up here. forName never returns null, so the probe always runs once
            // loading succeeds.
            if (Class.forName("oracle.adf.share.perf.Timer", true, Thread.currentThread().getContextClassLoader()) != null)
            {
                Timer t = null;
                try
                {
                    t  = Timer.createTimer(Level.FINE, "oracle/stellent/ridc", "useAdfTimer", "testing configuration");
                }
                catch (RuntimeException failure)
                {
                    String msg = String.format("ADF timer not used (createTimer): %s: %s in oracle.stellent.ridc.common.util.ServiceLog#useAdfTimer", failure.getClass().getName(), failure.getMessage());
                    s_log.log(msg, ILog.Level.DEBUG);
                    throw failure;
                }
                finally
                {
                    // The probe timer is never handed out. It is released here, and t stays null
                    // when createTimer threw.
                    if (t != null)
                    {
                        t.cleanup();
                    }
                }
            }
        }
        catch (RuntimeException failure)
        {
            // A RuntimeException rethrown by the inner createTimer catch also lands here, so that
            // failure is logged twice, once tagged createTimer and once loadClass.
            String msg = String.format("ADF timer not used (loadClass): %s: %s in oracle.stellent.ridc.common.util.ServiceLog#useAdfTimer", failure.getClass().getName(), failure.getMessage());
            s_log.log(msg, ILog.Level.DEBUG);
            throw failure;
        }
        catch (ClassNotFoundException failure)
        {
            String msg = String.format("ADF timer not used (loadClass): %s: %s in oracle.stellent.ridc.common.util.ServiceLog#useAdfTimer", failure.getClass().getName(), failure.getMessage());
            s_log.log(msg, ILog.Level.DEBUG);
            // ClassNotFoundException is a checked exception, so it is wrapped to keep the
            // constructor free of a throws clause.
            throw new RuntimeException(failure);
        }
    }

    @Override
    public oracle.stellent.ridc.common.log.Timer createTimer(String category, String name, String desc)
    {
      return new AdfTimerImpl(category,name,desc);
    }
}
