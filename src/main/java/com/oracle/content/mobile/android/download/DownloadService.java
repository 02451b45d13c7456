package com.oracle.content.mobile.android.download;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.FormatUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Message/Intent based service for downloading files.
 * 
 */
public final class DownloadService extends Service
{
	private final static Logger LOG = LogUtil.getLogger(DownloadService.class);

	/**
	 * Intent action used to notify {@link DownloadService} to start a new
	 * download given the file passed in the {@link #EXTRA_FILE_DOWNLOAD_ITEM}
	 * extra. Special download flags of {@link #EXTRA_DOWNLOAD_IMMEDIATE} and
	 * {@link #EXTRA_DOWNLOAD_TEMPORARY} can also be passed in.
	 */
	public final static String				ACTION_DOWNLOAD			= "athena.intent.action.download";

	/**
	 * Intent action to move a pending foreground download to a background
	 * download.
	 */
	public final static String				ACTION_BACKGROUND		= "athena.intent.action.download.background";

	/**
	 * Intent action used to notify {@link DownloadService} to cancel the
	 * download indicated by the {@link #EXTRA_DOWNLOAD_TASK_ID} extra.
	 */
	public final static String				ACTION_CANCEL			= "athena.intent.action.download.cancel";
	public final static String				ACTION_CANCEL_ALL		= "athena.intent.action.download.cancel_all";

	/**
	 * The {@link File} to download.
	 */
	public final static String				EXTRA_FILE_DOWNLOAD_ITEM		= "athena.intent.file.download.item";

	/**
	 * Optional boolean extra for specifying that the download should be run
	 * as a foreground download.
	 */
	public final static String				EXTRA_DOWNLOAD_IMMEDIATE		= "athena.intent.file.download.immediate";

	/**
	 * Optional boolean extra for specifying that the file should be
	 * downloaded as a temporary file.
	 */
	public final static String				EXTRA_DOWNLOAD_TEMPORARY	= "athena.intent.file.download.temporary";

	/**
	 * This extra is used by the service to key off of the download task.
	 */
	public final static String				EXTRA_DOWNLOAD_TASK_ID		= "athena.intent.file.download.task.id";

	/** Counter for download task IDs **/
	private final static AtomicInteger		nextTaskId				= new AtomicInteger(0);

	/**
	 * Mapping of task IDs to their {@link DownloadTask}.
	 */
	private final SparseArray<DownloadTask>	activeDownloads			= new SparseArray<>(2);

	private final LocalBinder				binder					= new LocalBinder();

	/** Start Id of last onStartCommand invocation */
	private int								lastStartId				= -1;
	
	/** Background thread for performing background downloads. */
	private final ExecutorService			backgroundExecutor;
	
	/** Thread pool for performing foreground downloads. */
	private final ExecutorService			foregroudExecutor;
	
	/** Callback for background download tasks. */
	private final DownloadTask.Callback		backgroundHandler;

	/** Callback for foreground download tasks. */
	private final DownloadTask.Callback		foregroundHandler;

	/**
	 * Binder for in-process clients. It hands back the service instance directly.
	 */
	public class LocalBinder extends Binder
	{
		public DownloadService getService()
		{
			return DownloadService.this;
		}
	}

	// =========================================================================
	// Static Interface
	// =========================================================================

	/**
	 * Show a confirmation dialog for downloading the given files.
	 * @param context			The creator context
	 * @param items				A list of files to download
	 */
	public static void showDownloadConfirmation(final Context context, final List<File> items)
	{
		// A null or empty list shows nothing.
		if (items != null && items.size() != 0)
		{
			// The passcode check comes first, so no download can be confirmed without one.
			if (!OfflineFileUtil.checkPasscode(context))
			{
				OfflineFileUtil.showPasscodeRequiredDialog(context);
				return;
			}
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					for (File file : items)
					{
						// Every confirmed file gets its own task ID. It runs as a persistent
						// background download with no request context.
						DownloadService.startDownload(context, file, false, false, null);
					}
				}
			};
			String message;
			if (items.size() == 1)
			{
				File file = items.get(0);
				ResourceId id = file.getResolvedResourceId();
				String revisionId = file.getRevisionId();
				// With a single file, the dialog warns when that exact revision is already stored
				// offline instead of asking to confirm.
				boolean fileVersionExists = OfflineFileUtil.isFileVersionDownloaded(id, revisionId);
				message = fileVersionExists ? context.getString(R.string.warning_file_already_downloaded) : context.getString(R.string.download_confirmation_text, file.getName(), FormatUtil.formatBytes(context, file.getSize()));
			}
			else
			{
				// With several files, only the summed size is shown, and no file is checked for an
				// existing download. For example, 3 files of 2 MB each show 6 MB.
				long totalSize = 0;
				for (File file : items)
				{
					totalSize += file.getSize();
				}
				message = context.getString(R.string.download_confirmation_multiple, items.size(), FormatUtil.formatBytes(context, totalSize));
			}
			AlertDialog.builder(context).setPositiveButton(R.string.button_yes, confirmListener)
					.setNegativeButton(R.string.button_cancel, null).setTitle(R.string.download_confirmation_dialog_title)
					.setMessage(message).show();
		}
	}

	 /**
	 * Static method for starting a background or foreground download. To be
	 * given to {@link DownloadService} via an {@link Intent} with action
	 * {@link #ACTION_DOWNLOAD} and the {@link #EXTRA_FILE_DOWNLOAD_ITEM},
	 * {@link #EXTRA_DOWNLOAD_IMMEDIATE}, {@link #EXTRA_DOWNLOAD_TEMPORARY} extras
	 * set.
	 * 
	 * @param context
	 *            The context to start the service from
	 * @param file
	 *            The file to download
	 * @param download
	 *            {@code true} runs the download as a foreground download,
	 *            {@code false} as a background download
	 * @param temporary
	 *            {@code true} will download the file as a temporary file
	 * @param requestContext An optional request context
	 * @return An ID for the download
	 */
	public static int startDownload(Context context, File file, boolean download, boolean temporary, RequestContext requestContext)
	{
		Intent intent = createDownloadIntent(context, file, download, temporary, requestContext);
		context.startService(intent);
		// The -1 default is never returned here, because createDownloadIntent always sets the task
		// ID.
		return intent.getIntExtra(EXTRA_DOWNLOAD_TASK_ID, -1);
	}
	
	private static Intent createDownloadIntent(Context context, File file, boolean download, boolean temporary, RequestContext requestContext) 
	{
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD);

		intent.putExtra(EXTRA_FILE_DOWNLOAD_ITEM, file);
		// The ID is assigned while the intent is built, before the service sees it. This lets
		// startDownload return it at once. The counter is static and shared with the bound
		// download(File, ...) path, so IDs are unique across both entry points in this process.
		intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, nextTaskId.getAndIncrement());
		intent.putExtra(EXTRA_DOWNLOAD_IMMEDIATE, download);
		intent.putExtra(EXTRA_DOWNLOAD_TEMPORARY, temporary);
		intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
		return intent;
	}

	// =========================================================================
	// Static Interface
	// =========================================================================

	/**
	 * Static method for moving a foreground download to a background download,
	 * so that its progress is reported through the background callback.
	 * 
	 * @param context The context to start the service from
	 * @param taskId The task ID of a downloading file
	 */
	public static void moveToBackground(Context context, int taskId) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_BACKGROUND);
		intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, taskId);
		context.startService(intent);
	}
	
	public static void cancel(Context context, int taskId) {
		context.startService(getCancelDownloadIntent(context, taskId));
	}
	
	public static void cancelAll(Context context) {
		context.startService(getCancelAllDownloadsIntent(context));
	}
	
	static Intent getCancelDownloadIntent(Context context, int taskId) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_CANCEL);
		intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, taskId);
		return intent;
	}
	
	static Intent getCancelAllDownloadsIntent(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_CANCEL_ALL);
		return intent;
	}

	/**
	 * Create a service.
	 */
	public DownloadService() {
		// Background downloads run one at a time in submission order on a single thread.
		// Foreground downloads each get a pooled thread with no upper bound.
		backgroundExecutor = Executors.newSingleThreadScheduledExecutor();
		foregroudExecutor = Executors.newCachedThreadPool();
		backgroundHandler = new BackgroundDownloadNotifications(this);
		foregroundHandler = new DownloadEvents();
	}
	

	// =========================================================================
	// Overrides
	// =========================================================================

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		backgroundExecutor.shutdown();
		foregroudExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// stopSelf(int) stops the service only if this is still the newest start ID, so a command
		// that arrives later keeps the service alive even after the current set of downloads
		// empties.
		lastStartId = startId;
		final String action = intent.getAction();
		final Bundle extras = intent.getExtras();
		int taskId = intent.getIntExtra(EXTRA_DOWNLOAD_TASK_ID, -1);
		
		switch (action)
		{
			case ACTION_DOWNLOAD:
				File item = (File)extras.getSerializable(EXTRA_FILE_DOWNLOAD_ITEM);
				boolean immediate = intent.getBooleanExtra(EXTRA_DOWNLOAD_IMMEDIATE, false);
				boolean temporary = intent.getBooleanExtra(EXTRA_DOWNLOAD_TEMPORARY, false);
				// createDownloadIntent never sets Intent.EXTRA_INTENT, so downloads started
				// through startDownload get a null callback intent.
				Intent origIntent = extras.getParcelable(Intent.EXTRA_INTENT);
				RequestContext requestContext = (RequestContext)intent.getSerializableExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT");
				download(taskId, item, origIntent, immediate, temporary, requestContext);
				break;
			case ACTION_BACKGROUND:
				moveToBackground(taskId);
				break;
			case ACTION_CANCEL:
				cancelDownload(taskId);
				break;
			case ACTION_CANCEL_ALL:
				cancelAllDownloads();
				break;
		}
		// This runs after every command. After ACTION_DOWNLOAD the array holds the new task, so
		// nothing stops. A cancel or background request for an unknown ID can stop an idle
		// service.
		stopIfDone();
		// The system will not recreate the service after it is killed, so downloads that were in
		// progress are not redelivered.
		return Service.START_NOT_STICKY;
	}
	
	private void cancelAllDownloads() {
		synchronized (activeDownloads) {
			// Each cancelDownload call removes its entry through unregisterTask, so the array
			// shrinks on every pass. The nested synchronized blocks in getTask and unregisterTask
			// reenter the lock this thread already holds.
			while (activeDownloads.size() > 0) {
				cancelDownload(activeDownloads.get(activeDownloads.keyAt(0)).getId());
			}
		}
	}
	
	private DownloadTask getTask(final int taskId) {
		synchronized (activeDownloads) {
			return activeDownloads.get(taskId);
		}
	}

	/**
	 * Download a file as a foreground or background download.
	 * 
	 * @param item			The {@link File} with the file to download
	 * @param callbackIntent
	 *            An optional callback intent. Null intent indicates no
	 *            callback needed.
	 * @param foreground
	 *            {@code true} runs the download as a foreground download,
	 *            {@code false} as a background download
	 * @param temporary
	 *            {@code true} will download the file as a temporary file
	 * @return The task id for the download
	 */
	public int download(File item, Intent callbackIntent, boolean foreground, boolean temporary)
	{
		// Create a task ID to return.
		final int taskId = nextTaskId.getAndIncrement();
		// Downloads started through the binder carry no request context and do not update
		// lastStartId.
		download(taskId, item, callbackIntent, foreground, temporary, null);
		return taskId;
	}

	/**
	 * Download a file as a foreground or background download.
	 *
	 * @param taskId	The task Id to assign to the download
	 * @param item		The {@link File} with the file to download
	 * @param callbackIntent
	 *            An intent to call when done
	 * @param foreground Whether this is a foreground download or background download.
	 *                   A foreground download runs on the foreground thread pool,
	 *                   while a background download runs on the single background thread
	 * @param temporary
	 *            {@code true} will download the file as a temporary file
	 * @param requestContext An optional request context
	 */
	private void download(final int taskId, File item, Intent callbackIntent, boolean foreground, boolean temporary, RequestContext requestContext)
	{
		// Get our pools and callback handlers.
		final ExecutorService executor = foreground ? foregroudExecutor : backgroundExecutor;
		final DownloadTask.Callback callback = foreground ? foregroundHandler : backgroundHandler;
		// Create a download task.
		final DownloadTask task;
		if (temporary) {
			task = new TempDownloadFileTask(taskId, this, callback, item, callbackIntent);
		} else {
			task = new ExplicitDownloadTask(taskId, this, callback, item, callbackIntent);
		}
		task.setRequestContext(requestContext);
		// Save it.
		synchronized (activeDownloads) {
			// The task is registered before it is submitted, so cancel, moveToBackground and
			// getResult can find it as soon as it runs. Any removal through unregisterTask
			// therefore cannot come before this put.
			activeDownloads.put(taskId, task);
		}
		// Submit it.
		task.submit(executor);
	}

	/**
	 * Move a foreground download to a background download by switching its
	 * callback to the background callback.
	 * 
	 * @param taskId The task ID of a downloading file
	 */
	private void moveToBackground(final int taskId) {
		DownloadTask task = getTask(taskId);
		if (task != null) {
			LOG.log(Level.FINE, "Moving download {0} to the background", taskId);
			// Only the callback changes. The task keeps running on the executor it was first
			// submitted to.
			task.setCallbackAndNotify(backgroundHandler);
		} else {
			LOG.log(Level.WARNING, "There is no download task for id {0}", taskId);
		}
	}
	
	private void cancelDownload(final int taskId) {
		DownloadTask task = getTask(taskId);
		if (task != null) {
			LOG.log(Level.FINE, "Interrupting download {0}", taskId);
			// The task is cancelled before it is unregistered, so it is no longer in the array
			// once cancelDownload returns.
			task.cancel();
			unregisterTask(task);
		} else {
			LOG.log(Level.WARNING, "There was no pending download to cancel for id {0}", taskId);
		}
	}
	
	public ResultType getResult(int taskId) throws ExecutionException, InterruptedException {
		DownloadTask task = getTask(taskId);
		if (task == null) {
			LOG.log(Level.FINE, "Task id {0} doesn't exist", taskId);
			// Finished or cancelled tasks are unregistered, so their IDs also report UNKNOWN.
			return ResultType.UNKNOWN;
		}
		return task.getResult();
	}
	
	void unregisterTask(DownloadTask task) {
		// Forget task
		synchronized (activeDownloads) {
			// Removing the last task stops the service through stopIfDone.
			activeDownloads.remove(task.getId());
			stopIfDone();
		}
	}
	
	private void stopIfDone() {
		synchronized (activeDownloads) {
			if (activeDownloads.size() == 0) {
				stopSelf(lastStartId);
			}
		}
	}

	public void requestProgressUpdate(int taskId) {
		DownloadTask task = getTask(taskId);
		
		if (task != null) {
			// An unknown or already finished task ID is ignored without logging.
			task.notifyCallback();
		}
	}
}
