/*
 * Tests sharing a file into the app. Once signed in, the manifest alias behind the share target is
 * enabled and matches a text/plain ACTION_SEND. A file from the DeviceFiles provider is sent to
 * UploadDataActivity, and the test walks its folder picker to Projects, then Plans, before
 * uploading. The test waits for the Uploaded notification and then browses the folders to find the
 * new file. tapRow and rowOf find picker rows by their rendered text, so they wait for the
 * picker's list to load.
 */
package com.oracle.content.mobile.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.folder.FolderPickerDialog;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.device.DeviceFiles;

public class ShareUploadTest extends AppTest {
    /**
     * The alias's fully qualified name is used both for its enabled-state check and to match it
     * among the activities that resolve the share intent.
     */
    private static final String ALIAS = "com.oracle.content.mobile.android.upload.alias.UploadDataActivity";

    /**
     * Signing in enables the share target; a file shared to it is uploaded to the folder picked
     * in its screen, and is listed there.
     */
    @Test
    public void sharedFileIsUploadedToThePickedFolder() throws Exception {
        Activity library = signedIn();
        PackageManager packages = library.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packages.getComponentEnabledSetting(new ComponentName(library, ALIAS)));
        // Creating the provider under its authority lets the Uri it returns be opened through the
        // content resolver by the upload screen.
        DeviceFiles device = Robolectric.buildContentProvider(DeviceFiles.class).create(DeviceFiles.AUTHORITY).get();
        Uri shared = device.add("minutes.txt", "shared minutes".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, shared);
        // The resolver match shows that a real share of text/plain reaches the alias; the next
        // step starts the screen with the same intent.
        assertTrue(packages.queryIntentActivities(send, 0).stream().anyMatch(r -> ALIAS.equals(r.activityInfo.name)));

        // The same send intent, now aimed at the activity class, carries the shared Uri as
        // EXTRA_STREAM.
        UploadDataActivity upload = AppDriver.start(UploadDataActivity.class, send.setClass(library, UploadDataActivity.class));
        TextView name = (TextView) AppDriver.find(upload, R.id.upload_rename_file_dialog_baseFileName);
        // The name field shows the base name without its extension: minutes.txt appears as
        // minutes.
        AppDriver.waitFor("the file's name", () -> "minutes".contentEquals(name.getText()));
        AppDriver.click(upload, R.id.upload_file_folder_name);
        FolderPickerDialog picker = (FolderPickerDialog) upload.getSupportFragmentManager().findFragmentByTag(FolderPickerDialog.getDialogTag());
        tapRow(picker, "Projects");
        tapRow(picker, "Plans");
        View ok = picker.getView().findViewById(R.id.oracle_button_ok);
        // Waiting for a known child of Plans and an enabled OK button makes sure Plans is the
        // loaded folder before it is confirmed.
        AppDriver.waitFor("Plans listed", () -> rowOf(picker, "budget.csv") >= 0 && ok.isEnabled());
        ok.performClick();
        AppDriver.waitFor("the picked folder", () -> "Plans".contentEquals(((TextView) AppDriver.find(upload, R.id.upload_file_folder_name)).getText()));
        AppDriver.click(upload, R.id.oracle_button_ok);
        // Confirming starts the upload service. Delivering the started services lets it run before
        // the notification is awaited.
        AppDriver.deliverStartedServices();

        NotificationManager notifications = (NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor("the upload's result", () -> Shadows.shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Uploaded: minutes.txt".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        FolderChildrenActivity plans = AppDriver.folder(projects, "Plans");
        AppDriver.waitFor("minutes.txt in Plans", () -> AppDriver.names(plans).contains("minutes.txt"));
    }

    /** Taps the picker's row whose name is name, once the picker lists it. */
    private static void tapRow(FolderPickerDialog picker, String name) {
        ListView list = (ListView) picker.getView().findViewById(android.R.id.list);
        AppDriver.waitFor("a row " + name, () -> rowOf(picker, name) >= 0);
        // rowOf is called again instead of using a stored value, so the position and the id both
        // come from the list as it is at click time.
        list.performItemClick(null, rowOf(picker, name), list.getItemIdAtPosition(rowOf(picker, name)));
        // Idling lets the picker act on the click and open the tapped folder before the next row
        // is looked for.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowOf(FolderPickerDialog picker, String name) {
        ListView list = (ListView) picker.getView().findViewById(android.R.id.list);
        // The adapter is null before the picker has loaded, and that counts as no match. Each row
        // view is built fresh, with no recycled view, just to read its text.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (AppDriver.text(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        // -1 means not listed yet; callers poll until a real position comes back.
        return -1;
    }
}
