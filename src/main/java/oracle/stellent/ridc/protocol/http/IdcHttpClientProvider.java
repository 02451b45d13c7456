/*
 * Registers the http and https schemes and builds an IdcHttpClient from a connection string, using
 * a fresh config that holds only that string; the HTTP library is not chosen until the client is
 * initialized.
 */
package oracle.stellent.ridc.protocol.http;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcClientProvider;

public class IdcHttpClientProvider implements IdcClientProvider {
    
    public static final String[] PROTOCOLS = new String[]{"http", "https"};

    public String[] getProtocols() {
        return PROTOCOLS;
    }

    public IdcHttpClient createClient(IdcClientManager clientManager,
                                      String connectionString) throws IdcClientException {
        IdcHttpClientConfig config = new IdcHttpClientConfig();
        config.setConnectionString(connectionString);
        return new IdcHttpClient(clientManager, config);
    }

}
