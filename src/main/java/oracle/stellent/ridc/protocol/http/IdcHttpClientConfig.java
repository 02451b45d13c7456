/*
 * Typed accessors over the generic client property map for the HTTP transport: property keys,
 * defaults and parsing for the library choice, chunk and buffer sizes, proxy settings, content
 * type, ping service and security realm. Most getters read a string property and fall back to a
 * fixed default when it is missing or unparsable. A few consult JVM system properties first, and
 * the host, port and scheme are parsed again from the connection string each time they are asked
 * for.
 */
package oracle.stellent.ridc.protocol.http;

import java.net.URI;

import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.stellent.ridc.common.util.StringTools;

public class IdcHttpClientConfig extends IdcClientConfig {
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String CHUNK_SIZE = "http.chunkSize";

    public static final String PROXY_HOST = "http.proxyHost";

    public static final String PROXY_PORT = "http.proxyPort";

    public static final String NON_PROXY_HOSTS = "http.nonProxyHosts";

    public static final String PROXY_USERNAME = "http.proxyUsername";

    public static final String PROXY_PASSWORD = "http.proxyPassword";

    public static final String PROXY_REALM = "http.proxyRealm";

    public static final String PROP_USE_SYSTEM_PROXY = "useSystemProxy";

    public static final String PROP_CONNECTION_URL_POST_AUTH = "connectionUrlPostAuth";

    public static final String PING_SERVICE = "http.pingService";

    public static final String SECURITY_REALM = "http.securityRealm";

    public static final String IS_ADMIN_SERVER = "http.isAdminServer";

    public static final String PROP_FORCED_CHUNKING_FOR_LONG_REQUESTS = "http.forcedchunkingforlongrequests";

    public static final String PROP_HTTP_OUTPUTSTREAM_BUFFER_SIZE = "http.outputstreambuffersize";

    public static final String CONTENTTYPE_UTF8 = "application/x-www-form-urlencoded; charset=utf-8";

    public static final String DEFAULT_SECURITY_REALM = "myrealm";

    /**
     * Defaults to httpurlconnection; getHttpLibrary may overwrite it from the http.library
     * property.
     */
    private RIDCHttpConstants.HttpLibrary httpLibrary = RIDCHttpConstants.HttpLibrary.httpurlconnection;

    /**
     * The http.library property wins when it exactly names one of the two recognised libraries,
     * and the match is stored back into the field. Any other value, including null, leaves the
     * last stored choice in place, so an earlier setHttpLibrary call still applies.
     */
    public RIDCHttpConstants.HttpLibrary getHttpLibrary() {
        final String libName = getProperty("http.library");
        if (RIDCHttpConstants.HttpLibrary.httpurlconnection.name().equals(libName)) {
            setHttpLibrary(RIDCHttpConstants.HttpLibrary.httpurlconnection);
        } else if (RIDCHttpConstants.HttpLibrary.oracle.name().equals(libName)) {
            setHttpLibrary(RIDCHttpConstants.HttpLibrary.oracle);
        }
        return httpLibrary;
    }

    public void setHttpLibrary(RIDCHttpConstants.HttpLibrary httpLibrary) {
        this.httpLibrary = httpLibrary;
    }

    /**
     * A missing, empty or non-numeric http.chunkSize yields 64 * 1024 = 65536; a numeric value is
     * returned as is, even zero or negative.
     */
    public int getChunkSize() {
        String sChunkSize = getProperty(CHUNK_SIZE);
        if (!StringTools.isEmpty(sChunkSize)) {
            try {
                return Integer.parseInt(sChunkSize);
            } catch (NumberFormatException nfe) {
                // ignore exception, use default
            }
        }
        return 64 * 1024;
    }

    public void setChunkSize(int chunkSize) {
        setProperty(CHUNK_SIZE, String.valueOf(chunkSize));
    }

    /**
     * The JVM system property ridc.http.forcedchunkingforlongrequests set to true turns this on
     * regardless of the client property; otherwise the client property decides, defaulting to
     * false.
     */
    public boolean isForcedChunkingForLongRequests() {
        boolean bUseForcedChunking;
        if (Boolean.getBoolean("ridc." + PROP_FORCED_CHUNKING_FOR_LONG_REQUESTS)) {
            bUseForcedChunking = true;
        } else {
            bUseForcedChunking = getBooleanProperty(
                    PROP_FORCED_CHUNKING_FOR_LONG_REQUESTS, false);
        }

        return bUseForcedChunking;
    }

    public void setForcedChunkingForLongRequests(boolean forcedChunking) {
        setProperty(PROP_FORCED_CHUNKING_FOR_LONG_REQUESTS,
                String.valueOf(forcedChunking));
    }

    /**
     * A JVM system property ridc.http.outputstreambuffersize that parses as an integer takes
     * precedence. Only when it is absent or unparsable does the client property apply, and failing
     * that the default of 32 * 1024 = 32768 is used.
     */
    public int getOutputStreamBufferSize() {
        Integer iBufferSize = Integer.getInteger("ridc." + PROP_HTTP_OUTPUTSTREAM_BUFFER_SIZE);
        if (iBufferSize == null) {
            iBufferSize = 32 * 1024;
            String sBufferSize = getProperty(PROP_HTTP_OUTPUTSTREAM_BUFFER_SIZE);
            if (!StringTools.isEmpty(sBufferSize)) {
                try {
                    iBufferSize = Integer.parseInt(sBufferSize);
                } catch (NumberFormatException nfe) {
                    // ignore exception, use default
                }
            }
        }
        return iBufferSize;
    }

    public void setOutputStreamBufferSize(int bufferSize) {
        setProperty(PROP_HTTP_OUTPUTSTREAM_BUFFER_SIZE,
                String.valueOf(bufferSize));

    }

    /**
     * Returns true unless the property is exactly the string false, so an unset property means the
     * system proxy settings are used.
     */
    public boolean isUseSystemProxy() {
        return !"false".equals(getProperty(PROP_USE_SYSTEM_PROXY));
    }

    public void setUseSystemProxy(boolean useSystemProxy) {
        setProperty(PROP_USE_SYSTEM_PROXY, String.valueOf(useSystemProxy));
    }

    /**
     * With the system proxy in use, the proxy host, port, non-proxy hosts and username come from
     * JVM system properties under the same keys, and the client properties are ignored; the
     * password and realm always come from the client properties.
     */
    public String getProxyHost() {
        return isUseSystemProxy() ? System.getProperty(PROXY_HOST)
                : getProperty(PROXY_HOST);
    }

    public void setProxyHost(String proxyHost) {
        setProperty(PROXY_HOST, proxyHost);
    }

    /**
     * Falls back to port 80 when the chosen source is empty or not a number, e.g.
     * http.proxyPort=abc gives 80.
     */
    public int getProxyPort() {
        String sProxyPort = isUseSystemProxy() ? System
                .getProperty(PROXY_PORT) : getProperty(PROXY_PORT);
        if (!StringTools.isEmpty(sProxyPort)) {
            try {
                return Integer.parseInt(sProxyPort);
            } catch (NumberFormatException nfe) {
                // ignore exception, use default
            }
        }
        return 80;
    }

    public void setProxyPort(int proxyPort) {
        setProperty(PROXY_PORT, String.valueOf(proxyPort));
    }

    public String getNonProxyHosts() {
        return isUseSystemProxy() ? System.getProperty(NON_PROXY_HOSTS)
                : getProperty(NON_PROXY_HOSTS);
    }

    public void setNonProxyHosts(String nonProxyHosts) {
        setProperty(NON_PROXY_HOSTS, nonProxyHosts);
    }

    public String getProxyUsername() {
        return isUseSystemProxy() ? System.getProperty(PROXY_USERNAME)
                : getProperty(PROXY_USERNAME);
    }

    public void setProxyUsername(String proxyUsername) {
        setProperty(PROXY_USERNAME, proxyUsername);
    }

    public String getProxyPassword() {
        return getProperty(PROXY_PASSWORD);
    }

    public void setProxyPassword(String proxyPassword) {
        setProperty(PROXY_PASSWORD, proxyPassword);
    }

    public void setProxyRealm(String proxyRealm) {
        setProperty(PROXY_REALM, proxyRealm);
    }

    public String getProxyRealm() {
        return getProperty(PROXY_REALM);
    }

    /**
     * An unset Content-Type property yields form-urlencoded with a UTF-8 charset; an empty string
     * is returned as is.
     */
    public String getContentType() {
        String cType = getProperty(CONTENT_TYPE);
        return (cType == null) ? CONTENTTYPE_UTF8 : cType;
    }

    public void setContentType(String ctype) {
        setProperty(CONTENT_TYPE, ctype);
    }

    public String getHostName() {
        URI uri = URI.create(getConnectionString());
        return uri.getHost();
    }

    public int getPort() {
        URI uri = URI.create(getConnectionString());
        return uri.getPort();
    }

    public String getScheme() {
        URI uri = URI.create(getConnectionString());
        return uri.getScheme();
    }

    public void setIsAdminServer(boolean isAdminServer) {
        setProperty(IS_ADMIN_SERVER, String.valueOf(isAdminServer));
    }

    /**
     * Only the exact string true counts; any other value, or none, means false.
     */
    public boolean isAdminServer() {
        String sAdminSrv = getProperty(IS_ADMIN_SERVER);
        return "true".equals(sAdminSrv);
    }

    public void setPingService(String service) {
        setProperty(PING_SERVICE, service);
    }

    /**
     * A null or empty property falls back to one of two fixed query strings, chosen by
     * isAdminServer.
     */
    public String getPingService() {
        String svc = getProperty(PING_SERVICE);
        if (svc == null || svc.length() == 0) {
            if (isAdminServer()) {
                svc = "?IdcService=GET_ROOT_IDC_ADMIN_PAGE&IsJava=1";
            } else {
                svc = "?IdcService=PING_SERVER&IsJava=1";
            }
        }
        return svc;
    }

    public void setSecurityRealm(String securityRealm) {
        setProperty(SECURITY_REALM, securityRealm);
    }

    /**
     * Only a null property triggers the default realm; an empty string is returned unchanged.
     */
    public String getSecurityRealm() {
        String securityRealm = getProperty(SECURITY_REALM);
        if (securityRealm == null) {
            return DEFAULT_SECURITY_REALM;
        }

        return securityRealm;

    }

    public String getConnectionStringPostAuth() {
        return getProperty(PROP_CONNECTION_URL_POST_AUTH);
    }

    public void setConnectionStringPostAuth(String connectionStringPostAuth) {
        setProperty(PROP_CONNECTION_URL_POST_AUTH, connectionStringPostAuth);
    }
}
