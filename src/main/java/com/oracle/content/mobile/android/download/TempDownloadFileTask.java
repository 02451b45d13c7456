/*
 * Downloads an item to an encrypted temporary file and records it in TempDownloadCache under its
 * resolved resource id and revision, not in the offline database. Each download gets its own key
 * holder and IV, and both are stored in the cache entry for later decryption.
 */
package com.oracle.content.mobile.android.download;

import android.content.Intent;
import android.net.Uri;

import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.mobile.android.util.Crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads a file to an encrypted temporary file kept in the {@link TempDownloadCache}.
 */
public final class TempDownloadFileTask extends DownloadTask
{

    /**
     * This is set in getFileOutputStream and stays null until then.
     */
    private File file;
    /**
     * The file of the cache entry that this download replaces.
     */
    private File oldFile;
    private Crypto.CredentialsHolder encryptionKey;
    private String encryptionIv;

    TempDownloadFileTask(int id, DownloadService download, Callback callback, oracle.webcenter.sync.data.File item, Intent execution)
    {
        super(id, download, callback, item, execution);
    }

    @Override
    protected void deletePreviousDownloadFile()
    {
        if (oldFile != null)
        {
            oldFile.delete();
        }
    }


    @Override
    protected OutputStream getFileOutputStream() throws Exception
    {
        file = TempDownloadCache.createTempFile(item.getName());
        // Unlike the explicit download, the temporary file is always encrypted.
        return Crypto.constructEncryptionStream(new FileOutputStream(file), encryptionKey, encryptionIv);
    }

    @Override
    public Uri getOfflineUri()
    {
        return OfflineFilesContentProvider.getTempDownloadFileUri(item.getResolvedResourceId(), item.getRevisionId());
    }

    private void updateEncryptionParameters()
    {
        // The key holder is built from a newly generated value, so each temporary file has its own
        // key.
        encryptionKey = Crypto.constructHolder(Crypto.generateInitializationVector());
        encryptionIv = Crypto.generateInitializationVector();
    }

    @Override
    protected void downloadFile() throws DownloadException
    {
        try
        {
            updateEncryptionParameters();
            super.downloadFile();
        }
        catch (DownloadException e)
        {
            // Only the partial file is removed; the cache is left unchanged on failure.
            if (file != null)
            {
                file.delete();
            }
            throw e;
        }

        TempDownloadCache cache = TempDownloadCache.getInstance();
        TempDownloadCache.CacheKey key = new TempDownloadCache.CacheKey(item.getResolvedResourceId(), item.getRevisionId());
        TempDownloadCache.Entry current = cache.get(key);
        if (current != null)
        {
            // Remembered so that deletePreviousDownloadFile can remove it.
            oldFile = current.getFile();
        }
        // put keeps the current entry instead when its modified time is later than the item's.
        cache.put(key, new TempDownloadCache.Entry(item, file, bytesRead, encryptionKey, encryptionIv, etag));
    }
}
