/*
 * Downloads two files from the Projects folder through the list's multi-select action mode and
 * waits for both completion notifications. It then uses the downloads screen to open one file,
 * send the other, delete one and delete all. Open and send are checked by reading the content URI
 * from the started intent and comparing it with the server's GET_FILE body. The downloads list
 * starts with a summary row: files drops it, and it is the only row left once everything is
 * deleted.
 */
package oracle.webcenter.content.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.widget.ListView;

import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.webcenter.content.android.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Files downloaded for offline through the list's action mode; the downloads screen opens, sends and deletes them. */
public class DownloadsTest extends AppTest {
    @Test
    public void downloadsOpenSendDeleteAndDeleteAll() throws Exception {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        // The long press starts the action mode with readme.txt selected. The loop then adds
        // proposal.txt by clicking the row whose adapter view text contains that name.
        ActionMode mode = AppDriver.longPress(projects, "readme.txt v2");
        ListView list = (ListView) AppDriver.find(projects, android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (AppDriver.text(list.getAdapter().getView(i, null, list)).contains("proposal.txt")) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        // The download starts once OK is pressed in the confirm dialog, and it runs in the started
        // service that deliverStartedServices executes.
        mode.getMenu().performIdentifierAction(R.id.athena_id_action_download, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.deliverStartedServices();
        NotificationManager notifications = (NotificationManager) projects.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications whose text is "Download complete."; the wait ends when there
        // are exactly two, one per file.
        AppDriver.waitFor("two downloads", () -> Shadows.shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Download complete.".equals(String.valueOf(Shadows.shadowOf(n).getContentText()))).count() == 2);

        AppDriver.navigate(projects, R.id.navigation_downloads);
        DownloadsActivity downloads = AppDriver.follow(projects, DownloadsActivity.class);
        AppDriver.waitFor("the downloads", () -> files(downloads).equals(Set.of("readme.txt v2", "proposal.txt")));

        AppDriver.longPress(downloads, "readme.txt v2").getMenu().performIdentifierAction(R.id.athena_id_action_open, 0);
        // The started intent carries the actual VIEW intent in EXTRA_INTENT. Its data URI is then
        // read back through the content resolver.
        Intent open = Shadows.shadowOf(downloads).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(hda("IdcService=GET_FILE&dDocName=DOC000001"), read(downloads, open.getData()));

        AppDriver.longPress(downloads, "proposal.txt").getMenu().performIdentifierAction(R.id.athena_id_action_send, 0);
        Intent send = Shadows.shadowOf(downloads).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // SEND carries the file as its EXTRA_STREAM rather than as its data.
        assertEquals(hda("IdcService=GET_FILE&dDocName=DOC000004"), read(downloads, send.getParcelableExtra(Intent.EXTRA_STREAM)));

        AppDriver.longPress(downloads, "readme.txt v2").getMenu().performIdentifierAction(R.id.athena_id_action_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.waitFor("one download left", () -> files(downloads).equals(Set.of("proposal.txt")));

        // Delete all must be visible while a download is still listed.
        assertTrue(Shadows.shadowOf(downloads).getOptionsMenu().findItem(R.id.athena_id_action_delete_all).isVisible());
        Shadows.shadowOf(downloads).clickMenuItem(R.id.athena_id_action_delete_all);
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick();
        // With no downloads left, only the summary row remains, reading "0 files, 0 bytes".
        AppDriver.waitFor("no downloads", () -> AppDriver.names(downloads).equals(List.of("0 files, 0 bytes")));
    }

    /** The files listed, without the summary row above them. */
    private static Set<String> files(DownloadsActivity downloads) {
        List<String> names = AppDriver.names(downloads);
        // subList(1, size) skips the summary row, so the list needs at least that row; an empty
        // list makes subList throw. Set.copyOf ignores order and collapses repeated names.
        return Set.copyOf(names.subList(1, names.size()));
    }

    private static String read(Context context, Uri uri) throws Exception {
        // The downloaded file is read through the content resolver, exactly as the receiving app
        // of the open or send intent would read it.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
