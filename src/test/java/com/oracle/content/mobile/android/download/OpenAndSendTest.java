/*
 * Opens a text file's preview, then picks Open In and Send, each of which starts a chooser;
 * handedOver unwraps the intent inside it and read pulls its content URI through the content
 * resolver. Both URIs must serve the same text as GET_FILE returns for the file's revision,
 * fetched directly with hda. The viewer and sender apps are registered first, so both actions have
 * somewhere to go.
 */
package com.oracle.content.mobile.android.download;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.preview.PreviewActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

public class OpenAndSendTest extends AppTest {

    /**
     * Open in and Send from a file's preview hand another app (a viewer, a sender on the device)
     * a content URI of the app's temporary copy, which reads back the server's bytes.
     */
    @Test
    public void openAndSendHandTheServersBytesToAnotherApp() throws Exception {
        Activity library = signedIn();
        AppDriver.installApp("com.example.viewer", Intent.ACTION_VIEW);
        AppDriver.installApp("com.example.mail", Intent.ACTION_SEND);
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        AppDriver.open(projects, "proposal.txt");
        PreviewActivity preview = AppDriver.follow(projects, PreviewActivity.class);
        AppDriver.waitFor("the file's details", () -> preview.getFile() != null);
        // The expected text is fetched straight from the server by revision id, without going
        // through the app.
        String expected = hda("IdcService=GET_FILE&dID=" + preview.getFile().getRevisionId());

        Intent view = handedOver(preview, R.id.athena_id_action_open);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The authority names the app's downloads provider, and the first path segment marks a
        // temporary copy.
        assertEquals("com.oracle.webcenter.content.android.downloads", view.getData().getAuthority());
        assertEquals(OfflineFilesContentProvider.TEMP_URI_PATH_SEGMENT, view.getData().getPathSegments().get(0));
        assertEquals(expected, read(view.getData()));

        Intent send = handedOver(preview, R.id.athena_id_action_send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Send carries the URI in EXTRA_STREAM rather than in the intent's data.
        assertEquals(expected, read((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** Picks the menu item; returns the intent the app offers to other apps (in a chooser). */
    private static Intent handedOver(PreviewActivity preview, int menuId) {
        preview.onOptionsItemSelected(new RoboMenuItem(menuId));
        // Started services are delivered before waiting, in the same way as for a download.
        AppDriver.deliverStartedServices();
        // A one-element array lets the lambda keep the intent it finds; getNextStartedActivity
        // removes each intent it returns, so the found one must be kept.
        Intent[] chooser = new Intent[1];
        AppDriver.waitFor("the chooser", () -> (chooser[0] = Shadows.shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String read(Uri uri) throws Exception {
        // Decoded as UTF-8, the same way hda decodes the server's answer, so the two strings
        // compare equal.
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
