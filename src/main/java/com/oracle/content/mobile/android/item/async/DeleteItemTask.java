/*
 * Abstract base for deleting items. It stores the item list and supplies the generic delete error
 * message to SyncAsyncTask. It also offers a confirmation message builder and a dialog that starts
 * a given task only when the user presses OK. The delete work itself is left to subclasses.
 */
package com.oracle.content.mobile.android.item.async;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Performs the delete operation in the background.
 */
public abstract class DeleteItemTask extends SyncAsyncTask<ItemsDeletedEvent> {

    /**
     * The title is fixed and the caller supplies the message, for example from
     * getDeleteConfirmMessage. Cancel only closes the dialog.
     */
    protected static void showDeleteConfirmDialog(Context context, String message,
        DeleteItemTask task) {
        // Confirming runs the task on the thread pool
        AlertDialog.builder(context).setTitle(R.string.delete_confirmation_dialog_title)
            .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task,
                THREAD_POOL_EXECUTOR)).setNegativeButton(R.string.button_cancel).setMessage(message)
            .show();
    }

    protected final List<Item> items;

    /**
     * This reads the items argument, not the field. For one item it picks the file or folder text
     * with the item's name. For any other count it uses the plural text; three items gives
     * confirm_delete_multiple_items with 3, and an empty list gives 0.
     */
    public String getDeleteConfirmMessage(Context context, List<Item> items) {
        String message;
        if (items.size() == 1) {
            Item item = items.iterator().next();
            message =
                context.getString(item.isFile() ? R.string.confirm_delete_single_file
                    : R.string.confirm_delete_single_folder, item.getName());
        } else {
            message = context.getString(R.string.confirm_delete_multiple_items, items.size());
        }
        return message;
    }

    public DeleteItemTask(List<Item> items) {
        super(R.string.delete_item_error_generic);
        this.items = items;
    }

}
