/*
 * Wraps one HTTPClient library connection to the configured server URL, swapping its stock cookie
 * module for CustomCookieModule and making this client object the connection context, so cookies
 * and authorization entries registered under that context are scoped to this client.
 * setCredentials registers both Basic and Digest entries for the connection's host, port and
 * configured realm, while the GET and POST method objects read the connection, socket timeout and
 * credentials back through package-level members. resetState stops the connection, discards its
 * cookies and stored authorization entries, and builds a new connection set up exactly as the
 * constructor does.
 */
package oracle.stellent.ridc.protocol.http.oracle.impl;

import HTTPClient.AuthorizationInfo;
import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HttpClientConfiguration;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.utils.BasicAuth;
import oracle.stellent.ridc.common.http.utils.DigestAuth;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.http.oracle.obj.CustomCookieModule;

public class HttpOracleClient implements RIDCHttpClient {
    /**
     * Zero-length password used when the credentials carry only a user name.
     */
    private static final char[] empty = {};
    /**
     * Registered on every connection in place of the library's default CookieModule.
     */
    protected static final Class cookie_mod = CustomCookieModule.class;
    private HTTPConnection m_connection = null;
    /**
     * Negative means no socket timeout was set; HttpOracleMethod reads this package field directly
     * and skips it while negative.
     */
    int m_socketTimeout = -1;
    /**
     * Compared against "any" by canBasicAuthenticate to decide whether a GET may retry with Basic
     * credentials.
     */
    private String m_authScope = null;

    private Credentials m_idcCredentials = null;
    /**
     * Both entries are kept so resetState can unregister them from the context.
     */
    private AuthorizationInfo m_basicAuth = null;
    private AuthorizationInfo m_digestAuth = null;
    private IdcHttpClientConfig m_config;
    private URL m_connectionUrl;

    public HttpOracleClient(final IdcHttpClientConfig config) throws IdcClientException {
        try {
            m_config = config;
            m_connectionUrl = new URL(config.getConnectionString());
            m_connection = new HTTPConnection(m_connectionUrl);
            // The default cookie module is removed before CustomCookieModule is added at position
            // 1, so cookies go to the store that addCookie, getCookies and resetState use.
            m_connection.removeModule(CookieModule.class);
            m_connection.addModule(cookie_mod, 1);
            // The client itself is the context key, so cookie and authorization lookups stay
            // separate per client instance.
            m_connection.setContext(this);
            m_connection.setAllowUserInteraction(false);
        } catch (MalformedURLException e) {
            throw new IdcClientException(e);
        } catch (ProtocolNotSuppException e) {
            throw new IdcClientException(e);
        }
    }

    static {
        // Runs once per class load and changes library-wide settings, affecting every connection
        // in the process and not just this client.
        HttpClientConfiguration.setStaleSocketCheckEnabled(true);
        HttpClientConfiguration.setSocketIdleTime(10);
    }

    @Override
    public void addCookie(RIDCCookie cookie) {
        if (cookie == null)
            return;
        Date expires = null;
        // Max age in seconds becomes an absolute expiry; 1000L keeps the multiplication in long,
        // so 3600 gives now plus 3,600,000 ms, and zero or negative leaves expires null.
        int delta = cookie.getMaxAge();
        if (delta > 0)
            expires = new Date(System.currentTimeMillis() + delta * 1000L);
        Cookie hcCookie = new Cookie(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath(), expires, cookie.isSecure());
        CustomCookieModule.addCookie(hcCookie, m_connection.getContext());
    }

    @Override
    public List<RIDCCookie> getCookies() {
        List<RIDCCookie> res = new ArrayList<>();
        Cookie[] cookies = CustomCookieModule.listAllCookies(m_connection.getContext());
        if (cookies != null && cookies.length > 0) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie cookie = cookies[i];
                // Expired cookies are dropped, so the returned list holds only live ones.
                if (cookie.hasExpired())
                    continue;

                // Getting time in second starting today
                long maxAge = -1;
                if (null != cookie.expires()) {
                    maxAge = ((cookie.expires().getTime() - System.currentTimeMillis()) / 1000);
                    // Validation for max limit
                    if (maxAge > Integer.MAX_VALUE) {
                        maxAge = Integer.MAX_VALUE;
                    }
                }

                RIDCCookie rCookie = new RIDCCookie(cookie.getDomain(), cookie.getName(),
                        cookie.getValue(), cookie.getPath(), (int) maxAge, cookie.isSecure());
                res.add(rCookie);
            }
        }
        return res;
    }

    @Override
    public void clear() {
        // Only the references are dropped; the entries stay registered under the context, and
        // resetState will no longer remove them.
        m_basicAuth = null;
        m_digestAuth = null;
    }

    @Override
    public void resetState() {
        if (m_connection != null) {
            // The old connection is stopped before its context's cookies and authorization entries
            // are discarded.
            m_connection.stop();
            Object context = m_connection.getContext();
            CustomCookieModule.discardAllCookies(context);
            if (m_basicAuth != null) {
                AuthorizationInfo.removeAuthorization(m_basicAuth, context);
                m_basicAuth = null;
            }
            if (m_digestAuth != null) {
                AuthorizationInfo.removeAuthorization(m_digestAuth, context);
                m_digestAuth = null;
            }
        }

        try {
            // The URL was already parsed in the constructor; a protocol failure here becomes an
            // unchecked exception because this method declares no checked ones.
            m_connection = new HTTPConnection(m_connectionUrl);
            m_connection.removeModule(CookieModule.class);
            m_connection.addModule(cookie_mod, 1);
            m_connection.setContext(this);
            m_connection.setAllowUserInteraction(false);
        } catch (ProtocolNotSuppException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAuthenticationPreemptive(boolean authPreEmptive) {
        // Takes effect only after setCredentials has registered a Basic entry; adding the
        // connection URL's path lets the library send Basic credentials for that path without
        // waiting for a challenge.
        if (authPreEmptive) {
            if (m_basicAuth != null) {
                final String path = m_connectionUrl.getPath();
                m_basicAuth.addPath(path);
            }
        }

    }

    @Override
    public void setCredentials(String scope, Credentials idcCredentials) {
        // Scope and credentials are stored even when null; null skips registration and leaves any
        // earlier entries in place.
        m_authScope = scope;
        m_idcCredentials = idcCredentials;
        if (null != idcCredentials) {
            String host = m_connection.getHost();
            int port = m_connection.getPort();
            String realm = m_config.getSecurityRealm();

            Object context = m_connection.getContext();
            // Registering both schemes lets either a Basic or a Digest challenge be answered;
            // credential types other than these two register nothing.
            if (idcCredentials instanceof Credentials.BasicCredentials) {
                Credentials.BasicCredentials cred = (Credentials.BasicCredentials) idcCredentials;
                m_basicAuth = addBasicAuthorization(host, port, realm, cred.getUserName(),
                        cred.getPassword(), context);
                m_digestAuth = addDigestAuthorization(host, port, realm, cred.getUserName(),
                        cred.getPassword(), context);
            } else if (idcCredentials instanceof Credentials.UserNameOnlyCredentials) {
                Credentials.UserNameOnlyCredentials cred = (Credentials.UserNameOnlyCredentials) idcCredentials;
                m_basicAuth = addBasicAuthorization(host, port, realm, cred.getUserName(), empty,
                    context);
                m_digestAuth = addDigestAuthorization(host, port, realm, cred.getUserName(), empty,
                    context);
            }
        }

    }

    @Override
    public void setProxy(String host, int port, String userName, String password, String realm) {
        // Proxy authorization entries are registered under the proxy's host and port and are not
        // kept in fields, so resetState does not remove them one by one.
        m_connection.setCurrentProxy(host, port);
        if (!StringTools.isEmpty(userName)) {
            Object context = m_connection.getContext();
            AuthorizationInfo
                .addBasicAuthorization(host, port, realm, userName, password, context);
            AuthorizationInfo.addDigestAuthorization(host, port, realm, userName, password,
                context);
        }

    }

    @Override
    public void setSocketTimeout(int millis) {
        // Only stored; applyRequestConfig applies it to the connection on each request when no
        // request config is set.
        m_socketTimeout = millis;
    }

    @Override
    public HttpOracleGetMethod getGetMethod(String url) {
        URL httpClientURL = null;
        try {
            // A malformed URL surfaces as an unchecked IllegalStateException.
            httpClientURL = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        return new HttpOracleGetMethod(httpClientURL, this);
    }

    @Override
    public HttpOraclePostMethod getPostMethod(String url) {
        URL httpClientURL = null;
        try {
            httpClientURL = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        return new HttpOraclePostMethod(httpClientURL, this);
    }

    @Override
    public HTTPConnection getDelegateObject() {
        return m_connection;
    }

    protected IdcHttpClientConfig getConfig() {
        return m_config;
    }

    boolean canBasicAuthenticate() {
        // The instanceof test already excludes null, so this is true only for scope "any" with
        // user-and-password credentials.
        return ("any".equals(m_authScope) && m_idcCredentials != null && m_idcCredentials instanceof Credentials.BasicCredentials);
    }

    /**
     * Called by the GET retry after canBasicAuthenticate returned true, which makes the cast safe;
     * host and port come from the response's effective URI.
     */
    AuthorizationInfo addBasicAuthorization(String host, int port, String realm) {
        Credentials.BasicCredentials cred = (Credentials.BasicCredentials) m_idcCredentials;
        return addBasicAuthorization(host, port, realm, cred.getUserName(), cred.getPassword(),
            m_connection.getContext());
    }

    static AuthorizationInfo addBasicAuthorization(String host, int port, String realm,
            String userName, char[] password, Object context) {
        // The Base64 token from BasicAuth is registered as the Basic cookie for this host, port
        // and realm under the given context.
        String basicCreds = BasicAuth.base64EncodedUserNamePassword(userName, password);
        return AuthorizationInfo.addAuthorization(host, port, "Basic", realm, basicCreds, null,
            null, context);
    }

    static AuthorizationInfo addDigestAuthorization(String host, int port, String realm,
            String userName, char[] password, Object context) {
        // Only the user name is filled in; uri, nonce and response start empty, and the first
        // attribute holds the hex MD5 of user name, password and realm from DigestAuth.
        NVPair[] digestParams = {new NVPair("username", userName), new NVPair("uri", ""),
                new NVPair("nonce", ""), new NVPair("response", "")};
        String[] attrs =
                {DigestAuth.hexMD5EncodedUserNamePasswordRealm(userName, password, realm), null,
                        null};
        return AuthorizationInfo.addAuthorization(host, port, "Digest", realm, null, digestParams,
            attrs, context);
    }
}
