package oracle.webcenter.content.android.workflow;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Posted when a file has been removed from assignments
 */
public final class RemovedFromAssignmentsEvent {
    /**
     * Holds every item given to the task, including any non-file items that were not sent to the
     * server.
     */
    public final List<Item> items;

    public RemovedFromAssignmentsEvent(List<Item> items) {
        this.items = items;
    }
}
