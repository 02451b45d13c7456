package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sees each response body stream before it is handed out, and returns the stream to use.
 */
interface HttpURLConnectionListener {

    InputStream interpretResponseStream(InputStream in) throws IOException;
}
