package com.oracle.content.mobile.android.item;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Share link from the details of a folder and of a file: a SEND of the server's link to it. */
public class ShareLinkTest extends AppTest {
    @Test
    public void shareLinksOfAFolderAndAFile() {
        LibraryActivity library = signedIn();
        assertEquals(url() + "?IdcService=FLD_BROWSE&item=fFolderGUID:A1000000000000000000000000000001",
                sharedLink(AppDriver.details(library, "Projects")));
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        assertEquals(url() + "?IdcService=DOC_INFO_BY_NAME&dDocName=DOC000001", sharedLink(AppDriver.details(projects, "readme.txt")));
    }

    /** Taps Share Link and returns the link in the SEND intent offered in the chooser. */
    private static String sharedLink(Activity details) {
        AppDriver.waitFor("share link", () -> AppDriver.shown(details, R.id.share_menu_action_share_link));
        AppDriver.click(details, R.id.share_menu_action_share_link);
        Intent chooser = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
