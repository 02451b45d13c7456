package com.oracle.mobile.android.util;

import android.os.Build;

/**
 * Fix for the weak seeding of SecureRandom on Android 4.1 to 4.3 (API 16 to 18). From API 19 the
 * platform seeds its generator from /dev/urandom itself, so there is nothing to patch; this app
 * runs on API 21 and later.
 */
public final class AndroidSecureRandomFix {

    private AndroidSecureRandomFix() {
    }

    /**
     * Applies the fix where the platform needs it.
     *
     * @throws SecurityException if the platform needs the fix, which this app cannot apply.
     */
    public static void apply() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new SecurityException("SecureRandom of API " + Build.VERSION.SDK_INT + " is not supported");
        }
    }
}
