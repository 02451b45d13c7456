package oracle.webcenter.sync.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.impl.IdcUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Server capabilities as seen by the client. Each constructor builds either the cloud or the
 * on-premises shape, and the fields of the other shape are left null or defaulted.
 */
public final class ServerInfo {

    /**
     * Immutable pair of a sort field and its label. Only the on-premises constructor supplies
     * these.
     */
    public static final class SortField {

        public final String field;
        public final String label;

        public SortField(String field, String label) {
            this.field = field;
            this.label = label;
        }
    }
    
    public static final String CLIENT_UPDATE_URL = "ClientUpdateURL";
    public static final String MOBILE_ANDROID_CLIENT_URL = "MobileAndroidClientURL";
    public static final String DESKTOP_WINDOWS_CLIENT_URL = "DesktopWindowsClientURL";
    public static final String DESKTOP_MAC_OSX_CLIENT_URL = "DesktopMacOSXClientURL";
    public static final String OSN_CLIENT_URL = "OSNClientURL";
    public static final String OSN_OAUTH_CLIENT_URL = "OSNOAuthClientURL";
    public static final String OSN_SERVER_URL = "OSNServerEndPoint";
    public static final String OSN_END_POINT_URL = "OSNEndPoint";
    public static final String OSN_CLIST_URL = "OSNCListURL";
    public static final String OSN_OAUTH_CLIST_URL = "OSNOAuthCListURL";
    public static final String OSN_SERVER_IDENTITY_DOMAIN = "OSNServerIdentityDomain";
    public static final String DOCS_SERVER_IDENTITY_DOMAIN = "IdentityDomain";

    /**
     * supports(Feature) compares the server's preferred client version against these thresholds.
     * Each later release therefore enables every feature gated by an earlier one.
     */
    public static final ClientVersion SERVER_VERSION_14_2 = new ClientVersion("2.1");
    public static final ClientVersion SERVER_VERSION_R3 = new ClientVersion("3.1");
    public static final ClientVersion SERVER_VERSION_R4 = new ClientVersion("3.2");
    public static final ClientVersion SERVER_VERSION_R5 = new ClientVersion("3.3");
    public static final ClientVersion SERVER_VERSION_R6 = new ClientVersion("3.4");
    public static final ClientVersion SERVER_VERSION_R7 = new ClientVersion("3.5");

    public static final String FRAMEWORK_FOLDERS_FEATURE_NAME = "FrameworkFolders";
    /**
     * Framework folders versions as {major, minor}. They are checked against the version the
     * server reports under FRAMEWORK_FOLDERS_FEATURE_NAME.
     */
    public static final int[] FF_VERSION_2_0 = { 2, 0 };
    public static final int[] FF_VERSION_2_1 = { 2, 1 };
    public static final int[] FF_VERSION_3_0 = { 3, 0 };

    /** Whether this server is OnPremises or OnCloud */
    private final boolean isCloudServer;
    private final User currentUser;
    
    // OnPremises server specific fields:
    private final List<SortField> searchSortFields;

    // OnCloud server specific fields:
    private final ClientVersion minimumClientVersion;
    private final ClientVersion preferredClientVersion;

    /**
     * Stays an empty map for cloud servers; the on-premises constructor replaces it with the map
     * it is given.
     */
    Map<String, int[]> validFeatures = new HashMap<String, int[]>();
    private final Map<String, String> clientURLs;

    private final String[] onDemandThumbnailsExtensions;
    private final AuthenticationType authenticationType;
    
    /**
     * Cloud constructor: searchSortFields is always null and validFeatures stays empty.
     */
    public ServerInfo(User currentUser, boolean isCloudServer, 
            ClientVersion minimumClientVersion, ClientVersion preferredClientVersion, 
            Map<String, String> clientURLs, String[] onDemandThumbnailsExtensions,
            AuthenticationType authenticationType) {

        this.currentUser = currentUser;
        this.isCloudServer = isCloudServer;

        // onCloud server specific:
        this.minimumClientVersion = minimumClientVersion;
        this.preferredClientVersion = preferredClientVersion;
        this.searchSortFields = null;
        this.clientURLs = clientURLs;
        this.onDemandThumbnailsExtensions = onDemandThumbnailsExtensions;
        this.authenticationType = authenticationType;

    }

    /**
     * Constructor for on premises server.
     */
    public ServerInfo(User currentUser, List<SortField> searchSortFields, HashMap<String, int[]> validFeatures) {
        this.currentUser = currentUser;
        this.searchSortFields = searchSortFields;
        this.validFeatures = validFeatures;

        // onCloud server specific:
        this.isCloudServer = false;
        this.minimumClientVersion = null;
        this.preferredClientVersion = null;
        this.clientURLs = null;
        // Empty rather than null, so callers can iterate without a null check.
        this.onDemandThumbnailsExtensions = new String[0];
        // On-premises servers always report Basic. With no client URL map, every OSN URL lookup
        // returns null here.
        authenticationType = AuthenticationType.Basic;
    }

    public boolean isCloud() {
        return isCloudServer;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public List<SortField> getSearchSortFields() {
        return searchSortFields;
    }

    /**
     * @return whether this is an onCloud instance of ucm
     */
    public boolean isCloudServer() {
        return isCloudServer;
    }

    /**
     * @return Minimum client version required to use this server.  Null for on premises servers.
     */
    public ClientVersion getMinimumClientVersion() {
        return minimumClientVersion;
    }

    /**
     * @return Preferred client version required to best use this server.  Null for on premises servers.
     */
    public ClientVersion getPreferredClientVersion() {
        return preferredClientVersion;
    }
    
    /**
     * @return Map of all OnCloud client URL names and values returned from the ServerInfo service.
     * Null for on premises servers.
     */
    public Map<String, String> getClientURLs() {
        return clientURLs;
    }
    
    /**
     * @param name Name of the property to return
     * 
     * @return client URL with specified name.  Null if it wasn't found.
     */
    public String getClientURL(String name) {
        // Null when there is no URL map (on premises) or when the name is null or empty.
        return clientURLs!=null && StringUtils.isNotEmpty(name)? clientURLs.get(name) : null;
    }
    
    /**
     * @return list of extensions supported by NativeOnDemand thumbnail generation for the current server
     */
    public String[] getOnDemandThumbnailsExtensions() {
        return onDemandThumbnailsExtensions;
    }

    /**
     * @param extension
     * @return true if extension is in on demand thumbnails extensions list
     */
    public boolean isExtensionInOnDemandThumnailsExtensions(String extension) {
        // Matching ignores case, so "PDF" matches "pdf". Null entries in the array never match.
        if (onDemandThumbnailsExtensions == null || StringUtils.isEmpty(extension)) {
            return false;
        }
        for (String e : onDemandThumbnailsExtensions) {
            if (extension.equalsIgnoreCase(e)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, int[]> getValidFeatures() {
        return validFeatures;
    }

    /**
     * @param feature
     * @return true if the specified feature is supported in the current version of the server.
     */
    public boolean supports(Feature feature) {
        // Cloud features are gated by preferredClientVersion, which must be non-null here. For
        // example, "3.2" enables SINGLE_SUBSCRIPTION and everything older, but not LINKS_R5.
        if (isCloud()) {
            switch (feature) {
                case RESERVATIONS:
                case LINKS_R2:
                case DELETE_ALL_SUBSCRIPTIONS:
                    return preferredClientVersion.compareTo(SERVER_VERSION_14_2) >= 0;
                case FILE_DESCRIPTION:
                    return preferredClientVersion.compareTo(SERVER_VERSION_R3) >= 0;
                case SINGLE_SUBSCRIPTION:
                    return preferredClientVersion.compareTo(SERVER_VERSION_R4) >= 0;
                case CONVERSATIONS:
                    // Depends only on the OSN URLs being present, not on the server version.
                    return hasOSNIntegration();
                case LINKS_R5:
                    return preferredClientVersion.compareTo(SERVER_VERSION_R5) >= 0;
                case SITES:
                    return preferredClientVersion.compareTo(SERVER_VERSION_R6) >= 0;
                case ACTIVITY:
                    return preferredClientVersion.compareTo(SERVER_VERSION_R7) >= 0;
            }
        } else {
            // On premises, FILE_DESCRIPTION is always on and framework folders depend on the
            // reported version; every other feature is off.
            switch (feature) {
                case FILE_DESCRIPTION:
                    return true;
                case FRAMEWORK_FOLDERS_2_1:
                    // Null when the server did not report the feature; IdcUtils.isValidVersion
                    // decides what that means.
                    int[] ffVersionServer = validFeatures.get(FRAMEWORK_FOLDERS_FEATURE_NAME);
                    return IdcUtils.isValidVersion(FF_VERSION_2_1, ffVersionServer);
                default:
                    return false;
            }
        }
        // Reached only by cloud features that no case above covers, which are reported as
        // unsupported.
        return false;
    }

    /**
     * @deprecated use {@link #supports(Feature)} instead
     * 
     * @return true if the server supports reservations
     */
    @Deprecated
    public boolean supportsReservations() {
        return supports(Feature.RESERVATIONS);
    }

    /**
     * @deprecated use {@link #supports(Feature)} instead
     * 
     * @return true if the server supports the specification of roles on public links
     */
    @Deprecated
    public boolean supportsAdditionalPublicLinkConfig() {
        return supports(Feature.LINKS_R2);
    }
    
    /**
     * @return URL used to access the Oracle Social Network CList component using the
     * server's authentication type.
     */
    public String getOSNCListURL() {
        return getOSNCListURL(authenticationType);
    }

    /**
     * @return URL used to access the Oracle Social Network client using the
     * server's authentication type.
     */
    public String getOSNClientURL() {
        return getOSNClientURL(authenticationType);
    }

    /**
     * @return CList URL for the given authentication type
     */
    public String getOSNCListURL(AuthenticationType authenticationType) {
        // Bearer selects the OAuth key; every other authentication type falls back to the plain
        // key.
        switch (authenticationType) {
        case Bearer:
            return getClientURL(OSN_OAUTH_CLIST_URL);
        default:
            return getClientURL(OSN_CLIST_URL);
        }
    }

    /**
     * @return client URL for the given authentication type
     */
    public String getOSNClientURL(AuthenticationType authenticationType) {
        switch (authenticationType) {
        case Bearer:
            return getClientURL(OSN_OAUTH_CLIENT_URL);
        default:
            return getClientURL(OSN_CLIENT_URL);
        }
    }
    
    /**
     * @return Identity domain name for the OSN component, or the documents server's identity domain if not set.
     */
    public String getOSNIntegrationIdentityDomain() {
        // Blank or whitespace-only values count as unset, so "  " falls back to the documents
        // server's identity domain.
        String serverURL = getClientURL(OSN_SERVER_IDENTITY_DOMAIN);
        if (StringUtils.stripToNull(serverURL) == null) {
            return getClientURL(DOCS_SERVER_IDENTITY_DOMAIN);
        }
        return serverURL;
    }

    /** @return true if the current user can access social features */
    public boolean hasOSNIntegration() {
        // Both URLs must exist for the server's own authentication type. This is always false on
        // premises, since there is no URL map.
        return getOSNCListURL()!=null && getOSNClientURL()!=null;
    }
}
