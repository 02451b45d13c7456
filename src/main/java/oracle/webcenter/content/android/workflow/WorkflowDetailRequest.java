/*
 * Names, by dDocName, the document whose workflow details are requested.
 */
package oracle.webcenter.content.android.workflow;

public final class WorkflowDetailRequest {
    public final String dDocName;

    public WorkflowDetailRequest(String dDocName) {
        this.dDocName = dDocName;
    }
}
