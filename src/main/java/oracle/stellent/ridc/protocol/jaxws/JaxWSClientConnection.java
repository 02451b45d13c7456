package oracle.stellent.ridc.protocol.jaxws;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;

import oracle.stellent.ridc.protocol.Connection;

/**
 * Holds the response of the last web service call. The request is not written through this
 * connection: JaxWSProtocol streams it as the call's attachment, so getOutputStream returns null.
 */
public class JaxWSClientConnection extends Connection {

    private DataHandler m_response = null;

    public void setResponse(DataHandler response) {
        m_response = response;
    }

    @Override
    public boolean isConnected() {
        return m_response != null;
    }

    /**
     * Drops the held response; the pool calls this when the connection is cleaned up.
     */
    @Override
    public void close() {
        super.reset();
        m_response = null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    /**
     * The response body, or null before a call has returned.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return m_response != null ? m_response.getInputStream() : null;
    }
}
