/*
 * Performs sign-out in three phases. On the UI thread it cancels downloads and uploads. In the
 * background it deletes downloaded files, account records, session preferences and caches, shuts
 * down the sync client and disables the passcode lock. Back on the UI thread it posts a
 * SignoutEvent and tells the activity to finish. SignoutActivity calls setContext when it is
 * recreated, so the final callback reaches the live activity.
 */
package com.oracle.content.mobile.android.session;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.documentsprovider.FilesProvider;
import com.oracle.content.mobile.android.download.DownloadService;
import com.oracle.content.mobile.android.download.TempDownloadCache;
import com.oracle.content.mobile.android.image.AvatarHandler;
import com.oracle.content.mobile.android.image.ThumbnailDownloader;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.preview.PreviewRequestImpl;
import com.oracle.content.mobile.android.upload.UploadService;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ImageDownloader;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

/**
 * This AsyncTask will include all the signout steps.<br>
 * It is referenced by Activity and hence cannot be a inner class of the activity.
 */
public class SignoutTask extends AsyncTask<Void, Void, Void> {

    /**
     * setContext replaces this reference after a configuration change.
     */
    protected SignoutActivity context;
    private static final Logger LOG = LogUtil.getLogger(SignoutTask.class);

    public SignoutTask(final SignoutActivity context) {
        Validate.notNull(context);
        this.context = context;
    }

    void setContext(final SignoutActivity signoutActivity) {
        this.context = signoutActivity;
    }

    @Override
    protected void onPreExecute() {
        LOG.log(Level.FINE, "Stopping services before completing sign out");
        // Runs on the UI thread before doInBackground starts, so cancellation is requested before
        // any file is deleted.
        cancelServices();
    }

    protected void cancelServices() {
        DownloadService.cancelAll(context);
        UploadService.cancelAll(context);
    }

    @Override
    protected Void doInBackground(final Void... arg) {
        LOG.log(Level.INFO, "Signing out from server");
        // The cleanup comes first; then the sync client is shut down and SecurityManager becomes
        // Disabled, so a pending lock timer changes nothing.
        performSignoutCleanup();

        ServerAccountManager.executeExit();
        SecurityManager.instance().onSignOut();
        FilesProvider.notifyChange(context);
        LOG.log(Level.INFO, "Finishing signout task");
        return null;
    }

    /**
     * This method will perform the steps which are needed on enmasse sign out.
     */
    protected void performSignoutCleanup() {
        //Delete downloaded files
        OfflineFileUtil.deleteAllDownloadedFiles(context);

        //Delete all AccountDAO entries.
        AccountDAO.deleteAll();

        //Delete all session preferences
        final SharedPreferences preferences = PreferenceKeys.getSessionPreferences(ContentApplication.appCtx());
        // The synchronous commit on this background thread removes the passcode hash, the
        // encrypted offline key and the last accessed account before onSignOut runs.
        preferences.edit().clear().commit();

        TempDownloadCache.clearCache();
        final ContentApplication app = ContentApplication.appCtx();

        //Delete thumbnails disk cache
        ThumbnailDownloader.getDiskCacheSingleton().clearCache();

        //Delete preview disk cache
        PreviewRequestImpl.getDiskCache().clearCache();

        //Delete avatar disk cache
        final AvatarHandler avatarHandler = app.getAvatarHandler();
        // The handler can be null, and its disk cache is then skipped.
        if (avatarHandler != null) {
            avatarHandler.getDiskCache().clearCache();
        }

        //Clear ImageDownloader memory caches.
        ImageDownloader.clearAllCaches();

        //Delete file cache
        app.getItemCache().evictAll();

        LOG.log(Level.INFO, "Deleted all caches and downloaded files on signout");
    }


    @Override
    protected void onPostExecute(final Void result) {
        // The event is posted before the activity finishes and opens login.
        BusProvider.eventBus().post(new SignoutEvent());
        context.onSignoutComplete();
    }
}
