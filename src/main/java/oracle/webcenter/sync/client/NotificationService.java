package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.NotificationConnection;
import oracle.webcenter.sync.data.NotificationServerInfo;

/**
 * Client side of the notification server: opening a connection and getting a bearer token, both
 * keyed by the client's unique ID, and reading server information.
 */
public interface NotificationService {
    /**
     * Creates a notification client connection
     *
     * @param clientId
     *            The unique id of the notification client.
     */
    public NotificationConnection createClientConnection(final String clientId);

    /**
     * Returns information of the notification server.
     *
     */
    public NotificationServerInfo getNotificationServerInfo();

    /**
     * Returns the bearer access-token for the notification server.
     *
     * @param clientId
     *            The unique id of the notification client.
     *
     */
    public String getNotificationAccessToken(final String clientId);
}
