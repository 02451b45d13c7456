/*
 * Carries the sync points reported for one device, identified by deviceId, as a mutable DTO filled
 * through setters after construction. Equality and hashing use only deviceId and the
 * updatedSyncPoints list, so the inherited retrieval time never affects whether two instances are
 * equal.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public class UpdatedSyncPointList extends SyncDTO {

    private static final long serialVersionUID = 1L;

    private String deviceId;

    private List<UpdatedSyncPoint> updatedSyncPoints;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<UpdatedSyncPoint> getUpdatedSyncPoints() {
        return updatedSyncPoints;
    }

    public void setUpdatedSyncPoints(List<UpdatedSyncPoint> updatedSyncPoints) {
        this.updatedSyncPoints = updatedSyncPoints;
    }

    /**
     * Combines both fields with the 31-multiplier scheme, using 0 for a null field; with both null
     * the result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result + ((updatedSyncPoints == null) ? 0 : updatedSyncPoints.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class rather than instanceof, so a subclass instance is never
        // equal to an UpdatedSyncPointList.
        if (getClass() != obj.getClass())
            return false;
        UpdatedSyncPointList other = (UpdatedSyncPointList) obj;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        } else if (!deviceId.equals(other.deviceId))
            return false;
        if (updatedSyncPoints == null) {
            if (other.updatedSyncPoints != null)
                return false;
        } else if (!updatedSyncPoints.equals(other.updatedSyncPoints))
            return false;
        return true;
    }
    
    
}
