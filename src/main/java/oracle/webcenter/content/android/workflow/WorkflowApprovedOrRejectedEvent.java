/*
 * Holds a file together with an approved flag; both fields are final and set once at construction.
 */
package oracle.webcenter.content.android.workflow;

import oracle.webcenter.sync.data.File;

public final class WorkflowApprovedOrRejectedEvent {
    public final File file;
    public final boolean approved;

    public WorkflowApprovedOrRejectedEvent(File file, boolean approved) {
        this.file = file;
        this.approved = approved;
    }
}
