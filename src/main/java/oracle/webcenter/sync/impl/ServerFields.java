package oracle.webcenter.sync.impl;

/**
 * Contains server specific data binder fields.
 */
public class ServerFields {
    /**
     * Fields of SCS server.
     */
    public static final String MinimumClientVersion = "MinimumClientVersion";
    /**
     * Like MinimumClientVersion, this holds a binder field name, not a version value.
     */
    public static final String PreferredClientVersion = "PreferredClientVersion";
    
    /**
     * Fields of Oracle Content Server.
     */
    public static final String dTenantID = "dTenantID";

    /**
     * Fields of WCC  server.
     */
    public static final String ssOnDemandThumbnailList = "ServerSideOnDemandThumbnailExclusiveIncludeExtensionList";
}
