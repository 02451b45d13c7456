/*
 * Calls three content server services for notification setup: one reads the notification server's
 * state, one registers a client connection for a device, and one fetches an access token for a
 * device. Each call reads the response's local data into a result, and any IdcClientException is
 * rethrown through exceptionMapper as a sync exception with a message naming the failed step. Only
 * the server-info call uses GET; the two device calls are POSTs that carry the device GUID as
 * dDeviceGUID.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.NotificationService;
import oracle.webcenter.sync.data.NotificationConnection;
import oracle.webcenter.sync.data.NotificationServerInfo;

public final class NotificationServiceImpl extends BaseService implements NotificationService {

    /**
     * Keys read from the local data of the service responses.
     */
    private static final String IsNotificationInitSuccess = "IsNotificationInitSuccess";
    private static final String IsNotificationServerConfigured = "IsNotificationServerConfigured";
    private static final String accessToken = "accessToken";
    private static final String dNotificationConnectionId = "dNotificationConnectionId";
    private static final String dNotificationPollResultLink = "dNotificationPollResultLink";
    private static final String waitTimeBeforePolling = "waitTimeBeforePolling";

    public NotificationServiceImpl(SyncClientImpl sync) {
        super(sync);
    }

    @Override
    public NotificationServerInfo getNotificationServerInfo() {
        try {
            IdcRequestBuilder requestBuilder = idcGET("GET_NOTIFICATION_SERVER_INFO");

            DataObject object = requestBuilder.executeSimple().getLocalData();

            // When the response omits the fields, the server counts as configured but not
            // successfully initialised.
            return new NotificationServerInfo(object.getBoolean(IsNotificationServerConfigured, true), object.getBoolean(IsNotificationInitSuccess, false));
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error get the notification server information", e);
        }
    }

    @Override
    public NotificationConnection createClientConnection(String deviceGuid) {
        try {
            IdcRequestBuilder requestBuilder = idcPOST("CREATE_NOTIFICATION_CLIENT_CONNECTION");
            requestBuilder.param("dDeviceGUID", deviceGuid);

            DataObject object = requestBuilder.executeSimple().getLocalData();

            // The connection id, poll result link and waitTimeBeforePolling value are passed
            // unchanged into the NotificationConnection.
            return new NotificationConnection(object.get(dNotificationConnectionId), object.get(
                    dNotificationPollResultLink), object.getInteger(waitTimeBeforePolling));
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating notification client connection", e);
        }
    }

    @Override
    public String getNotificationAccessToken(String deviceGuid) {
        try {
            IdcRequestBuilder requestBuilder = idcPOST("GET_NOTIFICATION_ACCESS_TOKEN");
            requestBuilder.param("dDeviceGUID", deviceGuid);

            DataObject object = requestBuilder.executeSimple().getLocalData();

            // The token is returned as the raw string stored under accessToken in the response.
            return object.get(accessToken);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating notification access token", e);
        }
    }
}
