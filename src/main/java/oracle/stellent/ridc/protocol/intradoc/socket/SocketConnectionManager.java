package oracle.stellent.ridc.protocol.intradoc.socket;

import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.intradoc.IntradocClientConfig;

/**
 * Handles and manages the SocketConnection lifecycle process.
 * @see SocketConnection#connect()
 */
public class SocketConnectionManager implements ConnectionManager<SocketConnection, IntradocClientConfig>{

    /**
     * Connects the socket of the given connection.
     * @throws ProtocolException
     */
    @Override
    public void initializeConnection(SocketConnection connection) throws ProtocolException { 
        try {
            // Any exception, including runtime ones, is wrapped in a ProtocolException that
            // reports the "connectionUrl" property.
            connection.connect();
        } catch (Exception e) {
            throw new ProtocolException(RIDCMessages.protocol_unable_to_initialize_connection(connection.getConfig().getProperty("connectionUrl")), e);
        }        
    }

    /**
     * Create a new socket connection.
     * @throws ProtocolException 
     */
    @Override
    public SocketConnection createConnection(IntradocClientConfig config) throws ProtocolException {
        // The returned connection is not connected. Its streams stay null until
        // initializeConnection succeeds.
        return new SocketConnection(config);
    }

    /**
     * Closes a socket that has been initialized with an SocketConnection object is no longer in use.
     * The socket will not be re-established unless initializeConnection is called.
     */
    @Override
    public void cleanupConnection(SocketConnection connection) { 
        // Closing is idempotent, so cleaning up an already closed connection does nothing further.
        connection.close();
    }
 
}
