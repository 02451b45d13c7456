/*
 * Rejects a file's current workflow step with a user-entered message. `showConfirmDialog` shows an
 * alert with a custom message field, and its positive button reads that field and starts the task.
 * In the background the task calls the workflow service's reject with the document's dId. It then
 * fetches the file again by resolved id and revision and returns it in an ItemsUpdatedEvent tagged
 * WORKFLOW_REJECTED. The constructor is private, so a task is only started through the dialog's
 * `reject` path.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.WorkflowDetail;
import oracle.webcenter.sync.exception.SyncException;

public final class WorkflowRejectTask extends SyncAsyncTask<ItemsUpdatedEvent> {

    private final File file;
    private final String rejectMessage;

    private WorkflowRejectTask(final File file,
                               final String rejectMessage) {
        super(R.string.wf_reject_error_generic);
        this.file = file;
        this.rejectMessage = rejectMessage;
    }
    @Override
    protected ItemsUpdatedEvent performOperation() throws SyncException {
        // The client is chosen by the file's server account id, so the request goes to the account
        // that owns the file.
        SyncClient client = SyncClientManager.getClient(file.getServerAccountId());

        client.getWorkflowService().rejectWorkflow(file.getDocumentMetadata().getdId(), rejectMessage);
        // The re-fetch must come after the reject call so that the returned event carries the file
        // as the server holds it after rejection.
        File fileItem = client.getItemsService().getFile(file.getResolvedId(), this.file.getRevisionId());

        return new ItemsUpdatedEvent(fileItem, ItemsUpdatedEvent.UpdateActionEnum.WORKFLOW_REJECTED);
    }

    public static void showConfirmDialog(final Context context,
                                         final File file,
                                         final WorkflowDetail workflowDetail) {
        AlertDialog.builder(context)
                .setTitle(R.string.workflow_reject)
                .setMessage(context.getString(R.string.wf_reject_confirmation, file.getName(),
                                              workflowDetail.getCurrentStepDetail().getStep().getName()))
                .setCustomView(R.layout.wf_reject_dialog)
                .setPositiveButton(R.string.workflow_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final AlertDialog alertDialog = (AlertDialog) dialog;
                        // The field is looked up inside the shown dialog at click time. An
                        // untouched field yields an empty string, which is passed on as the reject
                        // message.
                        final EditText rejectMsgField = (EditText) alertDialog.findViewById(R.id.wf_reject_dialog_reject_msg);
                        reject(file, rejectMsgField.getText().toString());
                    }
                })
                .setNegativeCancel()
                .show();
    }
    private static void reject(final File file,
                               final String rejectMessage) {
        new WorkflowRejectTask(file, rejectMessage).executeConcurrent();
    }
}
