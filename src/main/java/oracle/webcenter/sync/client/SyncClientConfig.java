/*
 * Mutable holder of connection settings for a sync client. It stores the server URI, and either a
 * user name with a password or a custom authorization header. It also stores the connection limit,
 * device id, user agent, cloud flag, HTTP library, client version, account id, locale and extra
 * IDC properties. Constructors fill defaults and chain down to the three-argument form. The
 * authentication type is worked out from the header rather than stored.
 */
package oracle.webcenter.sync.client;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.webcenter.sync.data.ClientVersion;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class SyncClientConfig {
    private URI serverUri;
    private String userName;
    /**
     * The array is stored and returned as given, with no copy, so the caller and this object share
     * it.
     */
    private char[] password;
    private int maxConcurrentConnections;
    private String deviceId;
    private String userAgent;
    private boolean cloud;
    private RIDCHttpConstants.HttpLibrary httpLibrary;
    private ClientVersion clientVersion;
    /**
     * The reference is final but the map is not: getIdcConfigProperties hands out this same map,
     * and callers add entries to it directly.
     */
    private final Map<String, String> idcConfigProperties;
    private String serverAccountId;
    private Locale userLocale;    
    private CustomAuthorizationHeader authorizationHeader;

    public SyncClientConfig(final URI serverUri, final String userName, final char[] userPassword) {
        super();
        userAgent = "Oracle WebCenter Sync Client/12c";
        // Defaults are one connection, cloud mode, the HttpURLConnection library and no client
        // version; the setters can change each of them afterwards.
        maxConcurrentConnections = 1;
        cloud = true;
        httpLibrary = RIDCHttpConstants.HttpLibrary.httpurlconnection;
        clientVersion = null;
        idcConfigProperties = new HashMap<String, String>();
        this.serverUri = serverUri;
        this.userName = userName;
        this.password = userPassword;
    }
    
    public SyncClientConfig(final URI serverUri, final String userName, final char[] userPassword, final ClientVersion clientVersion) {
       // Runs the three-argument constructor first, then sets the client version over its null
       // default.
       this(serverUri, userName, userPassword);
       this.clientVersion = clientVersion;
    }

    public SyncClientConfig(final URI serverUri, final CustomAuthorizationHeader authorizationHeader) {
        // The casts pick the (URI, String, char[]) constructor, because a bare null, null would
        // match the (URI, CustomAuthorizationHeader, ClientVersion) one as well and fail to
        // compile; user name and password stay null.
        this(serverUri, (String) null, (char[]) null);
        this.authorizationHeader = authorizationHeader;
    }
    
    public SyncClientConfig(final URI serverUri, final CustomAuthorizationHeader authorizationHeader, final ClientVersion clientVersion) {
        this(serverUri, authorizationHeader);
        this.clientVersion = clientVersion;
    }
    

    public String getServerAccountId() {
        return serverAccountId;
    }

    public void setServerAccountId(final String serverAccountId) {
        this.serverAccountId = serverAccountId;
    }
    
    public URI getServerUri() {
        return serverUri;
    }

    public void setServerUri(URI serverUri) {
        this.serverUri = serverUri;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public int getMaxConcurrentConnections() {
        return maxConcurrentConnections;
    }

    public Locale getUserLocale() {
        return userLocale;
    }
    
    public void setUserLocale(final Locale userLocale) {
        this.userLocale = userLocale;
    }

    public void setMaxConcurrentConnections(final int maxConcurrentConnections) {
        // Values below 1, such as 0 or -1, throw an IllegalArgumentException with no message, and
        // the old value stays.
        if (maxConcurrentConnections < 1) {
            throw new IllegalArgumentException();
        }
        this.maxConcurrentConnections = maxConcurrentConnections;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(final boolean cloud) {
        this.cloud = cloud;
    }

    public RIDCHttpConstants.HttpLibrary getHttpLibrary() {
        return httpLibrary;
    }

    public void setHttpLibrary(final RIDCHttpConstants.HttpLibrary httpLibrary) {
        this.httpLibrary = httpLibrary;
    }

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(final ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * The live map; changes made through it reach this config.
     */
    public Map<String, String> getIdcConfigProperties() {
        return idcConfigProperties;
    }

    @Override
    public final String toString() {
        // Reflection lists every field except the password and authorization header, so new fields
        // appear in the output without changes here.
        return new ReflectionToStringBuilder(this).setExcludeFieldNames(
                new String[] { "password", "authorizationHeader" }).toString();
    }

    public CustomAuthorizationHeader getAuthorizationHeader() {
        return authorizationHeader;
    }

    public void setAuthorizationHeader(CustomAuthorizationHeader authorizationHeader) {
        this.authorizationHeader = authorizationHeader;
    }

    public AuthenticationType getAuthenticationType() {
        // Bearer exactly when a header is set. The header constructors with a non-null header give
        // Bearer, while the name and password ones give Basic until setAuthorizationHeader is
        // called. Setting the header back to null returns Basic.
        return authorizationHeader != null ? AuthenticationType.Bearer : AuthenticationType.Basic;
    }
    

}
