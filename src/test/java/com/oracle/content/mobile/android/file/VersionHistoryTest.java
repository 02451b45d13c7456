/*
 * Exercises a file's Revisions tab: listing, making an older revision current, and deleting one.
 * labels turns the shown rows into one comma-joined string that the waits compare. act finds a row
 * by its label, opens its actions popup, fires the chosen item through Robolectric's popup shadow
 * and confirms the dialog. After each action hda checks the server: the new current revision and
 * the deleted one's status.
 */
package com.oracle.content.mobile.android.file;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

/** The revisions tab: list the revisions, make an older one current, delete one. */
public class VersionHistoryTest extends AppTest {
    @Test
    public void listMakeCurrentAndDelete() throws Exception {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        ItemDetailsActivity details = AppDriver.details(projects, "readme.txt");
        AppDriver.tab(details, "Revisions");
        ListView revisions = (ListView) AppDriver.find(details, android.R.id.list);
        // Newest first: the list is expected in descending revision order.
        AppDriver.waitFor("revisions 2 and 1", () -> labels(revisions).equals("Revision 2, Revision 1"));

        act(revisions, "Revision 1", R.id.action_make_current_version);
        // Making revision 1 current adds a new top revision 3 instead of reordering, so three rows
        // follow.
        AppDriver.waitFor("revision 3", () -> labels(revisions).equals("Revision 3, Revision 2, Revision 1"));
        String doc = hda("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000001");
        // The new revision carries revision 1's comments, First draft, not the Adds the schedule
        // of revision 2.
        assertTrue(doc, doc.contains("\ndRevLabel=3\n") && doc.contains("\nxComments=First draft\n"));

        act(revisions, "Revision 2", R.id.action_delete_version);
        AppDriver.waitFor("revision 2 gone", () -> labels(revisions).equals("Revision 3, Revision 1"));
        // Queried by dID rather than by name, because the name now resolves to revision 3.
        assertTrue(hda("IdcService=DOC_INFO&dID=2").contains("\nStatusCode=-16\n"));
    }

    /** Taps the row's actions button, the menu item, and OK in the confirmation. */
    private static void act(ListView revisions, String label, int action) {
        // Only laid-out child views are searched, so the row must be on screen; every row whose
        // text starts with the label gets its button clicked.
        for (int i = 0; i < revisions.getChildCount(); i++) {
            View row = revisions.getChildAt(i);
            // The trailing separator keeps Revision 1 from matching Revision 10 and the like.
            if (AppDriver.text(row).startsWith(label + " | ")) {
                row.findViewById(R.id.vh_actions_button).performClick();
            }
        }
        // Reads the most recently shown popup, which is the one the row click just opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The action must be offered for this revision before it is triggered.
        assertTrue(menu.getMenu().findItem(action).isVisible());
        // The item goes straight to the popup's click listener, as a tap on it would.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(action));
        // Each action asks for confirmation; OK in the newest dialog completes it.
        AppDriver.dialog().findViewById(R.id.oracle_button_ok).performClick();
    }

    /**
     * Keeps the first bar-separated part of each shown row, giving for example Revision 2,
     * Revision 1.
     */
    private static String labels(ListView revisions) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < revisions.getChildCount(); i++) {
            // split takes a regex, so the bar is escaped; the comma goes in only once a label is
            // already present.
            labels.append(labels.length() > 0 ? ", " : "").append(AppDriver.text(revisions.getChildAt(i)).split(" \\| ")[0]);
        }
        return labels.toString();
    }
}
