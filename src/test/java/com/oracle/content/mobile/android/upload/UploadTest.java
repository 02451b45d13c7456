/*
 * Uploads a file twice under the same name from a folder screen, using the device picker. upload()
 * clears notifications and taps the add button twice to reach upload. It answers the picker intent
 * with a DeviceFiles Uri, confirms the name dialog, and waits for the first notification whose
 * title does not start with Uploading. The test then reads the uploaded File from that
 * notification's intent and checks through hda that GET_FILE for its revision returns the uploaded
 * text. It also refreshes the folder, where the second upload is listed as v2.
 */
package com.oracle.content.mobile.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.application.IIntentCode;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;

import java.nio.charset.StandardCharsets;

import oracle.webcenter.sync.data.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.device.DeviceFiles;

public class UploadTest extends AppTest {

    /**
     * The folder's upload button, a file picked on the device, its name confirmed: the file is
     * checked in, its notification leads to its details and it is listed when the folder is
     * browsed again. The same name uploaded again becomes its second revision.
     */
    @Test
    public void uploadFromTheDeviceThenANewRevision() throws Exception {
        Activity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        DeviceFiles device = Robolectric.buildContentProvider(DeviceFiles.class).create(DeviceFiles.AUTHORITY).get();

        Notification done = upload(projects, device.add("notes.txt", "first notes".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Uploaded: notes.txt", done.extras.getString(Notification.EXTRA_TITLE));
        Intent details = Shadows.shadowOf(done.contentIntent).getSavedIntent();
        // The notification's tap target is the details screen, not the folder.
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        // GET_FILE with the notification's revision id must return the first upload's text. This
        // ties the notification to the file actually stored.
        assertEquals("first notes", hda("IdcService=GET_FILE&dID=" + uploaded(done).getRevisionId()));
        AppDriver.refresh(projects);
        assertTrue(AppDriver.names(projects).toString(), AppDriver.names(projects).contains("notes.txt"));

        // Same name, new content: the server must keep this as a revision of notes.txt, not as a
        // separate file.
        done = upload(projects, device.add("notes.txt", "second notes".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Uploaded: notes.txt", done.extras.getString(Notification.EXTRA_TITLE));
        AppDriver.refresh(projects);
        // The second upload shows in the listing with a v2 suffix, not as a second notes.txt row.
        assertTrue(AppDriver.names(projects).toString(), AppDriver.names(projects).contains("notes.txt v2"));
        assertEquals("second notes", hda("IdcService=GET_FILE&dID=" + uploaded(done).getRevisionId()));
    }

    /** Taps the upload button, picks the file, confirms its name; returns the upload's result notification. */
    private static Notification upload(FolderChildrenActivity folder, Uri picked) {
        NotificationManager notifications = (NotificationManager) folder.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means any notification found later belongs to this upload and not to the
        // previous one.
        notifications.cancelAll();
        AppDriver.click(folder, R.id.athena_id_action_add); // opens the buttons
        AppDriver.click(folder, R.id.athena_id_action_add); // upload
        Intent picker = Shadows.shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Hands the picked Uri back as the picker's result, the same way a device chooser would.
        Shadows.shadowOf(folder).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        AppDriver.waitFor("the upload dialog", () -> folder.getSupportFragmentManager().findFragmentByTag("file_upload_dialog") != null);
        FileNameSelectDialog dialog = (FileNameSelectDialog) folder.getSupportFragmentManager().findFragmentByTag("file_upload_dialog");
        TextView name = (TextView) dialog.getView().findViewById(R.id.upload_rename_file_dialog_baseFileName);
        // Confirming before the base name shows could submit an empty or stale name, so the test
        // waits for notes.
        AppDriver.waitFor("the file's name", () -> "notes".contentEquals(name.getText()));
        dialog.getView().findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.deliverStartedServices();

        Notification[] result = new Notification[1];
        // Progress notifications titled Uploading are skipped. The first other notification is the
        // result, success or failure, and the title assertions then tell which it was.
        AppDriver.waitFor("the upload's result", () -> (result[0] = Shadows.shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> !n.extras.getString(Notification.EXTRA_TITLE).startsWith("Uploading")).findFirst().orElse(null)) != null);
        return result[0];
    }

    /** The file whose details the notification opens. */
    private static File uploaded(Notification done) {
        // The content intent carries the uploaded File as a serializable extra. Its revision id
        // drives the GET_FILE checks.
        return (File) Shadows.shadowOf(done.contentIntent).getSavedIntent().getSerializableExtra(IIntentCode.EXTRA_CONTENT_ITEM);
    }
}
