/*
 * Makes a JaxWSClient for a server URL: each call gets a fresh config holding the URL as its
 * connection string, with every other setting at its default.
 */
package oracle.stellent.ridc.protocol.jaxws;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcClientProvider;

/**
 * Creates JaxWSClient instances. IdcClientManager also routes http and https URLs ending in
 * /idcnativews here.
 */
public class JaxWSClientProvider implements IdcClientProvider {

    /**
     * The same array is returned to every caller, so writing into it changes what the provider
     * reports.
     */
    public static final String[] PROTOCOLS = new String[] {IdcClientManager.JAXWS_PROTOCOL};

    @Override
    public String[] getProtocols() {
        return PROTOCOLS;
    }

    @Override
    public JaxWSClient createClient(IdcClientManager clientManager, String serverUrl) throws IdcClientException {
        JaxWSClientConfig config = new JaxWSClientConfig();
        config.setConnectionString(serverUrl);
        return new JaxWSClient(clientManager, config);
    }
}
