/*
 * Fetches workflow details and approves or rejects a workflow by id, rejection with a comment;
 * every method except removeFromAssignments declares SyncException.
 */
package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.WorkflowDetail;
import oracle.webcenter.sync.exception.SyncException;

public interface WorkflowService {
    WorkflowDetail getWorkflowDetails(String id) throws SyncException;

    void approveWorkflow(String id) throws SyncException;

    void rejectWorkflow(String id, String comment) throws SyncException;

    void removeFromAssignments(List<String> assignmentList);

}
