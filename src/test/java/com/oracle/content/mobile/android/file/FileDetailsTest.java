/*
 * Checks that a seeded file's details screen shows the expected values on three of its tabs. It
 * opens readme.txt from Projects, waits for the summary rows, then switches to Metadata and
 * Security and waits for each tab's text. shows collects the whole window's text on every call, so
 * each check is a substring match over the full screen.
 */
package com.oracle.content.mobile.android.file;

import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** A file's details from its row's info button: the summary, the metadata form and the security tab. */
public class FileDetailsTest extends AppTest {
    @Test
    public void summaryMetadataAndSecurity() {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        ItemDetailsActivity details = AppDriver.details(projects, "readme.txt");
        // All three groups must appear in one pass. Each is a run of label and value texts in
        // screen order, so a missing or reordered field fails the wait.
        AppDriver.waitFor("the summary", () -> shows(details, "Title | Projects readme | Author | You")
                && shows(details, "Revision | 2 | Revision Number | 2 | Status | Released | Comments | Adds the schedule")
                && shows(details, "Format | text/plain | Size | 128 bytes"));
        AppDriver.tab(details, "Metadata");
        AppDriver.waitFor("the metadata form", () -> shows(details, "Title | Projects readme | Type | Document | Comments | Adds the schedule | Author | jdoe"));
        AppDriver.tab(details, "Security");
        AppDriver.waitFor("the security", () -> shows(details, "Security Group | Public"));
    }

    /**
     * Rereads the decor view on every call, so a waitFor lambda sees tab changes as they land.
     */
    private static boolean shows(ItemDetailsActivity details, String text) {
        return AppDriver.text(details.getWindow().getDecorView()).contains(text);
    }
}
