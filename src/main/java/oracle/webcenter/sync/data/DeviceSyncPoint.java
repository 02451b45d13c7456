/*
 * Pairs a device ID and an item ID with a change-log sequence number and an optional copy of the
 * Item itself, as a serializable transfer object.
 */
package oracle.webcenter.sync.data;

/**
 * DTO for synchronization point.
 *
 */
public class DeviceSyncPoint extends SyncDTO {
    private static final long serialVersionUID = 1L;
    private Item syncPointItem = null;
    private String itemId;
    private String deviceId;
    /**
     * Starts at 0L with the no-argument constructor; the three-argument constructor may replace it
     * with null because the type is a boxed Long.
     */
    private Long lastChangeLogSequence = 0L;

    public DeviceSyncPoint() { }

    /**
     * Delegates with a sequence of 0L, giving the same starting value as the no-argument
     * constructor.
     */
    public DeviceSyncPoint(String deviceId, String itemId) {
        this(deviceId, itemId, 0L);
    }

    public DeviceSyncPoint(String deviceId, String itemId, Long changeLogSequence) {
        this.deviceId = deviceId;
        this.itemId = itemId;
        this.lastChangeLogSequence = changeLogSequence;
    }
    
    public String getItemId() {
        return itemId;
    }
    
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    
    public String getDeviceId() {
        return deviceId;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public Item getItem() {
        return syncPointItem;
    }
    
    /**
     * Stores the Item independently of itemId; neither setter updates the other, so callers keep
     * the two consistent.
     */
    public void setItem(Item syncPointItem) {
        this.syncPointItem = syncPointItem;
    }

    public Long getLastChangeLogSequence() {
        return lastChangeLogSequence;
    }

    public void setLastChangeLogSequence(Long lastChangeLogSequence) {
        this.lastChangeLogSequence = lastChangeLogSequence;
    }    
}
