/*
 * Reads a folder's details from the library list and renames it there, checking the details screen
 * and then the list. The summary, security and metadata tabs are each awaited as text of the whole
 * window through shows. Back on Summary, the test changes the name and description in the edit
 * dialog and expects the subtitle and summary to update. It then refreshes the library to confirm
 * the new name and description came back from the server.
 */
package com.oracle.content.mobile.android.item;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** A folder's details (summary, security, metadata) from its row's info button, and renaming it there. */
public class FolderDetailsTest extends AppTest {
    @Test
    public void folderDetailsAndRename() {
        LibraryActivity library = signedIn();
        ItemDetailsActivity details = AppDriver.details(library, "Projects");
        // 2 files and 1 folders match what the Projects tests list: proposal.txt, readme.txt and
        // Plans.
        AppDriver.waitFor("the summary", () -> shows(details, "Contains | 2 files, 1 folders | Owner | You | Description | Shared project documents"));
        AppDriver.tab(details, "Security");
        AppDriver.waitFor("the security", () -> shows(details, "Security Group | Public"));
        AppDriver.tab(details, "Metadata");
        // The folder has no values in these fields, so each shows Not set.
        AppDriver.waitFor("the metadata form", () -> shows(details, "Title | Not set | Type | Not set | Comments | Not set"));

        AppDriver.tab(details, "Summary");
        AppDriver.click(details, R.id.athena_id_action_rename);
        Dialog edit = AppDriver.dialog();
        ((TextView) edit.findViewById(R.id.athena_edit_folder_name)).setText("Projects 2024");
        ((TextView) edit.findViewById(R.id.athena_edit_folder_description)).setText("This year's projects");
        edit.findViewById(R.id.oracle_button_ok).performClick();
        // Both the subtitle and the summary must update before the details screen counts as
        // showing the edit.
        AppDriver.waitFor("the new name", () -> "Projects 2024".contentEquals(details.getSupportActionBar().getSubtitle())
                && shows(details, "Description | This year's projects"));

        AppDriver.refresh(library);
        String screen = AppDriver.screen(library).toString();
        // The library row shows the name, then the description; passing screen as the message
        // shows what was there on failure.
        assertTrue(screen, screen.contains("Projects 2024 | This year's projects"));
    }

    private static boolean shows(ItemDetailsActivity details, String text) {
        return AppDriver.text(details.getWindow().getDecorView()).contains(text);
    }
}
