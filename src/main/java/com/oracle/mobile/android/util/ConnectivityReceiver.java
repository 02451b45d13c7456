package com.oracle.mobile.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private static final Logger LOG = LogUtil.getLogger(ConnectivityReceiver.class);

    /**
     * The delay between to connect and disconnect fast enough that we shall disregard the intermediate states.
     */
    private static final long DELAY_REPORT_NETWORK_STATUS = 3 * 1000;

    /**
     * The application's context used by the receiver (e.g. to register / unregister itself).
     */
    private final Context appContext;

    /**
     * The handler used by this receiver to run tasks (e.g. delay the reporting of the network status).
     */
    private final Handler handler;

    /**
     * A callback used to report the connectivity status.
     */
    private final Runnable callbackReportNetworkStatus = new Runnable() {
        @Override
        public void run() {
            if (networkReportedConnectionStatus != networkObservedConnectionStatus) {
                LOG.log(Level.FINE, ("Reporting connection status: " + (networkObservedConnectionStatus ? "connected" : "disconnected")));
                NetworkStatusChangeEvent event = new NetworkStatusChangeEvent(networkObservedConnectionStatus);
                BusProvider.eventBus().post(event);
                networkReportedConnectionStatus = networkObservedConnectionStatus;
            }
        }
    };

    /**
     * The connection status last seen by the observer.
     */
    private boolean networkObservedConnectionStatus;

    /**
     * The connection status last reported to the event bus.
     */
    private boolean networkReportedConnectionStatus;

    private static ConnectivityReceiver instance;

    /**
     * Constructs a new instance of the receiver and registers it with the application.
     * @param appContext The application's context.
     */
    private ConnectivityReceiver(final Context appContext) {
        super();

        this.appContext = appContext.getApplicationContext();
        handler = new Handler(this.appContext.getMainLooper());

        // register
        this.appContext.registerReceiver(this,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void register() {
        if (instance == null) {
            instance = new ConnectivityReceiver(ContentApplication.appCtx());
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.log(Level.FINE, intent.getAction());
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Even if we "are connected" it is possible that the device has no
            // real connectivity; the device may be connected to the wireless
            // router but without international connectivity.
            final boolean connected = !intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            //
            // If we have a change in the connectivity status (connected
            // versus not connected) we need to report it *later*, which allows
            // us to disregard transiently unavailable connectivity.
            //
            // We do however store the status seen *now*.
            //

            if (connected != networkObservedConnectionStatus) {
                // remove scheduled reporting
                handler.removeCallbacks(callbackReportNetworkStatus);

                // schedule reporting
                handler.postDelayed(callbackReportNetworkStatus,
                        DELAY_REPORT_NETWORK_STATUS);

                // update the connection status...
                networkObservedConnectionStatus = connected;
            }
        }
    }

}
