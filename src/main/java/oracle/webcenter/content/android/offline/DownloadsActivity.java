/*
 * Shows the list of downloaded files by hosting a DownloadsFragment, and marks the downloads entry
 * as the selected navigation item. Its static helper asks the user to confirm before deleting a
 * set of downloaded files, so the fragment's contextual delete goes through here.
 */
package oracle.webcenter.content.android.offline;

import android.content.Context;
import android.os.Bundle;

import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;
import com.oracle.content.mobile.android.offline.OfflineFileDeleteTask;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.content.android.R;

import java.util.List;

import oracle.webcenter.sync.data.ResourceId;

/**
 * Activity to display list of downloaded items
 */
public final class DownloadsActivity extends BaseListActivity {

    @Override
    protected BaseItemListFragment onCreateFragment(final Bundle savedInstanceState) {
        return new DownloadsFragment();
    }

    public static void showDeleteConfirm(final Context ctx, final String deleteMessage, final List<ResourceId> rids) {
        // The task is built up front but runs only when OK is pressed, through the confirmation
        // listener; the null cancel listener just closes the dialog, leaving the files in place.
        final OfflineFileDeleteTask deleteTask = new OfflineFileDeleteTask(ctx, rids);
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.delete_confirmation_dialog_title)
                .setMessage(deleteMessage)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(deleteTask))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    @Override
    protected int getNavigationItemId() {
        // Tells the base activity which navigation entry to highlight.
        return R.id.navigation_downloads;
    }
}
