/*
 * Column-name constants for device rows, each equal to its own field name; the device manager
 * reads the GUID, name and type with them.
 */
package oracle.webcenter.sync.impl;

/**
 * Device element field names
 */
public final class DeviceFields {

    public static final String dDeviceGUID = "dDeviceGUID";
    public static final String dDeviceName = "dDeviceName";
    public static final String dDeviceType = "dDeviceType";
    public static final String dNotificationConnectionId = "dNotificationConnectionId";
    public static final String dNotificationPollResultLink = "dNotificationPollResultLink";
    public static final String waitTimeBeforePolling = "waitTimeBeforePolling";
}
