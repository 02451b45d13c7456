/*
 * Signs in, leaves a file where a download would, and then signs out through Settings and its
 * confirmation dialog. It follows the sign-out screen on to the login screen. It then checks the
 * wipe: the download service got a cancel-all, the upload service got a cancel, the offline file
 * is gone, no account rows remain, and the session preferences are empty. Last, the sign-in form
 * shows with an empty user name.
 */
package com.oracle.content.mobile.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.content.mobile.android.application.SettingsActivity;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.download.DownloadService;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.upload.UploadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import oracle.webcenter.content.android.LibraryActivity;

public class SignOutTest extends AppTest {
    @Test
    public void signOutWipesTheDeviceAndTheNextStartAsksToSignIn() throws Exception {
        LibraryActivity library = signedIn();
        Application app = RuntimeEnvironment.getApplication();
        // The id is read before sign-out so the test can check afterwards that this exact account
        // row was deleted.
        String accountId = ServerAccountManager.getLastAccessedAccountId();
        File download = OfflineFileUtil.createOfflineFilePath(app, "plan.txt"); // as a download leaves it
        AppDriver.navigate(library, R.id.navigation_settings);
        SettingsActivity settings = AppDriver.follow(library, SettingsActivity.class);
        AppDriver.tap(settings, android.R.id.list, settings.getString(R.string.pref_logout_title));
        // Tapping the preference only opens a confirmation; its OK button starts the sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick(); // "Sign Out"
        SignoutActivity signout = AppDriver.follow(settings, SignoutActivity.class);
        Activity login = AppDriver.follow(signout, LoginActivity.class);

        boolean downloadsCancelled = false, uploadsCancelled = false;
        // Every startService intent is recorded on the application. The loop accepts the two
        // cancels in any order and ignores other services.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            String service = started.getComponent().getClassName();
            downloadsCancelled |= service.equals(DownloadService.class.getName()) && DownloadService.ACTION_CANCEL_ALL.equals(started.getAction());
            // Any upload intent that carries a cancel id counts, whatever id it holds.
            uploadsCancelled |= service.equals(UploadService.class.getName()) && started.hasExtra(UploadService.INTENT_EXTRA_UPLOAD_CANCEL_ID);
        }
        assertTrue("downloads and uploads stopped", downloadsCancelled && uploadsCancelled);
        assertFalse(download.exists());
        // Both checks are needed: getAccounts shows that no rows are left, and query shows that
        // the signed-in account itself is gone.
        assertEquals(0, AccountDAO.getAccounts().size());
        assertNull(AccountDAO.query(accountId));
        assertTrue(PreferenceKeys.getSessionPreferences(app).getAll().isEmpty());
        AppDriver.waitFor("the sign-in form", () -> AppDriver.shown(login, R.id.account_settings_server_edittext));
        // The user name field is empty, so nothing from the removed account is filled in.
        assertEquals("", AppDriver.text(AppDriver.find(login, R.id.account_settings_username_edittext)));
    }
}
