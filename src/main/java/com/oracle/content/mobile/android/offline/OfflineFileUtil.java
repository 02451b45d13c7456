package com.oracle.content.mobile.android.offline;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ChangePasscodeDialog;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.download.DownloadedFileIntentUtils;
import com.oracle.content.mobile.android.item.async.UpdateOverlayEvent;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.Crypto;
import com.oracle.mobile.android.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for offline file content, their thumbnails and their database entries. This class
 * cannot be instantiated.
 */
public final class OfflineFileUtil {

	// Folder where offline thumbnails are stored within the internal private application folder
	public static final String OFFLINE_THUMBNAIL_DIR = "offline-thumbnails";

	// Type of offline thumbnail cached files
	public static final String OFFLINE_THUMBNAIL_EXTENSION = ".png";

	private static final Logger LOG = LogUtil.getLogger(OfflineFileUtil.class);

	private OfflineFileUtil() {
	}

	/**
	 * Returns the offline thumbnail directory where all offline thumbnails are stored.
	 * 
	 */
	public static File getOfflineThumbnailDirectory(Context context) {
		final File appInternalDir = FileSystemUtil.getInternalApplicationDirectory(context);
		return FileSystemUtil.getSubDirectory(appInternalDir, OFFLINE_THUMBNAIL_DIR);
	}

	/**
	 * Returns the offline thumbnail for the given remote file. Acts as a cache for thumbnail images by storing
	 * thumbnails in the App internal storage in a known location. The file name is calculated as a checksum of the
	 * remote URL string and the local revision id of the remote file.
	 * 
	 * @param remoteURLString
	 *            Remote server URL string
	 * @param localRevisionId
	 *            local revision id of the file
	 * @return offline thumbnail file
	 */
	public static File getOfflineThumbnail(final Context context, final String remoteURLString,
			final String localRevisionId) {

		final File thumbnailDirectory = getOfflineThumbnailDirectory(context);
		// The name is the 40-hex-digit SHA-1 of the URL followed by the revision, plus ".png", 44
		// characters in all. A new revision therefore maps to a new cache file.
		final String offlineThumbnailName = DigestUtils.sha1Hex(remoteURLString + localRevisionId)
				+ OFFLINE_THUMBNAIL_EXTENSION;

		return new File(thumbnailDirectory, offlineThumbnailName);
	}

	/**
	 * Returns the offline files directory
	 */
	public static File getOfflineFileDirectory(final Context context) {
		return FileSystemUtil.getExternalApplicationDirectory(context);
	}

	public static File createOfflineFilePath(Context context, String itemName) throws IOException {
		// Creates an empty file with a unique name such as "dnld123.pdf" in the offline directory.
		// A null suffix makes Java use ".tmp".
		return File.createTempFile("dnld", FileSystemUtil.getExtension(itemName), getOfflineFileDirectory(context));
	}

	/**
	 * Only builds the path in the cache directory; no file is created. Items with the same name
	 * share one path.
	 */
	public static File getDecryptedOfflineFilePath(Context context, String itemName) {
		final File directory = FileSystemUtil.getCacheDirectory(context);
		final File file = new File(directory, itemName);
		return file;
	}

	/**
	 * Get the downloaded file size. Include thumbnails as part of the calculation.
	 * 
	 * @return size in bytes
	 */
	public static long getDownloadedFilesSize(final Context context) {
		// Total of the offline files directory plus the thumbnail directory.
		final long downloadSize = FileSystemUtil.getFolderSize(getOfflineFileDirectory(context), false);
		final long thumbnailSize = FileSystemUtil.getFolderSize(getOfflineThumbnailDirectory(context));
		return downloadSize + thumbnailSize;
	}

	/**
	 * Delete local offline file and related entry in the DB
	 */
	public static void deleteOfflineFile(final Context context, final ResourceId rid) {
		// Nothing is removed when there is no database entry for rid. The row is deleted before
		// the files.
		final OfflineFile offlineFile = OfflineFilesDAO.get(rid);
		if (offlineFile != null) {
			OfflineFilesDAO.acquire(context).delete(rid).release();
			deleteOfflineFileContent(offlineFile);
		}
	}

	/**
	 * Delete the DB entry of the offline file through the given client, and its local content.
	 */
	public static void deleteOfflineFile(final ContentProviderClient client, final OfflineFile offlineFile) {

		if (offlineFile != null) {
			// Uses the caller's client; the caller is responsible for releasing it.
			OfflineFilesDAO.delete(client, offlineFile.getResourceId());
			deleteOfflineFileContent(offlineFile);
		}

	}

	/**
	 * Delete the offline file from the filesystem, and the corresponding thumbnail.
	 */
	public static void deleteOfflineFileContent(final OfflineFile offlineFile) {
		if (offlineFile != null) {

			if (offlineFile.getPath() != null) {
				final File downloadedFile = new File(offlineFile.getPath());
				// A file that is already gone is not an error. Only a failed delete of an existing
				// file is logged.
				if (downloadedFile.exists() && !downloadedFile.delete()) {
					LOG.log(Level.WARNING, "Unable to remove offline file with path \'\'{0}\'\'", downloadedFile.getPath());
				}
			}

			// Offline thumbnails
			final String thumbnailUriStr = offlineFile.getThumbnailUri();
			if (!StringUtils.isBlank(thumbnailUriStr)) {
				final Uri thumbnailUri = Uri.parse(thumbnailUriStr);
				// The URI path is used as a local file path, which only fits file-scheme URIs.
				final File thumbnailFile = new File(thumbnailUri.getPath());
				if (thumbnailFile.exists()) {
					thumbnailFile.delete();
				}
			}

			// This is logged even when one of the deletions above failed.
			LOG.log(Level.FINE, "Successfully deleted offline file\'\'{0}\'\'", offlineFile.getId());
		}
	}

	/**
	 * Remove all files and the entries in the database from offline folder
	 */
	public static void deleteAllDownloadedFiles(final Context context) {

		// The database entries are cleared before the files are removed.
		OfflineFilesDAO.acquire(context).deleteAll().release();

		File downaloadDirectory = getOfflineFileDirectory(context);
		if (downaloadDirectory != null) {
			File[] children = downaloadDirectory.listFiles();
			if (children != null && children.length > 0) {
				for (File child : children) {
					// Only top-level files are deleted; subdirectories and their contents remain.
					if (child.isFile()) {
						child.delete();
					}
				}
			}
		}
		
		try {
			// Removes the thumbnail directory itself along with its contents. A failure is only
			// logged.
			FileUtils.deleteDirectory(OfflineFileUtil.getOfflineThumbnailDirectory(context));
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Error deleting offline thumbnail directory");
		}
		
		
	}

	/**
	 * Remove all files in the offline folder for a given account
	 */
	public static void deleteOffileFilesByAccount(final Context context, final String accountId) {
		// One client serves every deletion and is released in finally, even if a deletion throws.
		final ContentProviderClient client = OfflineFilesDAO.acquireContentProviderClient(context);
		try {
			List<OfflineFile> offlineFiles = OfflineFilesDAO.findFilesByAccount(accountId);

			for (final OfflineFile offlineFile : offlineFiles) {
				deleteOfflineFile(client, offlineFile);
			}
		} finally {
			client.release();
		}
	}

	/**
	 * Determine total storage size for all offline files synced for a given account.
	 * 
	 * @return size in bytes
	 */
	public static long sizeOffileFilesByAccount(final Context context, final String accountId) {

		// Files that no longer exist add 0 to the total.
		long accountFolderSize = 0;

		final List<OfflineFile> offlineFiles = OfflineFilesDAO.findFilesByAccount(accountId);

		for (final OfflineFile offlineFile : offlineFiles) {
			if (offlineFile.getPath() != null) {
				final File downloadedFile = new File(offlineFile.getPath());
				if (downloadedFile.exists()) {
					accountFolderSize += downloadedFile.length();
				}
			}

			// Thumbnails
			final String thumbnailUriStr = offlineFile.getThumbnailUri();
			if (!StringUtils.isBlank(thumbnailUriStr)) {
				final Uri thumbnailUri = Uri.parse(thumbnailUriStr);
				final File thumbnailFile = new File(thumbnailUri.getPath());
				if (thumbnailFile.exists()) {
					accountFolderSize += thumbnailFile.length();
				}
			}
		}

		return accountFolderSize;
	}

	/**
	 * Whether offline files can be synchronized or not. This is based on the availability of the Android key store
	 * and the application passcode settings.
	 * 
	 * @return true if offline files can be synced, false otherwise.
	 */
	public static boolean checkPasscode(final Context context) {
		// Either an available Android key store or an app passcode is enough to allow offline
		// files.
		return Crypto.isAndroidKeyStoreAvailable()
				|| com.oracle.content.mobile.android.session.SecurityManager.instance().isPasscodeProtected();
	}

	/**
	 * Shows the passcode required dialog, and takes the user to the correct screen to set a passcode.
	 * 
	 * @param context
	 *            must be a FragmentActivity, otherwise nothing is shown
	 */
	public static void showPasscodeRequiredDialog(final Context context) {

		// A FragmentActivity is needed later for its support FragmentManager when the passcode
		// dialog is shown.
		if (!(context instanceof FragmentActivity)) {
			return;
		}

		AlertDialog.builder(context)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						final FragmentActivity activity = (FragmentActivity) context;

						ChangePasscodeDialog dialogFragment = ChangePasscodeDialog
								.createChangePasscodeDialog(ChangePasscodeDialog.Mode.SET_PASSCODE);

						dialogFragment.show(activity.getSupportFragmentManager(), "change_passcode_dialog");
					}
				})
				.setNegativeButton(R.string.button_no, null)
				.setTitle(R.string.settings_passcode_subtitle_toggle_enable)
				.setMessage(R.string.offline_files_require_passcode)
				.show();
	}

	/**
	 * Checks if the passed in revision of the offline file has been downloaded.
	 */
	public static boolean isFileVersionDownloaded(final ResourceId rid, final String rev) {

		final OfflineFile offlineFile = OfflineFilesDAO.get(rid);
		if (offlineFile != null && !StringUtils.isEmpty(offlineFile.getPath())
				&& rev.equals(offlineFile.getLocalRevisionId())) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if any version of the offline file has been downloaded.
	 */
	public static boolean isFileAnyVersionDownloaded(final ResourceId rid) {

		final OfflineFile offlineFile = OfflineFilesDAO.get(rid);
		if (offlineFile != null && !StringUtils.isEmpty(offlineFile.getPath())) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the locally downloaded version is a newer version of the offline file, for the given file version
	 * entered.
	 */
	public static boolean isFileDownloadedNewerVersion(final ResourceId rid, final String rev) {

		final OfflineFile offlineFile = OfflineFilesDAO.get(rid);
		if (offlineFile != null && !StringUtils.isEmpty(offlineFile.getPath())
				&& Integer.parseInt(offlineFile.getLocalRevisionId()) > Integer.parseInt(rev)) {
			return true;
		}

		return false;
	}

	/**
	 * Handler for invoking the activity for an offline downloaded file.
	 * <p>
	 * It is the responsibility of the caller to ensure the cursor points to a previously downloaded offline file
	 * </p>
	 */
	public static void invokeActivityForDownloadedFile(final Context context, final Cursor ofileCursor,
			final String intentAction, final String intentType) {

		// A null cursor does nothing.
		if (ofileCursor != null) {
			final OfflineFile ofile = OfflineFilesDAO.instance(ofileCursor);
			final File downloadedFile = new File(ofile.getPath());
			// A missing file gets a toast, and its stale entry is removed asynchronously.
			if (!downloadedFile.exists()) {
				Toast.makeText(context, R.string.error_downloaded_file_missing, Toast.LENGTH_LONG).show();
				new OfflineFileDeleteTask(context, ofile.getResourceId()).execute();
			} else {
				// The file is handed out through the content provider URI, not its raw path.
				DownloadedFileIntentUtils.verifyAndStartFileActionActivity(context, intentAction, intentType,
						OfflineFilesContentProvider.getOfflineFileUri(ofile.getResourceId()), MimeTypeUtil.getMimeTypeFromFileName(ofile.getName()));
			}
		}
	}

	/**
	 * Notify listener of offline file update
	 */
	public static void notifyOverlayChanged(final OfflineFile offlineFile) {
		final oracle.webcenter.sync.data.File file = OfflineFilesDAO.getFileFromOfflineFile(offlineFile);
		// Posted through the main-thread poster so subscribers receive it on the UI thread.
		BusProvider.mainThreadPoster().post(new UpdateOverlayEvent(Collections.singletonList(file)));
	}
}
