/*
 * Creates a folder through the add button's create-folder action, checking the dialog's refusal of
 * an empty name and the folder's presence after reopening. open returns a folder activity only
 * once its list is non-empty, so callers see loaded rows. The test presses OK with no name,
 * expecting an error on the field and the dialog still showing. It then types a name and confirms.
 * Finally it finishes the activity, reopens Projects from the libraries and refreshes to read the
 * server's listing.
 */
package com.oracle.content.mobile.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** Create a folder from the floating action button; the dialog refuses an empty name. */
public class CreateFolderTest extends AppTest {
    @Test
    public void createFolderFromTheFab() {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = open(library, "Projects");
        // Two clicks: the add action, then its create-folder item.
        AppDriver.click(projects, R.id.athena_id_action_add);
        AppDriver.click(projects, R.id.athena_id_action_create_folder);
        AppDriver.waitFor("the new-folder dialog", () -> projects.getSupportFragmentManager().findFragmentByTag("new_folder_dialog_fragment") != null);
        // The dialog is reached through its fragment, found by the same tag the wait above used.
        Dialog dialog = ((CreateFolderDialogFragment) projects.getSupportFragmentManager().findFragmentByTag("new_folder_dialog_fragment")).getDialog();
        TextView name = dialog.findViewById(R.id.athena_edit_folder_name);

        dialog.findViewById(R.id.oracle_button_ok).performClick();
        // String.valueOf turns a null error into the text null, so a missing error fails as a
        // readable mismatch.
        assertEquals("Enter a folder name.", String.valueOf(name.getError()));
        // An empty name must not dismiss the dialog.
        assertTrue(dialog.isShowing());

        name.setText("Reports");
        dialog.findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.waitFor("Reports", () -> AppDriver.names(projects).contains("Reports"));

        // browsed again, from the libraries and fetched anew
        projects.finish();
        FolderChildrenActivity again = open(library, "Projects");
        AppDriver.refresh(again);
        // Reports sorts among the folders, ahead of the files.
        assertEquals(List.of("Plans", "Reports", "proposal.txt", "readme.txt v2"), AppDriver.names(again));
    }

    private static FolderChildrenActivity open(Activity from, String folder) {
        FolderChildrenActivity opened = AppDriver.folder(from, folder);
        // A non-empty list marks the load as done; an empty folder would never satisfy this wait.
        AppDriver.waitFor(folder, () -> !AppDriver.names(opened).isEmpty());
        return opened;
    }
}
