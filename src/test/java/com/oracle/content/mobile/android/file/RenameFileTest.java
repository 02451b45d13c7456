/*
 * Renames a seeded file and sets its description through the rename dialog, then confirms both on
 * screen and on the server. The dialog's name field holds the base name without its extension. The
 * test waits for that field to load, replaces the name and description, confirms, and expects the
 * action bar subtitle to show the new name with .txt kept. It then reads the document record
 * through hda and checks the file name and comments fields.
 */
package com.oracle.content.mobile.android.file;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** Rename a file and change its description from its details. */
public class RenameFileTest extends AppTest {
    @Test
    public void renameAndDescribe() throws Exception {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        ItemDetailsActivity details = AppDriver.details(projects, "readme.txt");
        AppDriver.waitFor("the menu", () -> AppDriver.shown(details, R.id.athena_id_action_rename));
        AppDriver.click(details, R.id.athena_id_action_rename);
        Dialog rename = AppDriver.dialog();
        // Waits until the field holds readme, the name without .txt, before overwriting it, so the
        // typed name isn't replaced by the loaded one.
        AppDriver.waitFor("the name", () -> "readme".contentEquals(((TextView) rename.findViewById(R.id.upload_rename_file_dialog_baseFileName)).getText()));
        ((TextView) rename.findViewById(R.id.upload_rename_file_dialog_baseFileName)).setText("read-me-first");
        ((TextView) rename.findViewById(R.id.upload_rename_file_dialog_description)).setText("Start here");
        rename.findViewById(R.id.oracle_button_ok).performClick();
        // The extension never appears in the dialog but comes back in the subtitle: read-me-first
        // plus .txt.
        AppDriver.waitFor("the new name", () -> "read-me-first.txt".contentEquals(details.getSupportActionBar().getSubtitle()));

        String doc = hda("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000001");
        // Passing doc as the message prints the whole record if either line is missing.
        assertTrue(doc, doc.contains("\nfFileName=read-me-first.txt\n") && doc.contains("\nxComments=Start here\n"));
    }
}
