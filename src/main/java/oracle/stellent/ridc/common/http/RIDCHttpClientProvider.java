/*
 * A factory that builds an RIDCHttpClient from a client configuration, with or without SSL, and
 * reports its own name.
 */
package oracle.stellent.ridc.common.http;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

public interface RIDCHttpClientProvider {
	RIDCHttpClient createHttpClient(IdcHttpClientConfig clientConfig, boolean useSSL) throws IdcClientException;
	String getName();
}
