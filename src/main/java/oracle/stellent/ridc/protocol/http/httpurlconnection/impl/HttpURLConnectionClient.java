package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.utils.BasicAuth;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

/**
 * Client state shared by the methods it creates: the cookie store, the credentials used to answer
 * an authentication challenge, the proxy and the socket timeout. Connections come from the
 * HttpURLConnectionFactory named in the config, or from URL.openConnection when none is named.
 */
public final class HttpURLConnectionClient implements RIDCHttpClient, HttpURLConnectionListener {

    /**
     * Config property holding the class name of the connection factory.
     */
    static final String FACTORY_PROPERTY = "httpurlconnection.httpURLConnectionFactory";

    final IdcHttpClientConfig config;
    /**
     * Accepts every cookie; which cookies go back to the server is decided per request URI.
     */
    final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final HttpURLConnectionFactory factory;
    /**
     * Cookies given without a domain belong to the connection's host.
     */
    private final URI connectionUri;
    private Credentials credentials;
    private boolean authenticationPreemptive = false;
    private String proxyAuthorization;
    /**
     * In milliseconds; -1 leaves the connection's own timeouts alone.
     */
    int socketTimeout = -1;
    private InputStream responseStream;

    HttpURLConnectionClient(final IdcHttpClientConfig config) throws IdcClientException {
        this.config = config;
        this.factory = createFactory(config.getProperty(FACTORY_PROPERTY));
        try {
            this.connectionUri = new URI(config.getConnectionString());
        } catch (URISyntaxException e) {
            throw new IdcClientException(e);
        }
    }

    /**
     * A named factory is obtained through its public static instance() method; a name that cannot
     * be loaded that way is a configuration error.
     */
    private static HttpURLConnectionFactory createFactory(String className) throws IdcClientException {
        if (StringTools.isEmpty(className)) {
            return new PlainHttpURLConnectionFactory();
        }
        try {
            return (HttpURLConnectionFactory) Class.forName(className).getMethod("instance").invoke(null);
        } catch (Exception e) {
            throw new ConfigurationException(e);
        }
    }

    HttpURLConnection openConnection(URL url) throws IOException {
        return factory.openConnection(url);
    }

    Credentials getCredentials() {
        return credentials;
    }

    boolean isAuthenticationPreemptive() {
        return authenticationPreemptive;
    }

    String getProxyAuthorization() {
        return proxyAuthorization;
    }

    /**
     * Closes the last response body handed out, if its reader left it open.
     */
    @Override
    public void clear() {
        if (responseStream != null) {
            StreamUtil.closeStream(responseStream);
            responseStream = null;
        }
    }

    /**
     * Forgets cookies and credentials, so a pooled connection starts clean for the next user.
     */
    @Override
    public void resetState() {
        cookieManager.getCookieStore().removeAll();
        credentials = null;
        authenticationPreemptive = false;
    }

    /**
     * The realm is not checked: Basic credentials answer any Basic challenge and bearer
     * credentials any Bearer challenge.
     */
    @Override
    public void setCredentials(String realm, Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public HttpURLConnectionFactory getDelegateObject() {
        return factory;
    }

    @Override
    public void setSocketTimeout(int timeout) {
        socketTimeout = timeout;
    }

    /**
     * Proxy credentials go out with every request as a Basic Proxy-Authorization header.
     */
    @Override
    public void setProxy(String host, int port, String username, String password, String realm) {
        factory.setProxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port)));
        proxyAuthorization = StringTools.isEmpty(username) ? null
                : BasicAuth.authorization(username, (password == null) ? "" : password);
    }

    /**
     * When true, the credentials go out with the first request instead of after a challenge.
     */
    @Override
    public void setAuthenticationPreemptive(boolean b) {
        authenticationPreemptive = b;
    }

    /**
     * A cookie without a path gets "/"; a max age of 0 removes the cookie.
     */
    @Override
    public void addCookie(RIDCCookie cookie) {
        if (cookie == null) {
            return;
        }
        HttpCookie httpCookie = new HttpCookie(cookie.getName(), cookie.getValue());
        // plain name=value cookies, as servers send them
        httpCookie.setVersion(0);
        if (!StringTools.isEmpty(cookie.getDomain())) {
            httpCookie.setDomain(cookie.getDomain());
        }
        httpCookie.setPath(StringTools.isEmpty(cookie.getPath()) ? "/" : cookie.getPath());
        httpCookie.setMaxAge(cookie.getMaxAge());
        httpCookie.setSecure(cookie.isSecure());
        cookieManager.getCookieStore().add(connectionUri, httpCookie);
    }

    /**
     * The cookies not yet expired, with max ages beyond the int range capped.
     */
    @Override
    public List<RIDCCookie> getCookies() {
        List<RIDCCookie> res = new ArrayList<RIDCCookie>();
        for (HttpCookie c : cookieManager.getCookieStore().getCookies()) {
            long maxAge = Math.min(c.getMaxAge(), Integer.MAX_VALUE);
            res.add(new RIDCCookie(c.getDomain(), c.getName(), c.getValue(), c.getPath(), (int) maxAge, c.getSecure()));
        }
        return res;
    }

    @Override
    public HttpURLConnectionGetMethod getGetMethod(String path) {
        return new HttpURLConnectionGetMethod(path, this);
    }

    @Override
    public HttpURLConnectionPostMethod getPostMethod(String path) {
        return new HttpURLConnectionPostMethod(path, this);
    }

    /**
     * Keeps the body stream so clear() can close it.
     */
    @Override
    public InputStream interpretResponseStream(InputStream in) {
        responseStream = in;
        return in;
    }

    /**
     * Used when no factory is configured.
     */
    private static final class PlainHttpURLConnectionFactory implements HttpURLConnectionFactory {
        private Proxy proxy;

        @Override
        public void setProxy(Proxy proxy) {
            this.proxy = proxy;
        }

        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            return (HttpURLConnection) ((proxy != null) ? url.openConnection(proxy) : url.openConnection());
        }
    }
}
