/*
 * Contract for a request body: prepareOutBoundRequest sets the connection's streaming mode,
 * writeTo sends the bytes, and log describes the body.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Formatter;

import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

public interface RequestEntity {
    void prepareOutBoundRequest(HttpURLConnection uc, IdcHttpClientConfig config) throws IOException;

    void writeTo(OutputStream outputStream) throws IOException;

    void log(StringBuilder msg, Formatter formatter);
}
