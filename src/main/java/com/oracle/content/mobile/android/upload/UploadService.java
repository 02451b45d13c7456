package com.oracle.content.mobile.android.upload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.item.async.ItemCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.content.mobile.api.progress.ProgressReport;
import com.oracle.mobile.android.async.BusPoster;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.FormatUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

/**
 * Service that runs file uploads one after another in the background and
 * reports their progress and results in notifications.
 */
public final class UploadService extends Service {
  private static final Logger LOG = LogUtil.getLogger(UploadService.class);

  // running uploads, keyed by task id
  private final SparseArray<Future<?>> activeUploads = new SparseArray<Future<?>>(2);
  /**
   * A single thread, so queued uploads run one at a time in submit order. Later tasks stay in
   * their pending notification until the earlier ones finish.
   */
  private final ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final LocalBinder binder = new LocalBinder();
  private OnStopListener onStopListener;
  /**
   * Newest start id. stopSelf(int) does nothing if a newer start command arrived, so an upload
   * queued meanwhile keeps the service alive.
   */
  private int lastStartId = -1;


  /**
   * The cancel key carries a task id, or -1 to cancel all uploads.
   */
  public static final String INTENT_EXTRA_UPLOAD_FILE = "athena.intent.upload.file";
  public static final String INTENT_EXTRA_UPLOAD_MULTIPLE = "athena.intent.upload.multiple";
  public static final String INTENT_EXTRA_UPLOAD_CANCEL_ID = "athena.intent.upload.cancel.id";

  /**
   * @see #startUpload(Context, UploadFileData, RequestContext)
   */
  public static void startUpload(Context context, UploadFileData file) {
    startUpload(context, file, null);
  }

  /**
   * Performs file upload on service
   *
   * @param context source context
   * @param file    file to upload
   */
  public static void startUpload(Context context, UploadFileData file, RequestContext reqCtx) {
    final Intent service = new Intent(context, UploadService.class);
    service.putExtra(INTENT_EXTRA_UPLOAD_FILE, file);
    if (reqCtx != null) {
      // The request context is optional; when it is absent, onStartCommand reads null for it.
      service.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", reqCtx);
    }
    context.startService(service);
  }

  /**
   * @see #startUpload(Context, ArrayList, RequestContext)
   */
  public static void startUpload(Context context, ArrayList<UploadFileData> files) {
    startUpload(context, files, null);
  }

  /**
   * Performs file uploads on service
   *
   * @param context source context
   * @param files   array of files to upload
   */
  public static void startUpload(Context context, ArrayList<UploadFileData> files, RequestContext reqCtx) {
    Intent service = new Intent(context, UploadService.class);
    service.putParcelableArrayListExtra(INTENT_EXTRA_UPLOAD_MULTIPLE, files);
    if (reqCtx != null) {
      service.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", reqCtx);
    }
    context.startService(service);
  }

  /**
   * get the intent for cancelling the upload.
   *
   * @param context Ctx
   * @return generated intent
   */
  public static Intent getCancelUploadIntent(Context context, UploadTask task) {
    final Intent service = new Intent(context, UploadService.class);
    service.putExtra(INTENT_EXTRA_UPLOAD_CANCEL_ID, task.getId());
    return service;
  }

  /**
   * generate the canceling pending intent.
   *
   * @param cancelIntent
   * @return the pending cancel intent.
   */
  private PendingIntent getCancelPendingIntent(Intent cancelIntent) {
    return PendingIntent.getService(this, cancelIntent.getIntExtra(INTENT_EXTRA_UPLOAD_CANCEL_ID, 0), cancelIntent,
        PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Cancels all running uploads.
   *
   * @param context
   */
  public static void cancelAll(Context context) {
    Intent service = new Intent(context, UploadService.class);
    // A negative id makes cancelUpload cancel every active upload.
    service.putExtra(INTENT_EXTRA_UPLOAD_CANCEL_ID, -1);
    context.startService(service);
  }

  NotificationManager getNotificationManager() {
    return (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
  }

  @Override
  public IBinder onBind(Intent arg0) {
    return binder;
  }

  @Override
  public void onDestroy() {
    executor.shutdown();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Recorded before handling the command, so stopIfDone stops with the newest id.
    lastStartId = startId;

    Bundle extras = intent.getExtras();
    if (extras.containsKey(INTENT_EXTRA_UPLOAD_CANCEL_ID)) {
      // Task ids start at 1, so the default of 0 matches no upload.
      cancelUpload(extras.getInt(INTENT_EXTRA_UPLOAD_CANCEL_ID, 0));
    } else if (extras.containsKey(INTENT_EXTRA_UPLOAD_FILE)) {
      // single upload
      RequestContext reqCtx = (RequestContext)extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
      upload((UploadFileData)extras.getParcelable(INTENT_EXTRA_UPLOAD_FILE), reqCtx);
    } else if (extras.containsKey(INTENT_EXTRA_UPLOAD_MULTIPLE)) {
      // multiple upload
      RequestContext reqCtx = (RequestContext)extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
      ArrayList<UploadFileData> files = extras.getParcelableArrayList(INTENT_EXTRA_UPLOAD_MULTIPLE);
      // Each file becomes its own task with its own notification. They run one after another on
      // the single-thread executor.
      for (UploadFileData file : files) {
        upload(file, reqCtx);
      }
    }
    // Runs after every command, so a cancel that leaves no uploads stops the service at once.
    stopIfDone();

    // Not sticky: if the process is killed, queued uploads are not restarted.
    return Service.START_NOT_STICKY;
  }

  /**
   * upload the file: create an upload task for the upload data / context, submit it to the executor
   * and keep its future in a sparse array.
   *
   * @param uploadFile the upload data
   * @param reqCtx     the request context, may be null.
   * @return the upload task associated with the uploadfile and request context.
   */
  public UploadTask upload(UploadFileData uploadFile, RequestContext reqCtx) {
    // The task id is assigned in the constructor. It serves as both the notification id and the
    // activeUploads key.
    final UploadTask task = new UploadTask(this, uploadFile);
    task.setRequestContext(reqCtx);
    notifyUploadPending(task.getId(), uploadFile.getFileName(), getCancelUploadIntent(this, task));
    notifyUploadPending(task.getId(), uploadFile.getFileName(), getCancelUploadIntent(this, task));
    // Submitting inside the same lock that onRunCompletion takes to remove the entry means a task
    // that finishes immediately still blocks until put is done. Its remove therefore always
    // follows the put.
    synchronized (activeUploads) {
      Future<UploadResult> future = task.submit(executor);
      activeUploads.put(task.getId(), future);
    }
    return task;
  }
  
  /**
   * @see #upload(UploadFileData, RequestContext)
   */
  public UploadTask upload(UploadFileData uploadFile) {
    return upload(uploadFile, null);
  }

  /**
   * Cancel the upload by the upload hashcode.
   *
   * @param hashcode . The Hashcode of the Upload, if negative, will cancel all uploads.
   */
  private void cancelUpload(final int hashcode) {
    LOG.log(Level.FINE, "Interrupting upload with hash {0}", hashcode);
    // Walks the current keys and cancels each one by its own id.
    if (hashcode < 0) {
      synchronized (activeUploads) {
        for (int i = 0; i < activeUploads.size(); i++) {
          int key = activeUploads.keyAt(i);
          cancelUpload(key);
        }
      }
    } else {
      synchronized (activeUploads) {
        Future<?> future = activeUploads.get(hashcode);
        if (future == null) {
          LOG.log(Level.WARNING, "There was no pending upload to cancel for hash {0}", hashcode);
        } else {
          // true interrupts a running upload; SyncFailure.isInterrupted then reports it as
          // cancelled.
          future.cancel(true);
        }
      }
    }
  }

  /**
   * Posting again under the same id replaces the earlier notification for that task: pending, then
   * progress, then result.
   */
  private void notify(final int id, final int icon, final String title, final String text, final PendingIntent pi,
      final long when, final boolean ongoing, final boolean autoCancel, final ProgressReport report,
      final NotificationCompat.Style style) {
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ContentApplication.getChannelID());
    notificationBuilder.setSmallIcon(icon);
    notificationBuilder.setTicker(title);
    notificationBuilder.setContentTitle(title);
    notificationBuilder.setContentText(text);
    notificationBuilder.setContentIntent(pi);
    // -1 leaves the builder's default timestamp.
    if (when > -1) {
      notificationBuilder.setWhen(when);
    }
    notificationBuilder.setOngoing(ongoing);
    notificationBuilder.setAutoCancel(autoCancel);
    if (report != null) {
      // Byte counts are cast to int. A total of zero or less shows an indeterminate bar. Example:
      // 5 MB of 20 MB gives setProgress(20971520, 5242880, false).
      notificationBuilder.setProgress((int)report.RawTotal, (int)report.RawProgress, report.RawTotal <= 0);
    }
    if (style != null) {
      notificationBuilder.setStyle(style);
    }

    getNotificationManager().notify(id, notificationBuilder.build());
  }

  private void notifyUploadPending(final int id, final String remote_filename, final Intent pendingCancelIntent) {
    String title = getString(R.string.notification_uploading_title, remote_filename);
    String text = getString(R.string.notification_upload_pending_text);
    PendingIntent pi = getCancelPendingIntent(pendingCancelIntent);

    // Ongoing and not auto-cancelled, so it cannot be swiped away. Tapping it sends the cancel
    // intent.
    notify(id, R.drawable.notification_upload, title, text, pi, -1, true, false, null, null);
  }

  /**
   * notify the progress of the uploading.
   *
   * @param id                  the id of the progress.
   * @param startTime           the start time of the upload.
   * @param report              the progressreport .
   * @param remote_filename     the remote filename.
   * @param pendingCancelIntent the pending cancel intent.
   */
  public void notifyUploadProgress(final int id, final long startTime, final ProgressReport report,
      final String remote_filename, final Intent pendingCancelIntent) {
    String title = getString(R.string.notification_uploading_title, remote_filename);
    // With an unknown total there is no byte text; otherwise both sent and total bytes are shown,
    // for example 1 MB of 4 MB.
    String text = report.RawTotal <= 0 ? null
        : getString(R.string.notification_uploading_text, FormatUtil.formatBytes(this, report.RawProgress),
            FormatUtil.formatBytes(this, report.RawTotal));

    PendingIntent pi = getCancelPendingIntent(pendingCancelIntent);
    notify(id, R.drawable.notification_upload, title, text, pi, startTime, true, false, report, null);
  }

  /**
   * notify the upload result to the notification bar.
   *
   * @param result
   * @param remote_filename
   */
  private void notifyUploadResult(UploadResult result, String remote_filename, File file) {
    final int icon;
    final int title_template;
    final PendingIntent pi;
    final String text;

    // Clears the ongoing progress notification before posting the result under the same id.
    getNotificationManager().cancel(result.getTask().getId());

    if (ResultType.SUCCESS.equals(result.getResultType())) {
      icon = R.drawable.notification_upload;
      title_template = R.string.notification_upload_done_title;
      text = getString(R.string.notification_upload_done_text);
      ContentApplication app = ContentApplication.appCtx();
      // On success the tap opens the uploaded file's details, so file must be non-null here.
      pi = app.getIntentGenerator().buildPendingUploadFileDetailIntent(this, file);
    } else {
      icon = R.drawable.notification_error;
      text = result.getErrorMessage();
      // Cancelled uploads get the cancel title; all other failures get the failure title, both
      // with the error text.
      title_template = ResultType.CANCELLED.equals(result.getResultType()) ? R.string.notification_upload_cancel_title
          : R.string.notification_upload_fail_title;
      Intent intent = ContentApplication.appCtx().getIntentGenerator().buildBrowseIntent(this);
      pi = PendingIntent.getActivity(this, 0, intent, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    String title = getString(title_template, remote_filename);
    // Not ongoing and auto-cancelled, so the result can be dismissed. BigTextStyle shows long
    // error messages in full.
    notify(result.getTask().getId(), icon, title, text, pi, -1, false, true, null,
        new NotificationCompat.BigTextStyle().bigText(text));
  }

  /**
   * action to perform after the upload task complete:
   * 1. notify the result to notification bar. (see {@link UploadService#notifyUploadResult(UploadResult, String, File)}
   * 2. if the upload success, an {@link ItemCreatedEvent} or {@link ItemNewVersionCreatedEvent} will be fired.
   * 3. remove the upload from activeuploads cache
   * 4. clean up and stop self if all active uploads completed.
   *
   * @param result          the upload result.
   * @param remote_filename the remote filename.
   * @param file            the new filed created on server
   */
  public void onRunCompletion(UploadResult result, String remote_filename, File file) {
    // Called from UploadTask.call on the executor thread, once per task.
    try {
      notifyUploadResult(result, remote_filename, file);
      if (result.getResultType() == ResultType.SUCCESS) {
        // post super light object for UI updates.
        BusPoster busPoster = BusProvider.mainThreadPoster();
        // Revision 1 or lower means a newly created item; anything higher means a new version of
        // an existing one.
        if (file.getRevisionNumber() <= 1) {
          busPoster.post(new ItemCreatedEvent(file));
        } else {
          busPoster.post(new ItemNewVersionCreatedEvent(file));
        }
      }
    } finally {
      // In finally so a failure while notifying or posting still frees the slot and lets the
      // service stop.
      synchronized (activeUploads) {
        activeUploads.remove(result.getTask().getId());
        stopIfDone();
      }
    }
  }

  /**
   * stop the service if no uploads are active.
   */
  private void stopIfDone() {
    synchronized (activeUploads) {
      if (activeUploads.size() == 0) {
        stopSelf(lastStartId);
        // Read once into a local, so a concurrent change of the listener cannot slip in between
        // the null check and the call.
        OnStopListener localListener = onStopListener;
        if (localListener != null) {
          localListener.onStop();
        }
      }
    }
  }

  /**
   * get the number of the active uploads.
   *
   * @return the number of the active uploads.
   */
  public int activeUploadsCount() {
    synchronized (activeUploads) {
      return activeUploads.size();
    }
  }

  public void setOnStopListener(OnStopListener listener) {
    this.onStopListener = listener;
  }
  
  public interface OnStopListener {

    void onStop();
  }
  
  /**
   * Binder for clients in the same process; it hands back this service instance.
   */
  public class LocalBinder extends Binder {

    public UploadService getService() {
      return UploadService.this;
    }
  }

}
