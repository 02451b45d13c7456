/*
 * Downloads an image for offline use from its preview and checks the stored record, the stored
 * copy and the thumbnail, then opens the file from the Downloads screen. The server's seed file
 * gives the reference bytes: the stored copy must differ from them, while the content URI handed
 * to a viewer must return them unchanged. Each asynchronous step is waited on before the next
 * reads its result.
 */
package com.oracle.content.mobile.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.preview.PreviewActivity;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import oracle.webcenter.content.android.offline.DownloadsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

public class DownloadTest extends AppTest {

    /**
     * Download from the image's preview keeps an encrypted copy and a thumbnail, recorded as an
     * offline file; the Downloads screen lists it and opens it in a viewer with the server's bytes.
     */
    @Test
    public void downloadForOfflineThenOpenFromDownloads() throws Exception {
        // The reference bytes are read straight from the server's seed file.
        byte[] logo = Files.readAllBytes(Path.of("stubs/data/files/logo.png"));
        Activity library = signedIn();
        FolderChildrenActivity marketing = AppDriver.folder(library, "Marketing");
        AppDriver.open(marketing, "logo.png");
        PreviewActivity preview = AppDriver.follow(marketing, PreviewActivity.class);
        AppDriver.waitFor("the file's details", () -> preview.getFile() != null);

        preview.onOptionsItemSelected(new RoboMenuItem(R.id.athena_id_action_download));
        AppDriver.dialog().findViewById(R.id.oracle_button_ok).performClick(); // "Download logo.png?"
        // Started services are delivered explicitly before the test waits for the download's
        // result.
        AppDriver.deliverStartedServices();
        NotificationManager notifications = (NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download is recognised by the notification whose ticker text is
        // "Downloaded: logo.png".
        AppDriver.waitFor("the download's result", () -> Shadows.shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Downloaded: logo.png".contentEquals(n.tickerText)));

        // The offline record is found by the file's resolved resource id and must carry the same
        // revision.
        OfflineFile offline = OfflineFilesDAO.get(preview.getFile().getResolvedResourceId());
        assertEquals(preview.getFile().getRevisionId(), offline.getRevisionId());
        byte[] stored = Files.readAllBytes(Path.of(offline.getPath()));
        // The stored bytes must differ from the original and must not contain "PNG" when read as
        // ISO-8859-1, which maps each byte to one character, so a plain copy of the image fails.
        assertFalse("stored encrypted", Arrays.equals(logo, stored) || new String(stored, "ISO-8859-1").contains("PNG"));
        // The thumbnail URI's path must name a non-empty file; the URI itself is the failure
        // message.
        assertTrue(offline.getThumbnailUri(), new java.io.File(Uri.parse(offline.getThumbnailUri()).getPath()).length() > 0);

        // A viewer handling ACTION_VIEW is registered, so opening the download has an app to go
        // to.
        AppDriver.installApp("com.example.viewer", Intent.ACTION_VIEW);
        AppDriver.navigate(library, R.id.navigation_downloads);
        DownloadsActivity downloads = AppDriver.follow(library, DownloadsActivity.class);
        ListView list = (ListView) AppDriver.find(downloads, android.R.id.list);
        AppDriver.waitFor("logo.png listed", () -> AppDriver.text(list).contains("logo.png"));
        // Clicks the first item after the list's headers, passing its position and id as a real
        // tap would.
        list.performItemClick(null, list.getHeaderViewsCount(), list.getItemIdAtPosition(list.getHeaderViewsCount()));
        Intent chooser = Shadows.shadowOf(downloads).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer's content URI must serve the server's original bytes, not the encrypted ones
        // stored on disk.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(logo, in.readAllBytes());
        }
    }
}
