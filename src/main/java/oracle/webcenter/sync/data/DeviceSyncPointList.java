/*
 * Carries a list of DeviceSyncPoint objects, normalizing the default list and each assigned list
 * through PaginatedList.nullToEmpty, as DeviceList does.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * A list of device synchronization points.
 */
public class DeviceSyncPointList extends SyncDTO {
    private static final long serialVersionUID = 1L;
    /**
     * Initialized through the same call setItems uses, so a fresh instance and one given null
     * start alike.
     */
    private List< DeviceSyncPoint > deviceSyncPts = PaginatedList.nullToEmpty(null);

    public DeviceSyncPointList() { }

    public DeviceSyncPointList(List< DeviceSyncPoint > items) {
        setItems(items);
    }
    
    public List<DeviceSyncPoint> getItems() {
        return deviceSyncPts;
    }

    public void setItems(List< DeviceSyncPoint > items) {
        this.deviceSyncPts = PaginatedList.nullToEmpty(items);
    }
}
