package com.oracle.content.mobile.android.upload;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Common helper class to accommodate for differences across Android versions.
 */
public class PendingIntentFlag {
    /**
     * Amends PendingIntent flags so that intents are immutable on Android 12 and later.
     * @param flags flags to amend
     * @return flags to use with {@link PendingIntent} creation API.
     */
    public static int get(int flags) {
        // From Android 12 (API 31) a PendingIntent must declare its mutability. Older versions get
        // the flags unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
