/*
 * Maps the idc and idcs connection schemes to IntradocClient: createClient parses the connection
 * string into a new IntradocClientConfig, which sets host, port and socket type, and builds the
 * client from it.
 */
package oracle.stellent.ridc.protocol.intradoc;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcClientProvider;

public class IntradocClientProvider implements IdcClientProvider {

    public static final String[] PROTOCOLS = new String[] {"idc", "idcs"};
    
    @Override
    public String[] getProtocols() {
        return PROTOCOLS;
    }

    @Override
    public IdcClient createClient(IdcClientManager idcClientManager,
            String connectionString) {
        IntradocClientConfig clientConfig = new IntradocClientConfig();
        // Parsing must happen first because IntradocClient picks its socket manager from the
        // socket type set here; a malformed host or port part throws a RuntimeException.
        clientConfig.setConnectionString(connectionString);        
        return new IntradocClient(idcClientManager, clientConfig);
    }

}
