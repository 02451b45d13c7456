package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a longer list: the items of the page together with the offset and limit it was
 * asked for and the total number of items on the server.
 */
public abstract class PaginatedList<T> extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private int offset;
    private int limit;
    private int total;

    protected PaginatedList() {
    }

    protected PaginatedList(int offset, int limit, int total) {
        this.offset = offset;
        this.limit = limit;
        this.total = total;
    }

    public abstract List<T> getItems();

    public abstract void setItems(List<T> items);

    /**
     * A null list becomes a new empty list, so holders of items never store null.
     */
    public static <E> List<E> nullToEmpty(List<E> list) {
        return list != null ? list : new ArrayList<E>();
    }
}
