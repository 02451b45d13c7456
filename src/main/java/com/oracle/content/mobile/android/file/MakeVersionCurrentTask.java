/*
 * Confirms with the user, then makes a chosen file version the current one on the server and
 * reports the file as it stands afterwards. makeVersionCurrent picks the dialog message by app
 * mode, and its OK button runs the task on THREAD_POOL_EXECUTOR. performOperation promotes the
 * revision and re-reads the file. It passes that file to markFavorites before wrapping it in a
 * VersionPromotedEvent.
 */
package com.oracle.content.mobile.android.file;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;

import java.util.Collections;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Task for making a {@link FileVersion} the current version.
 *
 */
public final class MakeVersionCurrentTask extends SyncAsyncTask<VersionPromotedEvent> {
    private final FileVersion version;

    public static void makeVersionCurrent(final Context context, final FileVersion version) {
        final int titleID = R.string.action_make_version_current;
        // Only the message varies by app mode; the title is the same in both modes.
        final int messageID = ContentApplication.appCtx().isCloud() ? R.string.promote_version_msg_cloud : R.string.promote_version_msg_wcc;

        MakeVersionCurrentTask task = new MakeVersionCurrentTask(version);
        AlertDialog.builder(context)
                .setTitle(titleID)
                .setMessage(messageID)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .show();
    }

    private MakeVersionCurrentTask(final FileVersion version) {
        super(ContentApplication.appCtx().isCloud() ? R.string.promote_version_error_cloud : R.string.promote_version_error_wcc);
        this.version = version;
    }

    @Override
    protected VersionPromotedEvent performOperation() throws SyncException {
        SyncClient syncClient = SyncClientManager.getClient(version.getServerAccountId());
        syncClient.getItemsService().makeVersionCurrent(version.getId(), version.getRevisionId());
        // The file is fetched after promotion, so the event reflects the server's state with the
        // new current revision rather than the version object passed in.
        File file = syncClient.getItemsService().getFile(version.getId());
        syncClient.getFavoritesService().markFavorites(Collections.singletonList(file));

        return new VersionPromotedEvent(file);
    }
}
