/*
 * Uploads offline files changed on the device back to the server, handling one intent at a time on
 * the IntentService worker thread. onCreate binds to UploadService and holds a lock until the
 * connection callback stores the service and releases the lock; uploadFile waits on that lock
 * before using the service. syncFromDevice lists modified files for the last accessed account and
 * uploads each one, waiting for every upload to finish. A successful upload marks the stored
 * record up to date and saves it through a content provider client. The file provider calls
 * requestSync to start the service only when there is work.
 */
package oracle.webcenter.content.android.documentsprovider;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.session.ServerAccountManager;
import com.oracle.content.mobile.android.upload.UploadFileData;
import com.oracle.content.mobile.android.upload.UploadService;
import com.oracle.content.mobile.android.upload.UploadTask;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Background service that uploads locally modified offline files that haven't yet been uploaded to
 * the server.
 */
public final class OfflineFileUploadService extends IntentService
{
   private static final Logger LOG = LogUtil.getLogger(OfflineFileUploadService.class);

   /**
    * Background upload service that we will use to upload the documents
    */
   private UploadService uploadService;

   /**
    * Lock to ensure that we don't access upload service until it's non-null
    */
   private final ReentrantLock uploadServiceLock = new ReentrantLock();

   /**
    * Connection for remoting to the upload service that can be used for uploading files from the
    * device.
    */
   private final ServiceConnection m_serviceConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service)
      {
         LOG.log(Level.FINEST, "Connected to upload service");
         UploadService.LocalBinder binder = (UploadService.LocalBinder) service;
         // The service is stored before the lock is released, so a worker that gets past the lock
         // sees it. The unlock works because Android delivers this callback on the main thread,
         // the same thread that took the lock in onCreate.
         uploadService = binder.getService();
         uploadServiceLock.unlock();
      }

      @Override
      public void onServiceDisconnected(ComponentName name)
      {
         // Clearing the reference makes later uploads fail the null check in uploadFile. The lock
         // is not taken again here.
         uploadService = null;
      }
   };

   /**
    * Creates a new offline file upload service.
    */
   public OfflineFileUploadService()
   {
      super("OfflineFileUploadService");
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      // The lock is taken before binding, so no upload can proceed until onServiceConnected
      // releases it. If binding fails, creation throws and the service never starts.
      uploadServiceLock.lock();
      if (!bindService(
            new Intent(this, UploadService.class),
            m_serviceConnection,
            Context.BIND_AUTO_CREATE))
      {
         LOG.log(Level.SEVERE, "Failed to bind to upload service");
         throw new IllegalStateException("Failed to bind to upload service");
      }
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // This releases the binding made in onCreate.
      unbindService(m_serviceConnection);
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      // Every intent triggers a full pass over modified files; the intent's contents are not read.
      syncFromDevice();
   }

   // sync from local device file system -> server
   private void syncFromDevice()
   {
      // Get list of files modified locally which have not been uploaded to the server.
      final String accountId = ServerAccountManager.getLastAccessedAccountId();
      // One provider client serves the whole pass, and the finally block releases it even if an
      // exception escapes the loop.
      final ContentProviderClient client = OfflineFilesDAO.acquireContentProviderClient(this);
      try
      {
         final List<OfflineFile> modifiedFiles = OfflineFilesDAO.findFilesModifiedOnClient(accountId);
         for (OfflineFile modifiedFile : modifiedFiles)
         {
            // Uploads run one after another. Errors inside uploadFile's try block are logged and
            // the loop moves to the next file, but the not-connected exception escapes and ends
            // the pass.
            uploadFile(client, modifiedFile);
         }
      }
      finally
      {
         client.release();
      }
   }

   private void uploadFile(final ContentProviderClient client, final OfflineFile offlineFile)
   {
      // Wait for the upload service to connect to us
      uploadServiceLock.lock();
      // Locking and then unlocking at once only blocks until onServiceConnected has released the
      // lock taken in onCreate. It then leaves the lock free for the next file.
      uploadServiceLock.unlock();
      // This catches a connection lost after binding, since onServiceDisconnected nulls the field
      // without locking again.
      if (uploadService == null)
      {
         LOG.log(Level.SEVERE, "Not connected to upload service");
         throw new IllegalStateException("Not connected to upload service");
      }
      try
      {
         // Get the file for the offline file
         final ResourceId resourceId = offlineFile.getResourceId();
         final File file = OfflineFilesDAO.getFileFromOfflineFile(offlineFile);

         // Upload the document from the local file
         final String mimeType = MimeTypeUtil.getMimeType(file);
         final Uri fileUri = OfflineFilesContentProvider.getOfflineFileUri(resourceId);
         // The upload carries the offline record's id, revision and ETag, plus the provider URI to
         // read bytes from. The name and parent folder come from the file metadata.
         final UploadFileData uploadData = new UploadFileData(
               offlineFile.getId(),
               offlineFile.getRevisionId(),
               offlineFile.getETag(),
               fileUri,
               mimeType);
         uploadData.setFileName(file.getName());
         uploadData.setParentResourceId(file.getParentResourceId());

         LOG.log(Level.INFO, "Uploading file modified offline: " +
                                 "name=" + file.getName() + ";" +
                                 "type=" + mimeType + ";" +
                                 "size=" + offlineFile.getSize() + ";" +
                                 "uri=" + fileUri);

         long start = System.currentTimeMillis();
         UploadTask task = uploadService.upload(uploadData);
         // get() blocks this worker thread until the upload ends, which keeps uploads in sequence.
         // Any result other than SUCCESS leaves the stored record unchanged.
         ResultType result = task.getFuture().get().getResultType();
         if (result == ResultType.SUCCESS)
         {
            final File uploadedFile = task.getFile();
            long totalTime = System.currentTimeMillis() - start;
            // Bytes divided by milliseconds gives thousands of bytes per second, the figure logged
            // as kb/sec. For example, 500000 bytes in 250 ms gives 2000.
            long kbAchieved = uploadedFile.getSize() / totalTime;
            LOG.log(Level.INFO, "[Performance] Successfully uploaded {0} bytes for file {1}; total time: {2} ms; {3} kb/sec", new Object[] {uploadedFile.getSize(), file.getName(), totalTime, kbAchieved});

            // Update local file
            offlineFile.update(uploadedFile);
            // After the server's metadata is copied in, the record is marked not syncing and up to
            // date, its local revision is set to the uploaded one, and it is written back through
            // the shared client.
            offlineFile.setSyncInProgress(false);
            offlineFile.setSyncStatus(OfflineFile.SyncStatus.UP_TO_DATE);
            offlineFile.setLocalRevisionId(uploadedFile.getRevisionId());

            // Save updated data to DB
            OfflineFilesDAO.update(client, offlineFile);
         }
      }
      catch (Exception e)
      {
         // Any failure for this file, including an interrupted wait, is logged and swallowed, so
         // the caller goes on to the next file.
         LOG.log(Level.SEVERE, "Error uploading modified file from device", e);
      }
   }

   /**
    * This starts the service only when the last accessed account has files modified on the device.
    */
   public static void requestSync(Context context)
   {
      String account = ServerAccountManager.getLastAccessedAccountId();
      if (OfflineFilesDAO.filesModifiedOnClient(account))
      {
         final Intent intent = new Intent(context, OfflineFileUploadService.class);
         context.startService(intent);
      }
   }
}
