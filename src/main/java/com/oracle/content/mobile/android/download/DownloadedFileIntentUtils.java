package com.oracle.content.mobile.android.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.application.NotificationActivity;
import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.IntentUtil;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.Validate;

public final
class DownloadedFileIntentUtils {
    /**
     * The only actions that isFileActionAllowed accepts.
     */
    private static final String[] allowedFileActions =
            new String[] { Intent.ACTION_VIEW, Intent.ACTION_SEND };

    /**
     * Downloads a file and then sends it to the specified activity. Throws an exception if the item is not a
     * File.
     * @param context activity context
     * @param item file to download and process
     * @param action Intent action to perform
     * @param title title of the activity
     */
    public static void downloadAndProcessSendOrOpen(Context context, Item item, String action, String title, RequestContext requestContext) {
        // A broken shortcut returns silently, with no alert.
        if(item.isBrokenShortcut()) {
            return;
        }

        // Throws IllegalArgumentException for a folder.
        Validate.isTrue(item instanceof File, "Incorrect operation invoked for folder item");
        File file = (File) item;
        ResourceId resolvedId = file.getResolvedResourceId();
        String revisionId = file.getRevisionId();

        String mimeType = MimeTypeUtil.getMimeType(item);

        Uri tempDownloadFileLocation = OfflineFilesContentProvider.getTempDownloadFileUri(resolvedId, revisionId);
        // Built before any download so the handler check uses the real MIME type. It is reused as
        // is when the temp copy exists.
        Intent intent = DownloadedFileIntentUtils.buildFileActionIntent(action, title, tempDownloadFileLocation, mimeType);

        // When no activity can handle the intent, an alert is shown and nothing is downloaded.
        if (!DownloadedFileIntentUtils.verifyActivityIsAvailable(context, intent, true)) {
            return;
        }

        // Order of preference: the offline copy of this revision, then the temp cache, then a
        // fresh download.
        if (OfflineFileUtil.isFileVersionDownloaded(resolvedId, revisionId)) {
            Uri offlineFileUri = OfflineFilesContentProvider.getOfflineFileUri(resolvedId);
            intent = DownloadedFileIntentUtils.buildFileActionIntent(action, title, offlineFileUri, mimeType);
            DownloadedFileIntentUtils.startFileActionActivity(context, intent);
        } else if (DownloadedFileIntentUtils.isTempFileDownloaded(resolvedId, revisionId)) {
            DownloadedFileIntentUtils.startFileActionActivity(context, intent);
        } else {
            DownloadProgressDialog.downloadFileAndExecuteSendOrOpenAction(context, file, true, intent, requestContext);
        }
    }

    private static boolean isTempFileDownloaded(ResourceId id, String revision) {
        TempDownloadCache tempDownloadCache = TempDownloadCache.getInstance();
        // If the cache instance is null, the file counts as not downloaded.
        return tempDownloadCache != null && tempDownloadCache.contains(id, revision);
    }

    /**
     * Allows the user to select and activity to open already downloaded file.
     * Shows a "choose an activity dialog" allowing the user to select an activity to open the file
     * @param context activity context
     * @param fileIntent file open intent
     */
    public static void startFileActionActivity(Context context, Intent fileIntent){
        Intent chooserIntent = Intent.createChooser(fileIntent, fileIntent.getStringExtra(Intent.EXTRA_TITLE));
        // Copies the read-URI grant onto the chooser intent.
        chooserIntent.addFlags(fileIntent.getFlags());
        context.startActivity(chooserIntent);
    }

    public static void verifyAndStartFileActionActivity(Context context, String action, String title, Uri uri, String contentType) {
        Intent fileIntent = buildFileActionIntent(action, title, uri, contentType);
        if(verifyActivityIsAvailable(context, fileIntent, true)) {
            startFileActionActivity(context, fileIntent);
        }
    }

    public static Intent buildFileActionIntent(String fileAction, String title, Uri uri, String contentType) {
        Intent fileIntent = new Intent(fileAction);
        fileIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // SEND passes the URI as EXTRA_STREAM. Every other action passes it as data.
        if (fileAction.equals(Intent.ACTION_SEND)) {
            fileIntent.putExtra(Intent.EXTRA_STREAM, uri);
            fileIntent.setType(contentType);
        } else {
            //for open etc set data and type.
            fileIntent.setDataAndType(uri, contentType);
        }
        //set the title for the activity.
        fileIntent.putExtra(Intent.EXTRA_TITLE, title);
        // setFlags replaces all flags, leaving only the read grant.
        fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return fileIntent;
    }

    public static PendingIntent buildNotificationActionIntent(Context context, String fileAction,
                                                        String title, Uri uri, String contentType, int notificationId) {
        Intent fileIntent = buildFileActionIntent(fileAction, title, uri, contentType);
        Intent intent = new Intent(context, NotificationActivity.class);
        // Needed because a notification starts this activity from outside any task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        intent.putExtra("oracle.wcc.intent.extra.NOTIFICATION_ID", notificationId);
        // A unique request code keeps each notification's PendingIntent and extras separate.
        // FLAG_ONE_SHOT lets it fire only once.
        return PendingIntent.getActivity(context, IntentGenerator.uniqueRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Check if an activity is available to perform the action
     * @param context activity context
     * @param intent open file intent
     * @return true if there are applications installed on the device to handle the file type, false otherwise
     */
    public static boolean verifyActivityIsAvailable(Context context, Intent intent, boolean showAlert){
        // When showAlert is false, a toast is shown instead of a dialog.
        boolean isAvailable = IntentUtil.isIntentAvailable(context, intent);
        if(!isAvailable) {
            if (showAlert) {
                AlertDialog.builder(context)
                        .setTitle(R.string.error_dialog_title)
                        .setMessage(R.string.error_no_activity_to_open_file)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
            } else {
                Toast.makeText(context, R.string.error_no_activity_to_open_file, Toast.LENGTH_LONG).show();
            }
        }
        return isAvailable;
    }

    /**
     * The match is exact and case-sensitive; null returns false.
     */
    public static boolean isFileActionAllowed(String action) {
        for (String a : allowedFileActions) {
            if (a.equals(action)) {
                return true;
            }
        }
        return false;
    }

}
