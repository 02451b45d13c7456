package com.oracle.content.mobile.android.offline;

import android.content.Context;

import com.oracle.content.mobile.api.SyncAsyncTask;

import oracle.webcenter.sync.exception.SyncException;

/**
 * Asynchronously delete all offline files, or those of one account.
 */
public class OfflineFileDeleteAllTask extends SyncAsyncTask<Void> {

    protected final Context context;
    protected final String accountId;

    /**
     * Creates task to remove all offline files of all accounts.
     */
    public OfflineFileDeleteAllTask(final Context context) {
        this.context = context;
        // A null accountId selects the delete-all path in performOperation.
        this.accountId = null;
    }

    /**
     * Creates task to remove the offline files of the given account, or all files if the accountId is null.
     *
     * @param accountId account whose offline files are removed
     */
    public OfflineFileDeleteAllTask(final Context context, final String accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    @Override
    protected Void performOperation() throws SyncException {
        // A null accountId clears every account's offline files and the thumbnail folder.
        // Otherwise only that account's files are removed.
        if (accountId == null) {
            OfflineFileUtil.deleteAllDownloadedFiles(context);
        } else {
            OfflineFileUtil.deleteOffileFilesByAccount(context, accountId);
        }
        // This task produces no result.
        return null;
    }

}
