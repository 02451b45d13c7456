/*
 * Holds the startup and client-setup hooks that Diagnostics calls. Every method body is empty, so
 * these calls currently do nothing.
 */
package com.oracle.mobile.android.log;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import oracle.webcenter.sync.client.SyncClientConfig;

final class StethoBridge {

    static void init(Application application) {
        // NOOP
    }

    static void configureOkHttpClient(OkHttpClient okHttpClient) {
        // NOOP
    }

    static void configureSyncClient(SyncClientConfig syncClientConfig) {
        // NOOP
    }

}
