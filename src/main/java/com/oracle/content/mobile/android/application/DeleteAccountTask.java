/*
 * Removes one account on a background thread: first its offline files, then its database record,
 * then its sync client. Once all three steps are done, it posts AccountDeletedEvent on the main
 * thread. showDeleteConfirmDialog lets a caller ask the user before the task starts.
 */
package com.oracle.content.mobile.android.application;

import android.content.Context;
import android.os.AsyncTask;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;

public class DeleteAccountTask extends AsyncTask<Void, Void, Void>
{
  protected final String accountId;

  /**
   * The task is handed to the OK button's listener together with THREAD_POOL_EXECUTOR; the Cancel
   * button has no listener, so the task is never started from it.
   */
  protected static void showDeleteConfirmDialog(Context context, DeleteAccountTask task) {
    AlertDialog.builder(context)
        .setTitle(R.string.delete_confirmation_dialog_title)
        .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
        .setNegativeButton(R.string.button_cancel)
        .setMessage(R.string.confirm_delete_account)
        .show();
  }

  public DeleteAccountTask(String accountId) {
    this.accountId = accountId;
  }

  @Override
  protected Void doInBackground(Void... params) {
    OfflineFileUtil.deleteOffileFilesByAccount(ContentApplication.appCtx(), accountId);

    AccountDAO.delete(accountId);
    SyncClientManager.removeClient(accountId);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    BusProvider.eventBus().post(new AccountDeletedEvent(accountId));
  }
}
