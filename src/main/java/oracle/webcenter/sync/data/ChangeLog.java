/*
 * Holds one page of change-log entries, read from a start sequence with a limit. A non-null
 * nextPageStart marks that another page follows. Entries are stored through
 * PaginatedList.nullToEmpty, both at the field initializer and in setItems.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public class ChangeLog extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private long start;
    private int limit;
    /**
     * Boxed so that null can mean no next page or no known last sequence.
     */
    private Long nextPageStart;
    private Long lastChangeLogSequence;
    private List<Entry> entries = PaginatedList.nullToEmpty(null);

    private ChangeLog() {}

    public ChangeLog(long start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Long getNextPageStart() {
        return this.nextPageStart;
    }

    public void setNextPageStart(Long nextPageStart) {
        this.nextPageStart = nextPageStart;
    }

    public Long getLastChangeLogSequence() {
        return this.lastChangeLogSequence;
    }

    public void setLastChangeLogSequence(Long lastChangeLogSequence) {
        this.lastChangeLogSequence = lastChangeLogSequence;
    }

    /**
     * True exactly when nextPageStart has been set to a non-null value.
     */
    public boolean hasNext() {
        return this.nextPageStart != null;
    }

    public List<Entry> getItems() {
        return entries;
    }

    /**
     * A null argument also goes through nullToEmpty, not stored directly.
     */
    public void setItems(List<Entry> entries) {
        this.entries = PaginatedList.nullToEmpty(entries);
    }

    /**
     * One recorded change: its sequence number, the item it changed, the device id and the action
     * as a string.
     */
    public static class Entry extends SyncDTO {
        private static final long serialVersionUID = 1L;

        private Entry() {}

        private long sequence;
        private Item changedItem;
        private String deviceId;
        private String action;

        public Entry(long sequence, Item changedItem, String deviceId, String action) {
            this.sequence = sequence;
            this.changedItem = changedItem;
            this.deviceId = deviceId;
            this.action = action;
        }

        public long getSequence() {
            return this.sequence;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        public Item getChangedItem() {
            return this.changedItem;
        }

        public void setChangedItem(Item changedItem) {
            this.changedItem = changedItem;
        }

        public final String getDeviceId() {
            return this.deviceId;
        }

        public final void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public final String getAction() {
            return this.action;
        }

        public final void setAction(String action) {
            this.action = action;
        }
    }

}
