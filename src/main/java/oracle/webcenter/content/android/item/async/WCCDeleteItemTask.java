/*
 * Deletes a list of items on the server under the account the items belong to, after the user
 * confirms, and turns a workflow-related failure into its own error message. The static entry
 * builds a task for the items and passes it, with the task's confirmation text, to the inherited
 * dialog helper. performOperation and handle override hooks of the inherited task.
 */
package oracle.webcenter.content.android.item.async;

import android.content.Context;

import com.oracle.content.mobile.android.item.async.DeleteItemTask;
import com.oracle.content.mobile.android.item.async.ItemsDeletedEvent;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;
import com.oracle.webcenter.content.android.R;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.ActionFailedOnWorkflowItemException;
import oracle.webcenter.sync.exception.SyncException;

public final class WCCDeleteItemTask extends DeleteItemTask {

    public static void showDeleteConfirmDialog(final Context context, final List<Item> items) {
        final DeleteItemTask task = new WCCDeleteItemTask(items);
        showDeleteConfirmDialog(context, task.getDeleteConfirmMessage(context, items), task);
    }

    private WCCDeleteItemTask(final List<Item> items) {
        super(items);
    }

    @Override
    protected ItemsDeletedEvent performOperation() throws SyncException {
        // The account is derived from the items themselves, so every item in the list is expected
        // to map to one account; the call throws SyncException on failure, which reaches handle.
        SyncClientManager.getClient(Resource.getAccountId(items)).getItemsService().deleteItems(items);
        // The event carries the same list that was sent for deletion.
        return new ItemsDeletedEvent(items, false);
    }

    @Override
    protected SyncFailure handle(final SyncException e) {
        // Only workflow failures get the specific message; every other SyncException falls back to
        // the inherited mapping.
        if (e instanceof ActionFailedOnWorkflowItemException) {
            return new SyncFailure(R.string.delete_item_error_workflow_items, e);
        }
        return super.handle(e);
    }

}
