package com.oracle.mobile.android.async;

import com.squareup.otto.Bus;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A central location for the app's event bus (Otto).  Provides both
 * a global singleton <code>Bus</code> and a convenience
 * <code>BusPoster</code> which may be used to post events on the main
 * UI thread.
 *
 */
public final class BusProvider {

    /**
     * This event bus should only be used on the main UI thread.  To
     * post events from other threads, use
     * <code>mainThreadPoster</code>.
     */
    private static final Bus busSingleton = new Bus();

    private static final BusPoster mainThreadPoster = new MainThreadBusPoster(busSingleton);

    public static Bus eventBus() {
        return busSingleton;
    }

    public static BusPoster mainThreadPoster() {
        return mainThreadPoster;
    }

    /**
     * Cached pool: threads are created as needed without limit and reused when idle.
     */
    private static final Executor defaultExecutor = Executors.newCachedThreadPool();

    /**
     * Runs <code>command</code> on a thread from <code>executor</code>,
     * then posts <code>command</code> itself to the main thread.
     */
    public static void executeForEvent(Executor executor, final Runnable command) {
        // The Runnable itself is the event, so it should hold its results as fields for
        // subscribers to read after run().
        executor.execute(new Runnable() {
            public void run() {
                command.run();
                mainThreadPoster.post(command);
            }
        });
    }

    /**
     * Runs <code>r</code> on the default executor, then posts it to the main thread.
     */
    public static void executeForEvent(Runnable r) {
        executeForEvent(defaultExecutor, r);
    }

    public static void executeForEvent(Executor executor, final Callable<?> task) {
        executor.execute(new Runnable() {
            public void run() {
                // A null result posts nothing, and any exception is swallowed, so a failed task
                // produces no event.
                try {
                    Object value = task.call();
                    if (value != null) {
                        mainThreadPoster.post(value);
                    }
                }
                catch (Exception ignored) {}
            }
        });
    }

    public static void executeForEvent(Callable<?> callable) {
        executeForEvent(defaultExecutor, callable);
    }

    private BusProvider() {
    }

}
