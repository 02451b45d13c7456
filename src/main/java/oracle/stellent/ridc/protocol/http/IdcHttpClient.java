/*
 * Binds a client to one pluggable HTTP library and hands that library to the connection manager
 * and protocol objects the base client builds. initialize has to pick the provider first: it
 * chooses the loaded provider whose name matches the configured library, and until then
 * createConnectionManager has only a null provider to pass on.
 */
package oracle.stellent.ridc.protocol.http;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.common.http.RIDCHttpClientProvider;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ServiceRequest;

public class IdcHttpClient extends
        IdcClient<IdcHttpClientConfig, IdcHttpProtocol, IdcHttpClientConnection> {

    private static ILog s_log = LogFactory.getLog(IdcHttpClient.class);
    private RIDCHttpClientProvider m_httpClientProvider;

    public IdcHttpClient(IdcClientManager clientManager,
                         IdcHttpClientConfig config) throws IdcClientException {
        super(clientManager, config);
    }

    /**
     * Synchronized and guarded by the null check, so the service lookup runs once per client and
     * later calls go straight to the base initialization. If no loaded provider reports the
     * configured library's name, a ConfigurationException is thrown and the base initialization is
     * never reached.
     */
    public synchronized void initialize() throws IdcClientException {
        if (m_httpClientProvider == null) {
            final RIDCHttpConstants.HttpLibrary httpLibrary = getConfig().getHttpLibrary();
            s_log.log("RIDC Http Client created with Http library :" + httpLibrary.name(), ILog.Level.DEBUG);

            final Iterable<RIDCHttpClientProvider> httpClientProviders =
                    getClientManager().loadServices(RIDCHttpClientProvider.class);
            for (final RIDCHttpClientProvider provider : httpClientProviders) {
                if (httpLibrary.name().equals(provider.getName())) {
                    m_httpClientProvider = provider;
                    break;
                }
            }
            if (m_httpClientProvider == null) {
                throw new ConfigurationException(RIDCMessages.http_utils_invalid_client_lib(httpLibrary));
            }
        }
        super.initialize();
    }

    public final RIDCHttpClientProvider getHttpClientProvider() {
        return m_httpClientProvider;
    }

    @Override
    protected ConnectionManager<IdcHttpClientConnection, IdcHttpClientConfig> createConnectionManager() {
        // Passes the provider chosen by initialize, which is still null if initialize has not run.
        return new IdcHttpConnectionManager(m_httpClientProvider);
    }

    @Override
    protected IdcHttpProtocol createProtocol(
            ServiceRequest<IdcHttpClientConnection> request) {
        return new IdcHttpProtocol(this, request);
    }

}
