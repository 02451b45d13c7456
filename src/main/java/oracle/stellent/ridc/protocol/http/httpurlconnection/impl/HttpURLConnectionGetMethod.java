package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import oracle.stellent.ridc.common.http.RIDCHttpGetMethod;

/**
 * GET method; it follows redirects only when setFollowRedirects(true) was called.
 */
public final class HttpURLConnectionGetMethod extends HttpURLConnectionMethod implements RIDCHttpGetMethod {

    protected HttpURLConnectionGetMethod(final String uri, HttpURLConnectionClient ridcClient) {
        super(uri, "GET", ridcClient);
    }
}
