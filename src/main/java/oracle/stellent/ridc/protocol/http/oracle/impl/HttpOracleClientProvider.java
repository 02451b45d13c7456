/*
 * Registers the HTTPClient-based client under the name of the oracle library constant and creates
 * one HttpOracleClient per configuration; the filterSingleCookie flag is not used.
 */
package oracle.stellent.ridc.protocol.http.oracle.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpClientProvider;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

public final class HttpOracleClientProvider implements RIDCHttpClientProvider {

    @Override
    public String getName() {
        return RIDCHttpConstants.HttpLibrary.oracle.name();
    }

    @Override
    public RIDCHttpClient createHttpClient(final IdcHttpClientConfig config, final boolean filterSingleCookie)
            throws IdcClientException {
        return new HttpOracleClient(config);
    }

}
