/*
 * Wraps one TCP socket to the configured host and port as a Connection: connect opens it through
 * the overridable createSocket, the stream getters work only while it is open, and close drops it
 * so connect can run again.
 */
package oracle.stellent.ridc.protocol.intradoc.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import oracle.stellent.ridc.protocol.Connection;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.intradoc.IntradocClientConfig;

/**
 * @see Connection
 */
public class SocketConnection extends Connection {
    
    private Socket m_socket = null;
    private IntradocClientConfig m_config;
    
    public SocketConnection(IntradocClientConfig config) {
    	m_config=config;
    }

    public IntradocClientConfig getConfig() {
        return m_config;
    }
    
    @Override
    public void connect() throws ProtocolException {
        try {
            // SSLSocketConnection overrides createSocket; a null result leaves the connection
            // unconnected instead of failing.
            m_socket = createSocket();
            if (m_socket != null) {
            	m_socket.setTcpNoDelay(true);
                // Bounds each blocking read by the configured timeout; 0 makes reads wait
                // indefinitely.
                m_socket.setSoTimeout(getConfig().getSocketTimeout());
            }
        } catch (IOException e) {
            // Clears a socket that was created but failed to configure, and resets base state,
            // before the error is rethrown.
            close();
            throw new ProtocolException(e);
        }
    }
    
    @Override
    public void close() {
        super.reset();
        // Close errors are swallowed so close never throws, and m_socket is cleared either way.
        try {
            if (m_socket != null) {
                m_socket.close();
            }
        } catch (Exception e) {            
        } finally {
            m_socket = null;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Callers get null rather than an exception when the socket is absent or closed.
        if (!isConnected()) {
            return null;
        } 
        return m_socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!isConnected()) {
            return null;
        }
        return m_socket.getOutputStream();
    }

    @Override
    public boolean isConnected() {
        return m_socket != null && m_socket.isConnected() && !m_socket.isClosed();
    }

    public Socket getSocket() {
    	return m_socket;
    }

    protected Socket createSocket() throws ProtocolException, IOException {
    	return new Socket(getConfig().getHostname(), getConfig().getPort());
    }
    
}
