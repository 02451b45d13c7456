package oracle.stellent.ridc.protocol.intradoc;

import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.intradoc.socket.SSLSocketConnectionManager;
import oracle.stellent.ridc.protocol.intradoc.socket.SocketConnection;
import oracle.stellent.ridc.protocol.intradoc.socket.SocketConnectionManager;

/**
 * IntradocClient is primary RIDC client for communication with UCM.  It will perform all communication over an HdaProtocol object.
 * <p>
 * IntradocClient is associated with the following protocol & configuration classes: <br>
 * <li> protocols: idc, idcs </li>
 * <li> protocol implementation: oracle.stellent.ridc.protocol.intradoc.IntradocProtocol </li>
 * <li> configuration: oracle.stellent.ridc.protocol.intradoc.IntradocClientConfig </li>
 */
public class IntradocClient extends IdcClient<IntradocClientConfig, IntradocProtocol, SocketConnection> {
    
    /** Provides lookup to get the SocketConnectionManager used to create socket connections based on the configured socket type. */
    private static Map<String, SocketConnectionManager> s_socketFactories = new HashMap<String, SocketConnectionManager>();
    
    static {
        // Built-in schemes. The keys must match the scheme text that
        // IntradocClientConfig.setConnectionString stores as the socket type, and the entries in
        // IntradocClientProvider.PROTOCOLS.
        registerSocketFactory("idc", new SocketConnectionManager());
        registerSocketFactory("idcs", new SSLSocketConnectionManager());
    }
    
    public IntradocClient(IdcClientManager manager, IntradocClientConfig config) {
        super(manager, config);
    }

    /**
     * Registers a SocketConnectionManager for a specific socket type (i.e. idc or idcs).  Registering socket factories for new connection types
     * will allow for optional or additional socket types to be supported by the IntradocClient.
     * @param socketType
     * @param socketFactory
     */
    public static void registerSocketFactory(String socketType, SocketConnectionManager socketFactory) {
        // Replaces any factory already registered under the same type. The map is static, so a
        // registration applies to every IntradocClient.
        s_socketFactories.put(socketType, socketFactory);
    }
    
    /**
     * Static helper class to get the SocketConnectionManager for a socket type.
     * @param socketType
     * @return SocketConnectionManager
     */
    public static SocketConnectionManager getSocketManager(String socketType) {
        // Returns null for a socket type with no registered factory.
        return s_socketFactories.get(socketType);
    }
    
    @Override
    protected ConnectionManager<SocketConnection, IntradocClientConfig> createConnectionManager() {
        // The socket type is the scheme before "://" in the connection string, or "idc" if none
        // was given. An unregistered scheme yields a null manager here.
        return getSocketManager(getConfig().getSocketType());
    }

    @Override
    protected IntradocProtocol createProtocol(ServiceRequest<SocketConnection> request) {
        // Each service request gets its own protocol instance bound to that request.
        return new IntradocProtocol(this, getDataFactory(), request);
    }

}
