package oracle.webcenter.sync.client;

import java.net.URI;

import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.exception.MinimumClientVersionException;
import oracle.webcenter.sync.exception.ServerNotExpectedTypeException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

/**
 * A connection to one server. Get instances from SyncClientFactory, and reach each area of the API
 * through the service getters.
 */
public interface SyncClient {

    /**
     * Gets this client's device service.
     * @return the device service; never {@code null}
     */
    DeviceService getDeviceService();

    /**
     * Gets this client's items service.
     * @return the items service; never {@code null}
     */
    ItemsService getItemsService();

    /**
     * Gets this client's trash service.
     * @return the trash service; never {@code null}
     */
    TrashService getTrashService();

    /**
     * Gets this client's change log service..
     * @return the change log service; never {@code null}
     */
    ChangeLogService getChangeLogService();

    /**
     * Gets this client's file preview service.
     * @return the file preview service; never {@code null}
     */
    FilePreviewService getPreviewService();

    /**
     * Gets this client's user info service.
     * @return the user info service; never {@code null}
     */
    UserService getUserService();

    /**
     * Gets this client's activity service.
     * @return the activity service; never {@code null}
     */
    ActivityService getActivityService();

    /**
     * Gets this client's favorites service.
     * @return the favorites service; never {@code null}
     */
    FavoritesService getFavoritesService();

    /**
     * Gets this client's notifications service.
     * @return the notifications service; never {@code null}
     */
    NotificationService getNotificationService();

    /**
     * Gets this client's conversation service.
     * @return the conversation service; never {@code null}
     */
    ConversationService getConversationService();

    /**
     * Gets this client's annotations service.
     * @return the annotations service; never {@code null}
     */
    AnnotationsService getAnnotationsService();

    /**
     * Gets this client's public links service.
     * @return the public link service; never {@code null}
     */
    PublicLinkService getPublicLinkService();

    /**
     * Gets this client's oauth service.
     * @return the oauth service; never {@code null}
     */
    OAuthService getOAuthService();

    /**
     * Gets this client's search service.
     * @return the search service; never {@code null}
     */
    SearchService getSearchService();

    /**
     * Unlike the getters above, these four carry no documented non-null guarantee.
     */
    SharingService getSharingService();

    WorkflowService getWorkflowService();
    
    FormService getFormService();
    
    SitesService getSitesService();

    /**
     * Determines if the server the client is connected to is in cloud mode or not.
     * @return {@code true} if the client is cloud mode, {@code false} otherwise
     */
    boolean isCloud();

    /**
     * Gets this client's unique device ID.
     * @return the client's device ID
     */
    String getDeviceId();

    /**
     * Sets this client's device ID.
     * @param uid the device ID to set
     */
    void setDeviceId(String uid);

    /**
     * Gets the username logged in this client connection.
     * @return the username logged in this client connection
     */
    String getUsername();

    /**
     * Gets the account id for this client connection.
     * @return the account id for this client connection; may be {@code null}
     */
    String getServerAccountId();

    /**
     * Gets the base URI for this client connection.
     * @return the base URI
     */
    URI getServerUri();

    /**
     * Pings the server.
     */
    void pingServer();

    /**
     * Validates that the target server is a compatible Oracle WebCenter Sync server and also that it meets the minimum version
     * criteria set within the client's configuration.
     * @throws ServerNotExpectedTypeException if the target server is not a compatible Oracle WebCenter Sync server version
     * @throws MinimumClientVersionException if the target server does not meet the minimum client version specified in this client's
     *             configuration
     */
    void validateClient() throws ServerNotExpectedTypeException, MinimumClientVersionException;

    /**
     * Gets information about the target server.
     * @return an instance of {@link ServerInfo} describing information about the target server
     * @throws ServerNotInitializedException
     */
    ServerInfo getServerInfo() throws ServerNotInitializedException;

    /**
     * Gets the configuration currently being used for this client instance.
     * @return this client's configuration
     */
    SyncClientConfig getConfig();

    /**
     * Adds a stats listener to this client instance that is notified when requests complete.
     * @param listener the listener
     */
    void addStatsListener(StatsListener listener);

    /**
     * Removes a listener that was added with addStatsListener.
     */
    void removeStatsListener(StatsListener listener);

    /**
     * Takes a single listener, whereas stats listeners are added and removed.
     */
    void setExceptionListener(ExceptionListener exceptionListener);

    /**
     * SyncClientConfig gives Bearer when a custom authorization header is set, and Basic
     * otherwise.
     */
    AuthenticationType getAuthenticationType();
    
}
