package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpClientProvider;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

/**
 * The HTTP library built on java.net.HttpURLConnection.
 */
public final class HttpURLConnectionClientProvider implements RIDCHttpClientProvider {

    public HttpURLConnectionClientProvider() {
    }

    @Override
    public String getName() {
        return RIDCHttpConstants.HttpLibrary.httpurlconnection.name();
    }

    /**
     * useSSL is not needed: the scheme of each request URL decides. Each call builds a new client
     * with its own cookies and credentials.
     */
    @Override
    public RIDCHttpClient createHttpClient(final IdcHttpClientConfig config, final boolean useSSL)
            throws IdcClientException {
        return new HttpURLConnectionClient(config);
    }
}
