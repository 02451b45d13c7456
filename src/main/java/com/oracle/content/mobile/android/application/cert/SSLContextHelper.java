package com.oracle.content.mobile.android.application.cert;

import javax.net.ssl.SSLContext;

// Supplies the SSL context used for the default socket factory.
public class SSLContextHelper {

    /**
     * Each call returns a new SSLContext instance for the "TLS" protocol.
     */
    public static SSLContext getSSLContext() throws Exception {
        return SSLContext.getInstance("TLS");
    }
}
