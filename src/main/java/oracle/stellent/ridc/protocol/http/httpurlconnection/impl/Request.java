/*
 * Holds the method, target URI, redirect flag and headers of an outgoing request, with helpers
 * that set or clear the Authorization header. Each authorization overload stores a single value
 * for that header, and null removes the header whatever scheme it held, because
 * removeAuthorization ignores its argument. Proxy credentials add both a Proxy-Authorization
 * header and a keep-alive Proxy-Connection header.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.net.URI;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.utils.BasicAuth;
import oracle.stellent.ridc.common.http.utils.collection.MultivaluedHashMap;
import oracle.stellent.ridc.common.http.utils.collection.MultivaluedMap;

final class Request {
    boolean followRedirects = false;
    MultivaluedMap<String,String> headers = new MultivaluedHashMap<String, String>();
    URI uri;
    final String method;

    Request(final URI uri, final String method) {
        this.uri = uri;
        this.method = method;
    }

    void authorization(final Credentials.BasicCredentials credentials) {
        if (credentials != null)
            headers.putSingle("Authorization", BasicAuth.authorization(credentials));
        else
            removeAuthorization("Basic");
    }

    void authorization(final Credentials.BearerTokenCredentials credentials) {
        if (credentials != null)
            headers.putSingle("Authorization", "Bearer "+String.valueOf(credentials.getToken()));
        else
            removeAuthorization("Bearer");
    }

    void removeAuthorization(String scheme) {
        headers.remove("Authorization");
    }

    boolean hasAuthorization() {
        return headers.containsKey("Authorization");
    }

    void proxyAuthorization(String proxyAuthorization) {
        // A null value leaves the headers unchanged.
        if (proxyAuthorization == null)
            return;

        headers.putSingle("Proxy-Connection", "Keep-Alive");
        headers.putSingle("Proxy-Authorization", proxyAuthorization);
    }

}
