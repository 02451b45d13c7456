/*
 * Asks the user to confirm deleting one file version, then deletes it on the server in the
 * background and reports a VersionDeletedEvent. deleteVersion builds the dialog text for the
 * current app mode and creates the task before showing the dialog. The OK button's
 * GenericTaskConfirmationListener runs the task on THREAD_POOL_EXECUTOR, and Cancel runs nothing.
 * performOperation then chooses the server call from the account's own SyncClient, which is a
 * separate check from the one that chose the dialog text.
 */
package com.oracle.content.mobile.android.file;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Task for deleting a {@link FileVersion}.
 *
 */
public final class DeleteVersionTask extends SyncAsyncTask<VersionDeletedEvent> {
    private final FileVersion version;

    public static void deleteVersion(final Context context, final FileVersion version) {
        final int titleID = ContentApplication.appCtx().isCloud() ? R.string.action_delete_version_cloud : R.string.action_delete_version_wcc;

        final String message;
        if (ContentApplication.appCtx().isCloud()) {
            // Cloud mode expects a numeric revision label, because Integer.parseInt is applied
            // before formatting. A non-numeric label throws NumberFormatException here, before any
            // dialog is shown.
            final String versionLabel = context.getString(R.string.file_version_format, Integer.parseInt(version.getRevisionLabel()));
            final String filenameAndVersion = context.getString(R.string.filename_and_version_string_template_non_bold, version.getName(), versionLabel);
            message = context.getString(R.string.delete_version_msg_cloud, filenameAndVersion);
        }
        else {
            message = context.getString(R.string.delete_version_msg_wcc);
        }

        DeleteVersionTask task = new DeleteVersionTask(version);
        AlertDialog.builder(context)
                .setTitle(titleID)
                .setMessage(message)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .show();
    }

    private DeleteVersionTask(final FileVersion version) {
        // The error string resource handed to the superclass is fixed at construction from the app
        // mode.
        super(ContentApplication.appCtx().isCloud() ? R.string.delete_version_error_cloud : R.string.delete_version_error_wcc);
        this.version = version;
    }

    @Override
    protected VersionDeletedEvent performOperation() throws SyncException {
        SyncClient syncClient = SyncClientManager.getClient(version.getServerAccountId());

        // Cloud servers delete through the trash service, which needs both the item ID and the
        // revision ID. The other server type deletes through the items service with the revision
        // ID alone.
        if (syncClient.isCloud()) {
            syncClient.getTrashService().deleteVersion(version.getId(), version.getRevisionId());
        }
        else {
            syncClient.getItemsService().deleteVersion(version.getRevisionId());
        }

        // The event carries the same FileVersion object the task was built with, not anything read
        // back from the server.
        return new VersionDeletedEvent(version);
    }
}
