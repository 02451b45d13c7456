/*
 * Contract for types that expose and replace a list of Resource items.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public interface ResourceList<T extends Resource> {
    public List<T> getItems();

    public void setItems(List<T> items);

}
