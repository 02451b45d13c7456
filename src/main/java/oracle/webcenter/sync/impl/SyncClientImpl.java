/*
 * Connects to a content server and builds the service objects a sync client uses. The constructor
 * sends a GET_SERVER_INFO request, retrying once on an unauthorized failure. It then checks that
 * the server's cloud or on-premises type matches the config and that each required component
 * feature level is present, and records the result in serverInfo. Next it creates the services,
 * picking cloud or on-premises implementations; services that do not apply to the current mode are
 * left null. Last, it passes the server's URL templates to the item mapper and, in cloud mode, to
 * the public link service, so those objects must already exist.
 */
package oracle.webcenter.sync.impl;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.ChangeLogService;
import oracle.webcenter.sync.client.DeviceService;
import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.client.ExceptionListener;
import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.client.FilePreviewService;
import oracle.webcenter.sync.client.SearchService;
import oracle.webcenter.sync.client.SharingService;
import oracle.webcenter.sync.client.StatsListener;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.client.TrashService;
import oracle.webcenter.sync.data.ClientVersion;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.MinimumClientVersionException;
import oracle.webcenter.sync.exception.ServerInvalidConfigurationException;
import oracle.webcenter.sync.exception.ServerNotExpectedTypeException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public final class SyncClientImpl implements SyncClient, UrlBuilder.UrlResolver {
    /**
     * Maps each component feature name to the minimum version the server must report;
     * validateComponentFeatureVersion checks every entry and fails construction if any is below
     * its minimum.
     */
    private final static Map<String, int[]> WCC_FEATURE_LEVELS = new HashMap<String, int[]>(1);

    public static final Logger SYNC_CLIENT_LOGGER = Logger.getLogger("oracle.webcenter.sync");

    /**
     * Package-wide switch shared by all instances; when false, logFine and log(ServiceResponse)
     * produce nothing.
     */
    static boolean FINE_LOGGING = false;

    static {
        WCC_FEATURE_LEVELS.put("FrameworkFolders", ServerInfo.FF_VERSION_2_0);
    }

    /**
     * Not final, unlike the other identity fields, because setDeviceId can replace it after
     * construction.
     */
    private String deviceId;
    protected final URI serverUri;
    protected final String username;
    protected final String serverAccountId;
    /**
     * Stays null until initServerInfo passes every check; getServerInfo and validateClient throw
     * ServerNotInitializedException while it is null.
     */
    private ServerInfo serverInfo = null;
    /**
     * Taken from the config and never changed; it chooses which implementations are built and must
     * match the type the server reports.
     */
    protected final boolean isCloud;
    private final SyncClientConfig clientConfig;
    protected final SyncExceptionFactory exceptionFactory;
    protected final IdcExceptionMapper exceptionMapper;
    final IdcClientProvider idcClientProvider;
    final IdMapper idMapper;
    final ItemMapper itemMapper;

    private final ItemsServiceImpl itemsService;
    private final FilePreviewServiceImpl previewService;
    private final TrashServiceImpl trashService;
    private final FavoritesService favoritesService;
    private final UserServiceImpl userService;
    private final DeviceManagerImpl deviceService;
    private final SharingServiceImpl sharingService;
    private final PublicLinkServiceImpl publicLinkService;
    private final NotificationServiceImpl notificationService;
    private final WorkflowServiceImpl workflowService;
    private final ConversationServiceImpl conversationService;
    private final AnnotationsServiceImpl annotationsService;
    private final SearchService searchService;
    private final FormServiceImpl formService;
    private final OAuthServiceImpl oauthService;
    private final SitesServiceImpl sitesService;
    private final ActivityServiceImpl activityService;



    public SyncClientImpl(final SyncClientConfig clientConfig) throws SyncException {
        log("SyncClientImpl init:" + clientConfig.getServerUri());
        serverUri = clientConfig.getServerUri();
        this.isCloud = clientConfig.isCloud();
        this.deviceId = clientConfig.getDeviceId();
        this.username = clientConfig.getUserName();
        // With no configured id, the id is the SHA-1 hex digest of user, "@" and the server URI;
        // for example, user "u" and a server URI ending in /cs give the 40-character digest of
        // "u@" followed by that URI, so the same user and server always give the same id.
        this.serverAccountId = clientConfig.getServerAccountId() != null ? clientConfig.getServerAccountId() : DigestUtils.sha1Hex(username + "@" + serverUri);
        logFine("serverAccountId:" + serverAccountId);
        this.clientConfig = clientConfig;
        // The factory and mapper are built before any request, because initServerInfo needs the
        // mapper to turn IdcClientException into SyncException.
        exceptionFactory = new SyncExceptionFactory(this);
        exceptionMapper = new IdcExceptionMapper(exceptionFactory);
        log("createClent provider url:" + clientConfig.getServerUri());
        logFine("clientProvider config:" + clientConfig);
        // The provider must exist before initServerInfo, which builds its request on it.
        idcClientProvider = new IdcClientProvider(this, clientConfig);
        Map<String, String> templateUrls = null;
        // an unauthorized first attempt is retried once
        try {
        templateUrls = initServerInfo();
        } catch (UnauthorizedException ex) {
            log("** First attempt exception:"+ex.getCause());
            log("** try again...");
            // A second UnauthorizedException, or any other SyncException from either attempt,
            // leaves the constructor.
            templateUrls = initServerInfo();
        }
        idMapper = new IdMapper(this);
        // By here serverInfo is set, since initServerInfo either assigned it or threw; from here
        // on each service gets this client.
        itemMapper = isCloud ? new ItemMapperCloud(this) : new ItemMapperWCC(this);
        itemsService = new ItemsServiceImpl(this);
        previewService = new FilePreviewServiceImpl(this);
        trashService = new TrashServiceImpl(this);
        favoritesService = isCloud? new FavoritesServiceCloudImpl(this) : new FavoritesServiceWCCImpl(this);

        userService = new UserServiceImpl(this);
        deviceService = new DeviceManagerImpl(this);
        sharingService = new SharingServiceImpl(this);
        // publicLinkService, conversationService, annotationsService, oauthService, sitesService
        // and activityService are null on-premises, while workflowService and formService are null
        // in cloud mode, so callers of their getters must handle null.
        publicLinkService = isCloud() ? new PublicLinkServiceImpl(this) : null;
        notificationService = new NotificationServiceImpl(this);
        workflowService = isCloud ? null : new WorkflowServiceImpl(this);
        conversationService = isCloud() ? new ConversationServiceImpl(this) : null;
        annotationsService = isCloud() ? new AnnotationsServiceImpl(this): null;
        searchService = isCloud ? new SearchServiceCloudImpl(this) : new SearchServiceWCCImpl(this);
        formService = isCloud ? null : new FormServiceImpl(this);
        oauthService = isCloud ? new OAuthServiceImpl(this) : null;
        sitesService = isCloud ? new SitesServiceImpl(this): null;
        activityService = isCloud ? new ActivityServiceImpl(this) : null;
        // Must run after itemMapper and publicLinkService are assigned, because storeTemplateURLs
        // calls both.
        storeTemplateURLs(templateUrls);

    }

    /**
     * Writes at INFO level with the "[login][sync]" prefix, so every message from this class can
     * be picked out by that prefix.
     */
    public static void log(final String s){
        SYNC_CLIENT_LOGGER.info("[login][sync]" + s);
    }

    public static void logFine(final String s){
        if(FINE_LOGGING){
            log(s);
        }
    }

    public String getServerAccountId() {
        return serverAccountId;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public String getUsername() {
        return username;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AuthenticationType getAuthenticationType() {
        return this.clientConfig.getAuthenticationType();
    }

    /**
     * Changes only the id returned by getDeviceId; serverAccountId stays as it was derived in the
     * constructor.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public URI getServerUri() {
        return serverUri;
    }

    /**
     * Does nothing unless FINE_LOGGING is set; an IOException while reading the body is logged and
     * printed, not thrown.
     */
    public static void log(final ServiceResponse response){
        if(!FINE_LOGGING){
            return;
        }
        log("Service response:");
        log("response type:" + response.getResponseType().name());
        log(" ***  headers ***");
        for(String header:response.getHeaderNames()){
            log(header + " =  + " + response.getHeader(header));
        }
        try {
            log("response:" + response.getResponseAsString());
        } catch (IOException e) {
            log("response exception:"+ e);
            e.printStackTrace();
        }

    }

    /**
     * Fills serverInfo and returns the merged URL templates; a check that fails throws before
     * serverInfo is assigned.
     */
    private Map<String, String> initServerInfo() throws ServerInvalidConfigurationException {
        try {
            log("idcRequestBuilder - GET_SERVER_INFO");
            final IdcRequestBuilder builder = new IdcRequestBuilder(idcClientProvider, "GET_SERVER_INFO", true);
            // This local shadows the field; later code uses this.isCloud() and this.isCloud to
            // read the configured mode.
            boolean isCloud = true;
            if (!this.isCloud()) {
                logFine("onPrem!");
                // Only on-premises requests ask for this field type, which getSearchSortFields
                // reads from SearchSortFields rows as SearchFieldWWString.
                builder.param("blFieldTypes", "SearchFieldWWString key");
            }
            builder.param("IsReturnCSRFToken", true);
            builder.param("IsJava", true);
            logFine("reqeust:" + builder.toString());
            final DataBinder binder = builder.executeSimple();
            if(binder != null)logFine("response:" + binder.toString());
            final DataObject localData = binder.getLocalData();
            if (localData != null)logFine("response.getLocalData:" + localData.toString());
            // The server counts as cloud if its local data holds dTenantID or IsLibraryServer is
            // true, with false as the default; for example, an on-premises config talking to a
            // server that returns dTenantID gets ServerNotExpectedTypeException.
            isCloud = localData.containsKey("dTenantID") || localData.getBoolean("IsLibraryServer", false);
            log("isCloudServer="+isCloud);
            if (this.isCloud != isCloud) {
                throw new ServerNotExpectedTypeException();
            }
            logFine("getUserInfo, dUser=dUser");
            final User dUser = IdcUtils.getUserInfo(localData, "dUser", this);
            logFine("validateComponentFeatureVersion");
            // Throws ServerInvalidConfigurationException when a required feature is below its
            // minimum, which stops construction.
            final HashMap<String, int[]> validFeatures = validateComponentFeatureVersion(binder, WCC_FEATURE_LEVELS);
            final List<ServerInfo.SortField> searchSortFields = getSearchSortFields(binder);
            logFine("createServerInfo");
            serverInfo = new ServerInfo(dUser, searchSortFields, validFeatures);

            return getTemplateURLs(binder);
        } catch (IdcClientException ex) {
            log("Exception:" + ex.getMessage());
            throw exceptionMapper.createSyncException("Error getting server information from the content server", ex);
        }
    }

    /**
     * Merges ClientConfiguration with TemplateURLs. On a duplicate key the TemplateURLs value
     * wins, because it is put second. Values are HTML-unescaped, so "&amp;" becomes "&".
     */
    private static Map<String, String> getTemplateURLs(final DataBinder binder) {
        final Map<String,String> templateUrls = IdcUtils.asMap(binder.getResultSet("ClientConfiguration"), "configKey", "configValue");
        templateUrls.putAll(IdcUtils.asMap(binder.getResultSet("TemplateURLs"), "Name", "Value"));
        // Only values are replaced through entry.setValue, so the key set stays the same during
        // the loop.
        for(Map.Entry<String,String> entry : templateUrls.entrySet()){
            entry.setValue(StringEscapeUtils.unescapeHtml(entry.getValue()));
        }
        return templateUrls;
    }

    private void storeTemplateURLs(final Map<String, String> templateUrls) {
        itemMapper.initUrlTemplates(templateUrls);
        // The guard matches the constructor, which creates publicLinkService only in cloud mode.
        if (this.isCloud){
            getPublicLinkService().initUrlTemplates(templateUrls);
        }
    }

    /**
     * Checks every required feature before throwing, so the exception lists every failing
     * component, not just the first. On success the returned map holds the version the server
     * reported, not the required minimum, and isFFAtLeast later compares against that reported
     * version.
     */
    private static HashMap<String, int[]> validateComponentFeatureVersion(DataBinder binder, Map<String, int[]> componentFeatures) throws ServerInvalidConfigurationException {
        HashMap<String, int[]> invalidComponents = new HashMap<String, int[]>();
        HashMap<String, int[]> validFeatures = new HashMap<String, int[]>();
        Map<String, String> featuresLevels = IdcUtils.asMap(binder.getResultSet("Features"), "idcFeatureName", "idcFeatureLevel");

        for (Map.Entry<String, int[]> componentFeatureEntry : componentFeatures.entrySet()) {
            String featureName = componentFeatureEntry.getKey();

            int[] requiredVersion = componentFeatureEntry.getValue();
            String version = featuresLevels.get(featureName);
            int[] serverVersion = IdcUtils.parseVersion(version);
            if (!IdcUtils.isValidVersion(requiredVersion, serverVersion)) {
                invalidComponents.put(featureName, requiredVersion);
            } else {
                validFeatures.put(featureName, serverVersion);
            }
        }
        if (invalidComponents.size() > 0) {
            throw new ServerInvalidConfigurationException(invalidComponents);
        }
        return validFeatures;
    }

    /**
     * Checks run in order: server info present, then server type, then, in cloud mode only,
     * minimum client version.
     */
    public void validateClient() throws ServerNotExpectedTypeException, MinimumClientVersionException {
        if (serverInfo == null) {
            throw new ServerNotInitializedException();
        }
        if (clientConfig.isCloud() != this.serverInfo.isCloud()) {
            throw new ServerNotExpectedTypeException();
        }

        if (this.clientConfig.isCloud()) {
            ClientVersion minimumVersion = this.serverInfo.getMinimumClientVersion();
            ClientVersion currentVersion = clientConfig.getClientVersion();
            // If either version is null the minimum-version check is skipped rather than failed.
            if (currentVersion != null && minimumVersion != null && minimumVersion.isGreaterThan(currentVersion)) {
                throw new MinimumClientVersionException();
            }
        }
    }


    /**
     * Returns null, not an empty list, when the SearchSortFields result set is missing or has no
     * rows.
     */
    public List<ServerInfo.SortField> getSearchSortFields(DataBinder binder) {
        final DataResultSet resultSet = binder.getResultSet("SearchSortFields");
        if (resultSet != null) {
            List<DataObject> sortFields = resultSet.getRows();
            if (sortFields != null && sortFields.size() > 0) {
                final List<ServerInfo.SortField> sortFieldList = new ArrayList<ServerInfo.SortField>(sortFields.size());
                for (DataObject o : sortFields) {
                    sortFieldList.add(new ServerInfo.SortField(o.get("SearchFieldName"), o.get("SearchFieldWWString")));
                }
                return sortFieldList;
            }
        }
        return null;
    }

    private Map<String,String> getClientURLs(final DataBinder binder){
        final Map<String,String> clientURLs = IdcUtils.asMap(binder.getResultSet("ClientURLs"), "Name", "Value");
        for (Map.Entry<String, String> entry : clientURLs.entrySet()) {
            String v = StringUtils.stripToNull(entry.getValue());
            if (!"OSNServerIdentityDomain".equals(entry.getKey()) && !"IdentityDomain".equals(entry.getKey())) {
                v = absoluteServerUrl(v);
            }
            if(entry.getKey().equals("OSNServerEndPoint") || entry.getKey().equals("OSNEndPoint")){
                v = stripOffOSNRestEndPoint(v);
            }
            entry.setValue(v);
        }
        return clientURLs;
    }

    private String stripOffOSNRestEndPoint(String v){
        String result = v;
        if(StringUtils.endsWith(result, "/")){
            result = StringUtils.removeEnd(result, "/");
        }
        if(StringUtils.endsWith(result, "/social/api")){
            result = StringUtils.removeEnd(result, "/social/api");
        }
        return result;

    }

    /**
     * Not null after a successful construction, because the constructor throws if server info
     * could not be set.
     */
    @Override
    public ServerInfo getServerInfo() throws ServerNotInitializedException {
        if (this.serverInfo == null) {
            throw new ServerNotInitializedException();
        }
        return this.serverInfo;
    }

    @Override
    public SyncClientConfig getConfig() {
        return clientConfig;
    }

    /**
     * Sends the same GET_SERVER_INFO request but discards the reply, so it only tests that the
     * server answers and never updates serverInfo.
     */
    @Override
    public void pingServer() {
        try {
            final IdcRequestBuilder builder = new IdcRequestBuilder(idcClientProvider, "GET_SERVER_INFO", true);
            builder.executeSimple();
        } catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("Error pinging the content server", ex);
        }
    }

    public ItemsServiceImpl getItemsService() {
        return this.itemsService;
    }

    @Override
    public FilePreviewService getPreviewService() {
        return this.previewService;
    }

    public TrashService getTrashService() {
        return trashService;
    }


    public FavoritesService getFavoritesService() {
        return favoritesService;
    }

    public SearchService getSearchService() {
        return searchService;
    }

    @Override
    public DeviceService getDeviceService() {
        return deviceService;
    }

    /**
     * Returns the same DeviceManagerImpl as getDeviceService, which serves both interfaces.
     */
    @Override
    public ChangeLogService getChangeLogService() {
        return deviceService;
    }

    public UserServiceImpl getUserService() {
        return userService;
    }

    public SharingService getSharingService() {
        return sharingService;
    }

    @Override
    public PublicLinkServiceImpl getPublicLinkService() {
        return publicLinkService;
    }
    @Override
    public NotificationServiceImpl getNotificationService() {
        return notificationService;
    }

    @Override
    public WorkflowServiceImpl getWorkflowService() {
        return workflowService;
    }

    @Override
    public ConversationServiceImpl getConversationService() {
        return conversationService;
    }
    @Override
    public AnnotationsServiceImpl getAnnotationsService() {
        return annotationsService;
    }
    @Override
    public FormServiceImpl getFormService() {
        return formService;
    }

    /**
     * Listeners are kept by the request provider, so they see requests from every service sharing
     * this client.
     */
    public void addStatsListener(StatsListener statsListener){
        idcClientProvider.addStatsListener(statsListener);
    }
    public void removeStatsListener(StatsListener statsListener){
        idcClientProvider.removeStatsListener(statsListener);
    }

    @Override
    public OAuthServiceImpl getOAuthService() {
        return oauthService;
    }

    @Override
    public SitesServiceImpl getSitesService() {
        return sitesService;
    }

    @Override
    public ActivityServiceImpl getActivityService() {
        return activityService;
    }

    /**
     * Resolves url against serverUri with URI.resolve, so an absolute url is returned unchanged
     * and a relative one is joined to the server path; for example, with a server path of
     * /cs/idcplg, "x" becomes the same scheme and host with path /cs/x. A string that URI cannot
     * parse gives null instead of an exception.
     */
    @Override
    public String absoluteServerUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            return serverUri.resolve(url).toString();
        }catch(IllegalArgumentException ex){
            return null;
        }
    }




    /**
     * Every SyncException built through the factory, including those from the mapper, is reported
     * to this listener.
     */
    @Override
    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionFactory.setExceptionListener(exceptionListener);
    }

    /**
     * Compares the given version with the FrameworkFolders version the server reported during
     * construction; getServerInfo throws ServerNotInitializedException if no server info is set.
     */
    public boolean isFFAtLeast(int[] ffVersion) {
        return IdcUtils.isValidVersion(ffVersion, getServerInfo().getValidFeatures().get("FrameworkFolders"));
    }
}
