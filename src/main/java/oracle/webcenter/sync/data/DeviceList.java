/*
 * Wraps a list of Device objects for transfer, routing both the default list and every assigned
 * list through PaginatedList.nullToEmpty.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public class DeviceList extends SyncDTO implements ResourceList<Device> {
    private static final long serialVersionUID = 1L;
    private List< Device > items = PaginatedList.nullToEmpty(null);

    public DeviceList() { }

    public DeviceList(List< Device > items) {
        setItems(items);
    }
    
    public List<Device> getItems() {
        return items;
    }

    /**
     * A null argument goes through nullToEmpty rather than being stored directly.
     */
    public void setItems(List< Device > items) {
        this.items = PaginatedList.nullToEmpty(items);
    }
}
