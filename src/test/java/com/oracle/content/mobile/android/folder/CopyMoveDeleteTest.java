/*
 * Copies, moves and deletes items from a folder's long-press action mode, then checks each
 * affected folder after fresh loads. Copy and move each open the folder picker. pick walks a path
 * of names from the top level down and presses OK, and row finds each name by rendering the
 * adapter's views. The copy goes to Marketing and the move to Projects then Plans. The delete
 * needs its confirmation dialog, and the folders are then refreshed or reopened to read the
 * server's state.
 */
package com.oracle.content.mobile.android.folder;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Copy, move and delete from a folder list's action mode; the destination from the folder picker. */
public class CopyMoveDeleteTest extends AppTest {
    @Test
    public void copyMoveAndDeleteFromTheActionMode() {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        // Names in list order, folders before files; the readme row reads readme.txt v2 in this
        // listing.
        AppDriver.waitFor("Projects", () -> AppDriver.names(projects).equals(List.of("Plans", "proposal.txt", "readme.txt v2")));

        // performIdentifierAction runs the action mode's item as a tap would, which opens the
        // folder picker for the destination.
        AppDriver.longPress(projects, "readme.txt v2").getMenu().performIdentifierAction(R.id.athena_id_action_copy, 0);
        pick(projects, "Marketing");
        AppDriver.longPress(projects, "readme.txt v2").getMenu().performIdentifierAction(R.id.athena_id_action_move, 0);
        // Plans sits under Projects, so the path names both levels, each entered by clicking its
        // row.
        pick(projects, "Projects", "Plans");
        // The move takes the file out of this list; the copy earlier left it in place.
        AppDriver.waitFor("the move", () -> AppDriver.names(projects).equals(List.of("Plans", "proposal.txt")));
        // a document in a workflow goes by its revision (DELETE_DOC), others by folder item (FLD_DELETE)
        AppDriver.longPress(projects, "proposal.txt").getMenu().performIdentifierAction(R.id.athena_id_action_delete, 0);
        // The delete waits for OK in the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.waitFor("the delete", () -> AppDriver.names(projects).equals(List.of("Plans")));

        // Refreshing reloads from the server, so the assert checks that the move and delete stuck,
        // not only the local list.
        AppDriver.refresh(projects);
        assertEquals(List.of("Plans"), AppDriver.names(projects));
        FolderChildrenActivity plans = AppDriver.folder(projects, "Plans");
        // The moved file arrives in Plans still showing v2, after budget.csv.
        AppDriver.waitFor("Plans", () -> AppDriver.names(plans).equals(List.of("budget.csv", "readme.txt v2")));
        FolderChildrenActivity marketing = AppDriver.folder(library, "Marketing");
        // The copy in Marketing shows as plain readme.txt, without the v2.
        AppDriver.waitFor("Marketing", () -> AppDriver.names(marketing).equals(List.of("Swatches", "logo.png", "readme.txt")));
    }

    /** Browses the folder picker down the path from the libraries and taps its OK button. */
    private static void pick(FragmentActivity activity, String... path) {
        // The picker is a dialog fragment found by its tag; it can be added after the action
        // returns, so it is awaited.
        AppDriver.waitFor("the folder picker", () -> activity.getSupportFragmentManager().findFragmentByTag(FolderPickerDialog.getDialogTag()) != null);
        FolderPickerDialog picker = (FolderPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(FolderPickerDialog.getDialogTag());
        ListView list = picker.getListView();
        for (String folder : path) {
            // Each level loads on its own, so the name is awaited, and row is computed again after
            // the wait for the click.
            AppDriver.waitFor(folder + " in the picker", () -> row(list, folder) >= 0);
            // A null view still passes the position to the list's item click listener.
            list.performItemClick(null, row(list, folder), 0);
        }
        // Waits until OK is enabled before pressing it.
        AppDriver.waitFor("the picker's OK", () -> picker.getDialog().findViewById(R.id.oracle_button_ok).isEnabled());
        picker.getDialog().findViewById(R.id.oracle_button_ok).performClick();
    }

    /**
     * Renders every adapter position afresh with no reused view, so rows off screen count too; the
     * text must equal the name exactly. Returns -1 when the name is absent, which the wait in pick
     * reads as not yet.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (AppDriver.text(list.getAdapter().getView(i, null, list)).equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
