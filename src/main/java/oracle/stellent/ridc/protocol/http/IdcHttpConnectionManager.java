/*
 * Creates one HTTP library client per connection through the provider passed in by IdcHttpClient,
 * and on cleanup fully resets the connection, releasing its method; initializeConnection does
 * nothing.
 */
package oracle.stellent.ridc.protocol.http;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpClientProvider;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ProtocolException;

public final class IdcHttpConnectionManager implements
        ConnectionManager<IdcHttpClientConnection, IdcHttpClientConfig> {
    private final RIDCHttpClientProvider m_httpClientProvider;

    IdcHttpConnectionManager(RIDCHttpClientProvider httpClientProvider) {
       m_httpClientProvider = httpClientProvider;
    }

    /**
     * Wraps an IdcClientException from client creation in a ProtocolException, so callers see the
     * connection manager's declared exception type.
     */
    @Override
    public IdcHttpClientConnection createConnection(IdcHttpClientConfig config)
            throws ProtocolException {
        try {
           RIDCHttpClient httpClient =  RIDCHttpClientUtils.createHttpClient(m_httpClientProvider, config, false);
           return new IdcHttpClientConnection(httpClient);
        } catch (IdcClientException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public void initializeConnection(IdcHttpClientConnection connection) {
        // do nothing.
    }

    /**
     * Passes true, so the stored method's connection is released as well as the client state being
     * reset.
     */
    @Override
    public void cleanupConnection(IdcHttpClientConnection connection) {
        connection.reset(true);
    }
}
