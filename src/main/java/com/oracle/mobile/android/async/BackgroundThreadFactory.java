package com.oracle.mobile.android.async;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named "&lt;namePrefix&gt;-&lt;n&gt;" that run at background priority, so pooled work
 * does not compete with the UI thread.
 */
public final class BackgroundThreadFactory implements ThreadFactory {

    private final String namePrefix;
    private final AtomicInteger count = new AtomicInteger(1);

    public BackgroundThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, namePrefix + "-" + count.getAndIncrement());
    }
}
