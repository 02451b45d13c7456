/*
 * Drives the app through a check-out and its cancel on one seeded document, checking both the
 * details menu and the server's record. After each tap it waits for the menu to swap between the
 * check-out and cancel actions. It then reads the document through hda to see the checked-out user
 * set, then emptied. Finally it adds a second account from the navigation drawer and checks the
 * details screen names who holds the check-out.
 */
package com.oracle.content.mobile.android.file;

import static org.junit.Assert.assertTrue;

import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.application.AddAccountActivity;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** Check a file out from its details menu, then cancel the check-out. */
public class CheckOutTest extends AppTest {
    @Test
    public void checkOutAndCancel() throws Exception {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        ItemDetailsActivity details = AppDriver.details(projects, "readme.txt");
        // Waits for the check-out action to be shown, so the click lands on an action that is on
        // screen.
        AppDriver.waitFor("check out", () -> AppDriver.shown(details, R.id.athena_id_action_checkout));
        AppDriver.click(details, R.id.athena_id_action_checkout);
        // Both halves must hold: cancel shown and check-out gone. That proves the menu was rebuilt
        // for the new state, not just extended.
        AppDriver.waitFor("cancel check-out", () -> AppDriver.shown(details, R.id.athena_id_action_cancel_checkout)
                && !AppDriver.shown(details, R.id.athena_id_action_checkout));
        // The newlines on both sides pin one whole key=value line, so a user name that merely
        // starts the same would not match.
        assertTrue(hda("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000001").contains("\ndCheckoutUser=jdoe\n"));

        AppDriver.click(details, R.id.athena_id_action_cancel_checkout);
        AppDriver.waitFor("check out again", () -> AppDriver.shown(details, R.id.athena_id_action_checkout)
                && !AppDriver.shown(details, R.id.athena_id_action_cancel_checkout));
        // An empty value between the equals sign and the newline means no one holds the check-out
        // any more.
        assertTrue(hda("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000001").contains("\ndCheckoutUser=\n"));

        // With a second account added (and current), jdoe's file is still checked out by jdoe.
        AppDriver.tap(library, R.id.slideout_menu_list, "Jane Doe");
        AppDriver.tap(library, R.id.slideout_menu_list, library.getString(R.string.navigation_drawer_add_account));
        addSecondAccount(AppDriver.follow(library, AddAccountActivity.class));
        // Tapping check-out on the same details screen after the account switch should show the
        // holder's name, not take the file.
        AppDriver.click(details, R.id.athena_id_action_checkout);
        // The label and value are matched as neighbouring texts on the screen, joined by a bar.
        AppDriver.waitFor("checked out by Jane Doe", () -> AppDriver.text(details.getWindow().getDecorView()).contains("Checked Out By | Jane Doe"));
    }
}
