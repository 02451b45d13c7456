package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.ChangeLog;
import oracle.webcenter.sync.data.SubscriptionTypeEnum;
import oracle.webcenter.sync.exception.SyncException;

public interface ChangeLogService {

    /**
     * Overload without a subscription type. startChangeLogId and pageSize have the same meaning as
     * in the documented overload below.
     */
    ChangeLog getChangeLog(final String folderId, final String deviceId, final long startChangeLogId, final int pageSize) throws SyncException;

    /**
     * Returns the next logical page of changes from the device sync point.
     * @param folderId Id of the folder
     * @param deviceId device ID
     * @param startChangeLogId change log ID
     * @param pageSize maximum number of items to fetch on a single call
     * @param subscriptionType indicates the request type {@see SubscriptionTypeEnum}
     * @return The list of changes from the device's sync point.
     * @throws SyncException
     */
    ChangeLog getChangeLog(final String folderId, final String deviceId, final long startChangeLogId, final int pageSize, final SubscriptionTypeEnum subscriptionType) throws SyncException;
}
