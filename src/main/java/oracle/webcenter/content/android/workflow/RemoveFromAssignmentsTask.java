/*
 * Removes a set of items from the user's workflow assignments on the server after the user
 * confirms in a dialog. showConfirmDialog builds the task from the item list and passes it,
 * together with THREAD_POOL_EXECUTOR, to the listener on the dialog's Yes button. performOperation
 * finds the client for the items' account, collects the document names of the file items and makes
 * a single removeFromAssignments call. Its result is a RemovedFromAssignmentsEvent that carries
 * the full original list.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;

import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.content.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.WorkflowService;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Sets up a task to remove a list of files from the user's assignments list
 */
public final class RemoveFromAssignmentsTask extends SyncAsyncTask<RemovedFromAssignmentsEvent> {
    /**
     * Kept as given; the same list feeds the account lookup, the name collection and the returned
     * event.
     */
    private final List<Item> items;

    public RemoveFromAssignmentsTask(List<Item> items) {
        super(R.string.wf_remove_from_assignments_error_generic);
        this.items = items;
    }

    @Override
    protected RemovedFromAssignmentsEvent performOperation() throws SyncException {
        // The account id comes from the whole list through Resource.getAccountId, so one client
        // and one workflow service serve every item in it.
        WorkflowService workflowService = SyncClientManager.getClient(Resource.getAccountId(items)).getWorkflowService();
        List<String> resolvedIds = new ArrayList<>();
        for (Item item : items) {
            // Non-file items are skipped here but still appear in the returned event; if no item
            // is a file, the service is called with an empty list.
            if (item.isFile()) {
                File file = (File) item;
                resolvedIds.add(file.getDocumentMetadata().getdDocName());
            }
        }
        workflowService.removeFromAssignments(resolvedIds);
        return new RemovedFromAssignmentsEvent(items);
    }

    public static void showConfirmDialog(Context context, List<Item> items) {
        // Exactly one item selects the singular message; zero or several items select the plural
        // one.
        String message = items.size() == 1 ? context.getString(R.string.wf_remove_from_assignments_single) : context.getString(R.string.wf_remove_from_assignments_multi);
        RemoveFromAssignmentsTask removeesFromAssignments = new RemoveFromAssignmentsTask(items);
        GenericTaskConfirmationListener confirmListener = new GenericTaskConfirmationListener(removeesFromAssignments, THREAD_POOL_EXECUTOR);
        AlertDialog.builder(context)
                .setTitle(R.string.action_wf_remove_from_assignments)
                .setMessage(message)
                .setPositiveButton(R.string.button_yes, confirmListener)
                .setNegativeButton(R.string.button_no)
                .show();
    }
}
