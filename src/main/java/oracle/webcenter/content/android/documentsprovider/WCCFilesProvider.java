/*
 * Adapts the shared FilesProvider to this app by supplying root resource IDs, the app name and
 * icon, the listing for the offline root, and how a document written through the provider is
 * saved. Saving reuses the stored offline record or builds one from server metadata, then writes
 * the bytes locally. When a network is available, it asks OfflineFileUploadService to push changes
 * to the server.
 */
package oracle.webcenter.content.android.documentsprovider;

import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.documentsprovider.FilesProvider;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.ConnectivityUtils;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

public final class WCCFilesProvider extends FilesProvider
{
   private static final Logger LOG = LogUtil.getLogger(WCCFilesProvider.class);

   @Override
   protected ResourceId getRootResourceId(String accountId)
   {
      // Browsing starts from the account's "@libs" resource, while the offline root below uses
      // "@download" under the last accessed account.
      return new ResourceId(accountId, "@libs");
   }

   @Override
   protected ResourceId getOfflineRootResourceId(String lastAccessedAccountId)
   {
      return new ResourceId(lastAccessedAccountId, "@download");
   }

   @Override
   protected String getApplicationName()
   {
      return getContext().getString(R.string.application_name_short);
   }

   @Override
   protected void queryOfflineDocuments(MatrixCursor result, String accountId)
   {
      final List<OfflineFile> offlineFiles = OfflineFilesDAO.findFilesByAccount(accountId);
      // An account with no offline files shows a message and adds no rows to the cursor.
      if (offlineFiles.size() <= 0)
      {
         // Display an error message
         showMessage(R.string.files_provider_no_offline_items);
         return;
      }

      // For each file, add a row
      for (OfflineFile offlineFile : offlineFiles)
      {
         includeDocument(result, offlineFile);
      }
   }

   @Override
   protected void saveFile(ResourceId resourceId, CancellationSignal signal, ParcelFileDescriptor readFd)
   {
      try
      {
         boolean newFile;
         OfflineFile offlineFile = OfflineFilesDAO.get(resourceId);
         // A null record means the file is not stored offline yet. Its metadata is then fetched
         // from the server, and newFile tells writeLocalFile to treat it as new.
         if (offlineFile == null)
         {
            // Fetch the file metadata from the server
            File file = getFile(resourceId);
            offlineFile = new OfflineFile(file);
            newFile = true;
         }
         else
         {
            newFile = false;
         }

         // Save the file
         final java.io.File localPath = OfflineFileUtil.createOfflineFilePath(getContext(), offlineFile.getName());
         writeLocalFile(offlineFile, newFile, localPath, signal, readFd);

         // Upload if necessary
         if (ConnectivityUtils.isNetworkConnected(getContext()))
         {
            // With no connection, no upload is requested here. requestSync itself starts the
            // service only if modified files exist.
            OfflineFileUploadService.requestSync(getContext());
         }
      }
      catch (FileNotFoundException e)
      {
         // This clause must come before the general Exception clause. A FileNotFoundException from
         // any step gets the not-found message, and any other failure shows the generic save
         // error.
         showMessage(R.string.document_not_found_error);
         LOG.log(Level.WARNING, "Cannot save file because it's been deleted", e);
      }
      catch (Exception e)
      {
         showMessage(com.oracle.webcenter.content.android.R.string.save_error);
         LOG.log(Level.WARNING, "Error saving local file", e);
      }
   }

   @Override
   protected boolean getRootCanCreate()
   {
      // This reports that the root does not allow creating documents.
      return false;
   }

   @Override
   protected int getRootIcon()
   {
      return com.oracle.webcenter.content.android.R.drawable.wc_content_launcher;
   }
}
