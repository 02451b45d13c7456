/*
 * Wraps one HTTP library client plus the method currently bound to it, in place of a stream-based
 * connection: the stream getters return null and isConnected always returns false.
 */
package oracle.stellent.ridc.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.protocol.Connection;

public class IdcHttpClientConnection extends Connection {

    private RIDCHttpMethod m_method = null;
    private RIDCHttpClient m_httpClient;

    public IdcHttpClientConnection(RIDCHttpClient httpClient) {
        m_httpClient = httpClient;
    }

    public RIDCHttpClient getHttpClient() {
        return m_httpClient;
    }

    public RIDCHttpMethod getMethod() {
        return m_method;
    }

    public void setMethod(RIDCHttpMethod method) {
        m_method = method;
    }

    /**
     * Clears the base connection state, then releases the stored method's connection, but only
     * when cleanUp is true; the HTTP client's state is reset and cleared in both cases. The stored
     * method reference itself is not set to null here.
     */
    public void reset(boolean cleanUp) {
        super.reset();

        if (cleanUp) {
            RIDCHttpMethod method = getMethod();
            if (method != null) {
                method.releaseConnection();
            }
        }

        RIDCHttpClient httpClient = getHttpClient();
        if (httpClient != null) {
            httpClient.resetState();
            httpClient.clear();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
