/*
 * Approves the current workflow step of one file after confirmation, then fetches the file again.
 * The constructor is private, so showConfirmDialog is the only way to build the task. It shows the
 * file name and current step name and hands the task to the Approve button's listener.
 * performOperation approves by the file's dId, reloads the file by resolved id and revision id,
 * and wraps it in an ItemsUpdatedEvent tagged WORKFLOW_APPROVED.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;

import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.WorkflowDetail;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Implementation of workflow approve action.
 */
public final class WorkflowApproveTask extends SyncAsyncTask<ItemsUpdatedEvent> {

    private final File file;

    private WorkflowApproveTask(File file) {
        super(R.string.wf_approve_error_generic);
        this.file = file;
    }

    @Override
    protected ItemsUpdatedEvent performOperation() throws SyncException {
        // approve the file
        SyncClient client = SyncClientManager.getClient(file.getServerAccountId());
        // The reload runs only after the approve call returns, so the event carries the file as
        // the server reports it afterward; a SyncException from either call ends the operation.
        client.getWorkflowService().approveWorkflow(file.getDocumentMetadata().getdId());

        File updatedFile = client.getItemsService().getFile(file.getResolvedId(), file.getRevisionId());
        return new ItemsUpdatedEvent(updatedFile, ItemsUpdatedEvent.UpdateActionEnum.WORKFLOW_APPROVED);
    }

    public static void showConfirmDialog(Context context, File file, WorkflowDetail workFlowDetails) {
        // Needs a current step in the workflow detail, whose step name fills the message's second
        // placeholder.
        String message = context.getString(R.string.wf_approve_confirmation, file.getName(), workFlowDetails.getCurrentStepDetail().getStep().getName());
        WorkflowApproveTask workflowTask = new WorkflowApproveTask(file);
        GenericTaskConfirmationListener confirmListener = new GenericTaskConfirmationListener(workflowTask, THREAD_POOL_EXECUTOR);
        AlertDialog.builder(context)
                .setTitle(R.string.workflow_approve)
                .setMessage(message)
                .setPositiveButton(R.string.workflow_approve, confirmListener)
                .setNegativeCancel()
                .show();
    }
}
