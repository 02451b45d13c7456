package com.oracle.content.mobile.android.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.dialog.AlertDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Class to retrieve the last logged in account.
 */
public final class ServerAccountManager {
    /**
     * Session preference holding the account id of the last used connection profile.
     */
    public static final String KEY_PREF_LAST_ACCESSED_ACCOUNT = "pref_last_accessed_account";

    /**
     * Marks activities that may run without a last accessed account.
     */
    public interface ConnectionProfileNotRequired {

    }

    /**
     * @return account the last accessed connection profile stored in the database
     */
    public static ConnectionProfile getLastAccessedAccount() {
        // Returns null until the account store is initialized, even when an id is stored.
        if (AccountDAO.isInitialized()) {
            final String lastId = getLastAccessedAccountId();
            return (lastId != null ? AccountDAO.get(lastId) : null);
        }
        return null;
    }

    /**
     * Sets the logged in connection profile object as the last accessed account.
     */
    public static void setLastAccessedAccount(final ConnectionProfile account) {
        // The account must be non-null; only its id is stored.
        PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).
                edit().putString(KEY_PREF_LAST_ACCESSED_ACCOUNT, account.getAccountId()).apply();
    }

    /**
     * @return The maintained last accessed account id.
     */
    public static String getLastAccessedAccountId() {
        return PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).
                getString(KEY_PREF_LAST_ACCESSED_ACCOUNT, null);
    }

    /**
     * Checks whether the given account id is same as the last accessed account Id
     *
     * @param accountId to be compared against
     * @return true if the passed account is the last one accessed, false otherwise.
     */
    public static boolean isLastAccessedAccountId(String accountId) {
        // Null-safe comparison, so a null id matches when no account has been stored yet.
        return StringUtils.equals(accountId, getLastAccessedAccountId());
    }

    /**
     * Shuts down the sync client; used on sign out and when a locked session has no passcode.
     */
    public static void executeExit() {
        SyncClientManager.shutdown();
    }

    /**
     * When the user presses sign out button, this function is called.
     * It asks for confirmation and then launches the sign out activity.
     *
     * @param activity the first activity which calls sign out.
     */
    public static void signout(final Activity activity) {
        signout(activity, R.string.signout_title, R.string.confirmation_signout);
    }

    /**
     * When the user presses sign out button due to forgotten passcode, this function is called.
     * See {@link ServerAccountManager#signout(Activity)}
     *
     * @param activity the first activity which calls sign out.
     */
    public static void signoutForForgotPasscode(final Activity activity) {
        signout(activity, R.string.forgot_passcode_signout_title,
                R.string.confirmation_forgot_passcode_signout);
    }


    /**
     * Sign out runs only on the positive button; cancel just closes the dialog.
     */
    private static void signout(final Activity activity, final int titleId, final int msgId) {
        AlertDialog.builder(activity)
                .setPositiveButton(R.string.action_sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signoutImmediately(activity);
                    }
                }).setNegativeButton(R.string.button_cancel, null).
                setMessage(msgId).setTitle(titleId).show();
    }

    /**
     * Launches the signout activity.
     *
     * @param activity the first activity which calls sign out.
     */
    public static void signoutImmediately(final Activity activity) {
        final Intent intent = new Intent(activity, SignoutActivity.class);
        activity.startActivity(intent);
        // The calling activity is finished so it is not left beneath the sign out screen.
        activity.finish();
    }


    /**
     * @return list of all the {@link ConnectionProfile}s in the device.
     */
    public static List<ConnectionProfile> getAccounts() {
        return AccountDAO.getAccounts();
    }
}
