package com.oracle.mobile.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public final class ConnectivityUtils {

    /**
     * get the active network (may be {@code null} if not connected).
     * @param context application/activity context (cannot be {@code null})
     * @return the active network or {@code null}
     */
    public static NetworkInfo getActiveNetwork(final Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Whether the device is connected or not. Note: this is only checking to see if the device is connected to a network
     * but there may not be an actual internet connection.
     * @param context Application/Activity context (may be {@code null}, in which case {@code false} is returned).
     * @return {@code true} if we have connectivity
     */
    public static boolean isNetworkConnected(final Context context) {
        if (context == null) {
            return false;
        }

        final NetworkInfo active = getActiveNetwork(context);
        return (active != null && active.isConnected());
    }

    /**
     * Check if WiFi is active.
     * @param context the context
     * @return {@code true} if WiFi is active
     */
    public static boolean isWifiActive(final Context context) {
        final NetworkInfo active = getActiveNetwork(context);
        return active != null
                && active.isConnected()
                && active.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * check if the device is connected to the network.
     * @param context context used to establish device connectivity (you can use application instance)
     * @throws NetworkNotReadyException when device is not connected to the network.
     */
    public static void checkConnectivity(final Context context) throws NetworkNotReadyException {
        if (!isNetworkConnected(context)) {
            throw new NetworkNotReadyException();
        }
    }

    /**
     * An IOException that is thrown when we detect the device is not connected to the network.
     */
    public static class NetworkNotReadyException extends IOException {

        private static final long serialVersionUID = 1L;

        /**
         * Exception initializer.
         */
        public NetworkNotReadyException() {
            super("No network connectivity");
        }

    }
}
