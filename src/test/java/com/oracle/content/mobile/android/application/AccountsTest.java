/*
 * Changes the signed-in user's password on the server by restarting it on the same port with
 * edited seed data, then walks the app through the unauthorized error, the password update, a
 * refused duplicate account, a second account and switching between accounts. Keeping the port
 * keeps url(), which the account was created with, pointing at the new server. Every switch passes
 * through a LoginActivity before the chosen account's library opens.
 */
package com.oracle.content.mobile.android.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.LoginActivity;
import com.oracle.content.mobile.android.session.ServerAccountManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import oracle.webcenter.content.android.LibraryActivity;

import standin.server.ContentServer;

public class AccountsTest extends AppTest {
    @Test
    public void updateAChangedPasswordThenAddASecondAccountAndSwitchBetweenThem() throws Exception {
        LibraryActivity library = signedIn();
        Path data = Files.createTempDirectory("data"); // the seed data with jdoe's password changed
        // The whole seed directory is copied, so the files under stubs stay unchanged.
        FileUtils.copyDirectory(new File("stubs/data"), data.toFile());
        // Only settings.properties is rewritten; String.replace swaps every "welcome1" for
        // "changed1".
        Files.writeString(data.resolve("settings.properties"), Files.readString(Path.of("stubs/data/settings.properties")).replace("welcome1", "changed1"));
        // The port is read before stop, so the new server can take the same one.
        int port = server.getPort();
        server.stop();
        // The new server serves the copied data, where the old password no longer works.
        server = ContentServer.start(port, data);
        AppDriver.refresh(library);
        // Refreshing against the new server fails authentication, and the library shows the
        // unauthorized message in its boilerplate view.
        assertEquals(library.getString(R.string.error_unauthorized), AppDriver.text(AppDriver.find(library, R.id.boilerplate_text)));
        AppDriver.click(library, R.id.boilerplate_button); // "Update Password"
        LoginActivity login = AppDriver.follow(library, LoginActivity.class);
        AppDriver.leave(library); // under the sign-in
        AppDriver.waitFor("the sign-in form", () -> AppDriver.shown(login, R.id.account_settings_password_edittext));
        AppDriver.type(login, R.id.account_settings_password_edittext, "changed1");
        AppDriver.click(login, R.id.oracle_button_ok);
        AppDriver.click(login, R.id.oracle_button_ok); // again after the http warning
        AppDriver.waitFor("the sign-in", login::isFinishing);
        // After the sign-in closes, the library comes back to the front and its libraries are
        // waited for again.
        AppDriver.comeBack(library);
        AppDriver.waitFor("the libraries", () -> AppDriver.names(library).contains("Projects"));
        // The password update changed the existing account and did not add one.
        assertEquals(1, AccountDAO.getAccounts().size());

        AppDriver.tap(library, R.id.slideout_menu_list, "Jane Doe"); // the drawer's profile row lists the accounts
        AppDriver.tap(library, R.id.slideout_menu_list, library.getString(R.string.navigation_drawer_add_account));
        AddAccountActivity add = AppDriver.follow(library, AddAccountActivity.class);
        AppDriver.type(add, R.id.account_settings_account_name_edittext, "Second");
        AppDriver.type(add, R.id.account_settings_server_edittext, url());
        AppDriver.type(add, R.id.account_settings_username_edittext, "jdoe"); // the account there is
        AppDriver.type(add, R.id.account_settings_password_edittext, "changed1");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done)); // again after the http warning
        // The same server and user as an existing account is refused with the duplicate-account
        // error on the form.
        assertEquals(add.getString(R.string.login_error_input_duplicate_account), AppDriver.text(AppDriver.find(add, R.id.account_settings_error_textview)));
        AppDriver.type(add, R.id.account_settings_username_edittext, "asmith");
        AppDriver.type(add, R.id.account_settings_password_edittext, "welcome2");
        // With a different user, a single Done now follows to the new account's library.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        LibraryActivity second = AppDriver.follow(add, LibraryActivity.class);
        // The profile row joins the user's display name and the account name with " | ".
        assertEquals("Alex Smith | Second", profile(second));

        AppDriver.tap(second, R.id.slideout_menu_list, "Alex Smith");
        AppDriver.tap(second, R.id.slideout_menu_list, "Content"); // jdoe's account
        // Switching accounts goes through a LoginActivity, which then starts the chosen account's
        // library.
        LibraryActivity first = AppDriver.follow(AppDriver.follow(second, LoginActivity.class), LibraryActivity.class);
        assertEquals("Jane Doe | Content", profile(first));

        // The account selector, started as the password prompt starts it, switches too.
        AccountSelectorActivity selector = AppDriver.start(AccountSelectorActivity.class,
                AccountSelectorActivity.generateIntent(first, ServerAccountManager.getLastAccessedAccount().getId()));
        assertEquals(3, AppDriver.rows(selector, R.id.oracle_recyclerview_list).size()); // two accounts and "add"
        AdapterView<?> accounts = (AdapterView<?>) AppDriver.find(selector, R.id.oracle_recyclerview_list);
        // The first row's view is built from the adapter with getView(0, null, ...), and its title
        // must be the Content account.
        assertEquals("Content", AppDriver.text(accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.account_switcher_row_title)));
        AppDriver.tap(selector, R.id.oracle_recyclerview_list, "Second");
        // Picking Second switches back through LoginActivity to that account's library.
        assertEquals("Alex Smith | Second", profile(AppDriver.follow(AppDriver.follow(selector, LoginActivity.class), LibraryActivity.class)));
    }

    /** The drawer's profile row: the signed-in user's name and the account's name. */
    private static String profile(Activity library) {
        // Row 0 of the drawer list; an empty list makes get(0) throw.
        return AppDriver.rows(library, R.id.slideout_menu_list).get(0);
    }
}
