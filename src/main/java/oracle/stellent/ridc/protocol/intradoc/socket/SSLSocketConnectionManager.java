/*
 * Swaps in SSLSocketConnection so idcs connections open through SSL, while the connect and cleanup
 * steps are inherited unchanged from SocketConnectionManager.
 */
package oracle.stellent.ridc.protocol.intradoc.socket;

import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.intradoc.IntradocClientConfig;

/**
 * Creates SSL socket connections.
 */
public class SSLSocketConnectionManager extends SocketConnectionManager {

    @Override
    public SocketConnection createConnection(IntradocClientConfig config) throws ProtocolException {
        return new SSLSocketConnection(config);
    }

    
}
