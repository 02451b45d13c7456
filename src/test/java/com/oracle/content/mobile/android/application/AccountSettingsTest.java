/*
 * Signs in, adds a second account so the first is no longer current, then renames and deletes the
 * first account from its settings screen. Each change is checked both on screen and through
 * AccountDAO by the activity's accountId. It ends by checking that the current account's settings
 * hide the delete action.
 */
package com.oracle.content.mobile.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.database.account.AccountDAO;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import oracle.webcenter.content.android.LibraryActivity;

public class AccountSettingsTest extends AppTest {
    @Test
    public void renameAndDeleteAnAccount() {
        LibraryActivity library = signedIn();
        AppDriver.navigate(library, R.id.navigation_settings);
        SettingsActivity settings = AppDriver.follow(library, SettingsActivity.class);
        AppDriver.tap(settings, android.R.id.list, settings.getString(R.string.settings_add_account));
        // addSecondAccount fills the add-account form and follows to the new account's library,
        // which becomes the current account.
        LibraryActivity second = addSecondAccount(AppDriver.follow(settings, AddAccountActivity.class));
        AppDriver.navigate(second, R.id.navigation_settings);
        SettingsActivity accounts = AppDriver.follow(second, SettingsActivity.class);

        AppDriver.tap(accounts, android.R.id.list, "Content"); // jdoe's account, no longer the current one
        AccountSettingsActivity jdoe = AppDriver.follow(accounts, AccountSettingsActivity.class);
        AppDriver.tap(jdoe, android.R.id.list, jdoe.getString(R.string.pref_account_name_title));
        // The name row opens an AlertDialog with a text field; ShadowDialog hands back the most
        // recent dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the new name on screen", () -> AppDriver.screen(jdoe).contains("  Account Name | Work"));
        // The stored name is polled as well, looked up by the account's id.
        AppDriver.waitFor("the new name in the database", () -> "Work".equals(AccountDAO.query(jdoe.accountId).getName()));

        jdoe.onOptionsItemSelected(new RoboMenuItem(R.id.athena_id_action_delete));
        // The delete confirmation is the latest dialog, and its OK button is found by id.
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.waitFor("the account screen to close", jdoe::isFinishing);
        // Once the screen has finished, no record remains for that id.
        assertNull(AccountDAO.query(jdoe.accountId));
        // Only the first three rows are checked: the header, the one remaining account and the add
        // entry.
        assertEquals("[Accounts, Second | " + url() + ", Add Account | Sign in to another server]",
                AppDriver.rows(accounts, android.R.id.list).subList(0, 3).toString());

        AppDriver.tap(accounts, android.R.id.list, "Second"); // the current account can't be deleted
        AccountSettingsActivity current = AppDriver.follow(accounts, AccountSettingsActivity.class);
        // The options menu is read through the shadow: the delete item exists but is hidden.
        assertFalse(shadowOf(current).getOptionsMenu().findItem(R.id.athena_id_action_delete).isVisible());
    }
}
