package oracle.stellent.ridc.protocol.intradoc;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.intradoc.socket.SocketConnection;

/**
 * IntradocProtocol encapsulates the idc/idcs protocol used for client/server communication
 */
public class IntradocProtocol extends HdaProtocol<SocketConnection> {
    
    public IntradocProtocol(IdcClient client, DataFactory dataFactory, ServiceRequest<SocketConnection> request) {
        super(client, dataFactory, request);
    }
    
    /**
     * Intentionally empty, so calling logout never touches the socket and never throws.
     */
    @Override
    public void logout() throws ProtocolException {
        // UCM does not currently have a concept an idc/idcs logout
    }

}
