package com.oracle.mobile.android.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutors {

    /**
     * Creates a <code>ThreadPoolExecutor</code> whose threads come from a <code>BackgroundThreadFactory</code>.
     * @param maxThreads The maximum number of threads to use.
     */
    public static ThreadPoolExecutor newFixedThreadPool(String name, int maxThreads) {
        return newFixedThreadPool(name, maxThreads, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Creates a <code>ThreadPoolExecutor</code> whose threads come from a <code>BackgroundThreadFactory</code>.
     * @param maxThreads The maximum number of threads to use.
     */
    public static ThreadPoolExecutor newFixedThreadPool(String name,
                                                        int maxThreads,
                                                        BlockingQueue<Runnable> workQueue) {
        BackgroundThreadFactory factory = new BackgroundThreadFactory(name);
        // Core and max are both maxThreads, so the pool never grows past it. With an unbounded
        // queue, extra work waits in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                maxThreads, maxThreads,
                30L, TimeUnit.SECONDS,
                workQueue, factory);
        // Lets even core threads exit after 30 s idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

}
