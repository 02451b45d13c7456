/*
 * Holds a device resource's type string and owner on top of Resource; the three constants are the
 * known device type values.
 */
package oracle.webcenter.sync.data;

public class Device extends Resource {   
    private static final long serialVersionUID = 1L;
    
    public static final String DEVICE_TYPE_MOBILE_IOS = "mobile.ios";
    public static final String DEVICE_TYPE_DESKTOP = "desktop.windows";
    public static final String DEVICE_TYPE_MOBILE_ANDROID = "mobile.android";

    private String deviceType;
    private String ownedBy;

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Accepts any string, including null; nothing here checks it against the DEVICE_TYPE
     * constants.
     */
    public void setDeviceType(String type) {
        this.deviceType = type;
    }
    
    public String getOwnedBy() {
        return ownedBy;
    }

    public void setOwnedBy(String ownedBy) {
        this.ownedBy = ownedBy;
    }
}
