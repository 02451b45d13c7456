package com.oracle.mobile.android.log;

import android.app.Application;
import android.os.Debug;
import android.webkit.WebView;

import com.squareup.okhttp.OkHttpClient;

import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClientConfig;

/**
 * Functions for reporting application crashes and providing ways for users
 * to report data issues.
 */
public final class Diagnostics {

    /**
     * Off by default when a debugger is attached at the time this class is initialized.
     */
    private static boolean crashReportingEnabled = !Debug.isDebuggerConnected();

    static void setLogFile(String logFile) {
        // NOOP
    }

    public static void putCustomData(String key, String value) {
        // NOOP
    }

    public static void removeCustomData(String key) {
        // NOOP
    }

    public static void reportAnIssue() {
        // NOOP
    }

    public static boolean initDiagnostics(Application application) {
        // UncaughtExceptionLogger captures the previous default handler when it is first created,
        // so the handler installed here wraps that one.
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger.instanceOf());
        StethoBridge.init(application);
        // This applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);
        // Reports the flag as currently set; nothing during initialization depends on it.
        return crashReportingEnabled;
    }

    /**
     * When you call this at runtime, you probably want to stop and restart the
     * application so that the change is done.
     */
    public static void setCrashReportingEnabled(boolean enabled) {
        crashReportingEnabled = enabled;
    }

    public static boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    static void initLogHandler(Logger mobileLogger) {
        // NOOP
    }

    public static void onConfigureOkHttpClient(OkHttpClient okHttpClient) {
        StethoBridge.configureOkHttpClient(okHttpClient);
    }

    public static void onConfigureSyncClient(SyncClientConfig config) {
        StethoBridge.configureSyncClient(config);
    }


}
