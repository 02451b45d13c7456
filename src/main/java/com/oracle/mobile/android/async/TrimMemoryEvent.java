package com.oracle.mobile.android.async;

/**
 * Posted application-wide notification that the application is requesting memory to be trimmed from caches.
 */
public final class TrimMemoryEvent
{
    /**
     * ImageDownloader compares this against the ComponentCallbacks2 TRIM_MEMORY_* levels.
     */
    private final int level;

    public TrimMemoryEvent(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }
}
