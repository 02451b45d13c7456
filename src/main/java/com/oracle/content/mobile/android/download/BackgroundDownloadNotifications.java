/*
 * Turns DownloadTask callbacks into system notifications keyed by task id. Each progress update
 * replaces an ongoing notification that carries a cancel intent. On completion the progress
 * notification is cancelled and a tap-to-dismiss result notification is posted under the same id,
 * and then the task is unregistered from the DownloadService. The NotificationManager is looked up
 * lazily and reused.
 */
package com.oracle.content.mobile.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.upload.PendingIntentFlag;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.FormatUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;

final class BackgroundDownloadNotifications implements DownloadTask.Callback {

    private static final Logger LOG = LogUtil.getLogger(BackgroundDownloadNotifications.class);

    private final DownloadService context;
    /**
     * Fetched on first use by getNotificationManager and then reused.
     */
    private NotificationManager manager;

    public BackgroundDownloadNotifications(DownloadService context) {
        this.context = context;
    }

    protected NotificationManager getNotificationManager() {
        if (manager == null) {
            manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return manager;
    }

    /**
     * The task id serves as the request code, so each task gets its own PendingIntent instead of
     * sharing one cancel intent.
     */
    private PendingIntent constructCancelIntent(DownloadTask task) {
        Intent intent = DownloadService.getCancelDownloadIntent(context, task.getId());
        return PendingIntent.getService(
                context, task.getId(), intent, PendingIntentFlag.get(PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Posts zero sizes: progressShift(0) is 0, so the bar is set to max 0 and progress 0.
     */
    protected Notification constructDownloadNotification(File file, PendingIntent pendingIntent) {
        return constructNotification(file.getName(), System.currentTimeMillis(), 0, 0, pendingIntent);
    }

    @SuppressWarnings("deprecation")
    public Notification constructNotification(
            String fileName,
            long when,
            long totalSize,
            long readSize,
            PendingIntent pendingIntent) {

        CharSequence title = context.getString(R.string.downloading_title, fileName);
        CharSequence content =
                context.getString(
                        R.string.downloading_text,
                        FormatUtil.formatBytes(context, readSize),
                        FormatUtil.formatBytes(context, totalSize));

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        context, ContentApplication.getChannelID());
        builder.setWhen(when);
        builder.setSmallIcon(R.drawable.notification_download);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        int shift = DownloadProgressDialog.progressShift(totalSize);
        // Both sizes are shifted by the same amount, so the ratio is preserved while the values
        // fit in an int; see progressShift for a worked example.
        builder.setProgress((int) (totalSize >> shift), (int) (readSize >> shift), false);
        builder.setContentIntent(pendingIntent);
        // Ongoing notifications cannot be swiped away while the download runs;
        // notifyDownloadResult cancels this one.
        builder.setOngoing(true);
        return builder.build();
    }

    @Override
    public void onDownloadComplete(DownloadTask task, ResultType result) {
        notifyDownloadResult(result, task.getId(), task.getFile(), task.getOfflineUri());
        // The result notification is posted before the task is unregistered.
        context.unregisterTask(task);
    }

    @Override
    public void onDownloadProgress(DownloadTask task) {
        File file = task.getFile();
        long readSize = task.getBytesRead();
        long totalSize = task.getTotalBytes();
        PendingIntent pi = constructCancelIntent(task);
        // Using the task's start time rather than the current time keeps the notification
        // timestamp fixed across repeated progress updates.
        Notification notification =
                constructNotification(file.getName(), task.getStartTime(), totalSize, readSize, pi);

        // Reusing the task id replaces the previous progress notification instead of adding
        // another one.
        getNotificationManager().notify(task.getId(), notification);
    }

    @SuppressWarnings("deprecation")
    protected void notifyDownloadResult(ResultType result, int taskId, File file, Uri fileUri) {
        // Removes the ongoing progress notification first; the result is then posted under the
        // same id at the end of this method.
        getNotificationManager().cancel(taskId);

        // fileUri may be null here, and the log line then omits the uri part.
        String logMsg = "Download result " + result.toString() + "; file " + file.getName()
                + ((fileUri != null) ? "; uri " + fileUri.toString() : "");
        LOG.log(Level.INFO, logMsg);

        int titleId;
        int textId;
        // Auto-cancel removes the result notification once the user taps it.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        this.context, ContentApplication.getChannelID())
                        .setAutoCancel(true);
        // On success the notification opens the file detail screen and offers open and send
        // actions, both built from fileUri and the file's MIME type.
        if (ResultType.SUCCESS.equals(result)) {
            builder.setSmallIcon(R.drawable.notification_download);
            titleId = R.string.download_finished_title;
            textId = R.string.download_finished_text;

            builder.setContentIntent(ContentApplication.appCtx().getIntentGenerator()
                    .buildPendingDownloadFileDetailIntent(context, file));
            PendingIntent viewActionIntent =
                    DownloadedFileIntentUtils.buildNotificationActionIntent(
                            context,
                            Intent.ACTION_VIEW,
                            context.getString(R.string.action_open),
                            fileUri,
                            MimeTypeUtil.getMimeType(file),
                            taskId);
            builder.addAction(
                    R.drawable.actionbar_open_with,
                    context.getString(R.string.action_open),
                    viewActionIntent);

            PendingIntent shareActionIntent =
                    DownloadedFileIntentUtils.buildNotificationActionIntent(
                            context,
                            Intent.ACTION_SEND,
                            context.getString(R.string.action_send),
                            fileUri,
                            MimeTypeUtil.getMimeType(file),
                            taskId);
            builder.addAction(
                    R.drawable.actionbar_share,
                    context.getString(R.string.action_send),
                    shareActionIntent);
        }
        else {
            builder.setSmallIcon(R.drawable.notification_error);
            // Cancellation gets its own title; every other non-success result uses the generic
            // failure title, and both take their text from DownloadUtil.getErrorMessage.
            titleId = ResultType.CANCELLED.equals(result)
                    ? R.string.download_canceled_title : R.string.notification_download_fail_title;
            textId = DownloadUtil.getErrorMessage(result);

            builder.setContentIntent(ContentApplication.appCtx().getIntentGenerator()
                    .buildPendingDownloadFileDetailIntent(context, file));
        }

        // The formatted title is only used as the ticker; the visible content title is the bare
        // file name.
        CharSequence title = context.getString(titleId, file.getName());
        CharSequence text = context.getString(textId);

        builder.setTicker(title)
                .setContentTitle(file.getName())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        getNotificationManager().notify(taskId, builder.build());
    }
}
