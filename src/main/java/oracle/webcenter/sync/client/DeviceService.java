package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.Device;
import oracle.webcenter.sync.data.DeviceList;
import oracle.webcenter.sync.data.DeviceSyncPoint;
import oracle.webcenter.sync.data.DeviceSyncPointList;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.SubscriptionTypeEnum;

/**
 * Registers devices and manages their sync points, which per the notes below can only be placed on
 * folders.
 */
public interface DeviceService {

    /**
     * Registers a device for the current user.
     *
     * @param device
     *            The device information to register. This must contain the device's id, platform and version information and may also contain push notification configuration such as iOS
     *            device token or Android push notification ID.
     *
     * @return response  Returns the registered device information.
     *
     */
    Device registerDevice(Device device);


    /**
     * Update registered device for the current user.
     *
     * @param device
     *            The device information which needs to be atomically updated for given device id.
     *
     * @return response  Returns the updated device information.
     *
     */
    Device update(Device device);

    /**
     * Delete registered device for the current user.
     *
     * @param deviceId ID of the device to delete
     */
    void unregister(String deviceId);

    /**
     * Applicable only to admin and applies mostly to internal use cases.
     *
     * @return list of all devices
     */
    DeviceList getDevices();

    /**
     * Get device info
     *
     * @param deviceId ID of the device to query
     *
     * @return The device information.
     *
     */
    Device getDeviceInfo(String deviceId);

    /**
     * Get list of sync points for the given device Id.
     * @param deviceId - device ID . Part of the URI path.
     * @return The list of sync points for the given device Id.
     */
    DeviceSyncPointList listDeviceSyncPoints(final String deviceId);
    /**
     * Same listing, additionally keyed by an asset ID.
     */
    DeviceSyncPointList listDeviceSyncPoints(final String deviceId, final String assetID);

    /**
     * Adds a sync point (create a new one if none exists) for the given device, owner and asset.
     * This is done internally without having to check first if the sync point exists. This call itself performs the check and will not re-create the sync point if one already exists on this asset
     * for the given user and device.
     *
     *
     * @param deviceId - device ID
     * @param folderId - Asset ID
     *
     * @return The device sync point reference.
     *
     *
     * Notes:
     *
     * This call will only succeed if the asset is a folder and permissions are either delete, write or send-account-notifications. In this case, the sync point will be owned by the user. The
     * sync point results are identical for every user accessing it.
     */
    DeviceSyncPoint addDeviceSyncPoint(String deviceId, String folderId);
    /**
     * Variant that also states the subscription type of the new sync point.
     */
    DeviceSyncPoint addDeviceSyncPoint(String deviceId, String folderId, final SubscriptionTypeEnum subscriptionType);
    /**
     * Takes the Item instead of its ID. The folder and permission rules above still apply.
     */
    DeviceSyncPoint addDeviceSyncPoint(String deviceId, Item item);
    DeviceSyncPoint addDeviceSyncPoint(String deviceId, Item item, final SubscriptionTypeEnum subscriptionType);

    /**
     * Looks up one sync point by device and asset, given either as an ID or as an Item. The forms
     * with ownerId also name the owner.
     */
    DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final String assetID, final String ownerId);
    DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final String assetID);
    DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final Item item, final String ownerId);
    DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final Item item);

    /**
     * Deletes the given sync point and returns the number of records deleted. If there is no such sync point, it is succeded and 0 is returned. If a sync point exists, its deletion is cascaded
     * to the changelog records (hard delete). Finally, the sync point row is deleted if there are no references to it from any update anymore.
     *
     * @param deviceSyncPoint - The device sync point reference.
     *
     *  Notes:
     *  This call will only succeed if there are no other updates in progress for this sync point.
     *
     */
    void deleteDeviceSyncPoint(final DeviceSyncPoint deviceSyncPoint);

    /**
     * deleteDeviceSyncPoints deletes all sync points for the given device and user. If there are none for the user, then this call will succeed and nothing happens.
     * @param deviceId device ID
     */
    void deleteDeviceSyncPoints(final String deviceId);
}
