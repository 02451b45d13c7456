/*
 * Downloads an item for lasting offline use: it picks encryption parameters, saves the item's
 * thumbnail as a PNG, runs the base download, and then inserts or updates the item's offline
 * database record, keyed by resolved resource id. getFileOutputStream, its override here, opens
 * the destination file. When the download throws DownloadException, errorCleanup removes what this
 * attempt created: the thumbnail, the body file and any newly inserted record. The old record's
 * file and thumbnail paths are kept so that deletePreviousDownloadFile can remove the replaced
 * copies. The thumbnail is optional, and only an infected-file response for it stops the download.
 */
package com.oracle.content.mobile.android.download;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Downloads a file explicitly for offline access.
 */
public final class ExplicitDownloadTask extends DownloadTask
{

    private static final Logger LOG = LogUtil.getLogger(ExplicitDownloadTask.class);

    /**
     * Set only after the thumbnail is fully written, so errorCleanup deletes only a thumbnail that
     * this attempt produced.
     */
    private boolean thumbnailDownloaded = false;
    /**
     * True only when this attempt inserted a new record, as opposed to updating an existing one.
     */
    private boolean recordInserted = false;

    /**
     * Destination of the body; it is set only in getFileOutputStream and stays null until an
     * output stream is requested.
     */
    private File file;
    /**
     * Taken from the existing offline record in registerDownloadedFile, so that
     * deletePreviousDownloadFile can remove the replaced copy.
     */
    private File oldFile;

    private File thumbnail;
    private File oldThumbnail;

    /**
     * When this is null, getFileOutputStream writes unencrypted bytes.
     */
    private Crypto.CredentialsHolder encryptionKey;
    private String encryptionIv;

    ExplicitDownloadTask(int id, DownloadService download, Callback callback, oracle.webcenter.sync.data.File item, Intent execution)
    {
        super(id, download, callback, item, execution);
    }

    @Override
    protected void downloadFile() throws DownloadException
    {
        try
        {
            // The key and IV must be set before the output stream is opened, and the thumbnail is
            // fetched before the body.
            updateEncryptionParameters();
            downloadThumbnail();

            super.downloadFile();

            registerDownloadedFile();
        }
        catch (DownloadException e)
        {
            // Cleanup runs before the rethrow, so the caller still receives the original failure.
            errorCleanup();
            throw e;
        }
    }

    private void updateEncryptionParameters()
    {
        encryptionKey = com.oracle.content.mobile.android.session.SecurityManager.instance()
                                       .getOfflineEncryptionKey();
        // A new IV is generated for every download, and registerDownloadedFile stores it in the
        // record.
        encryptionIv = Crypto.generateInitializationVector();
    }

    private void errorCleanup()
    {
        if (thumbnailDownloaded)
        {
            thumbnail.delete();
        }
        if (file != null)
        {
            file.delete();
        }
        // A record that already existed and was only updated is left in place; only one inserted
        // by this attempt is deleted.
        if (recordInserted)
        {
            OfflineFilesDAO.acquire(context).delete(item.getResolvedResourceId()).release();
        }
    }
    @Override
    protected OutputStream getFileOutputStream() throws FileNotFoundException, GeneralSecurityException
    {
        OutputStream output = null;
        try
        {
        file = OfflineFileUtil.createOfflineFilePath(context, item.getName());
        output = new FileOutputStream(file);

        // The file stream is wrapped for encryption only when a key is available.
        return encryptionKey == null ? output : Crypto.constructEncryptionStream(output, encryptionKey, encryptionIv);
        }
        catch (GeneralSecurityException e)
        {
            // The raw stream is closed so that its handle does not stay open after an encryption
            // setup failure.
            IOUtils.closeQuietly(output);
            throw e;
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Error creating offline file path", e);
            IOUtils.closeQuietly(output);
            // The IOException is rethrown as FileNotFoundException to fit the declared exceptions.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private void downloadThumbnail() throws DownloadException
    {
        // The thumbnail step is skipped once the task is interrupted.
        if (isInterrupted())
        {
            return;
        }

        if (item.hasThumbnail())
        {
            InputStream input = null;
            FileOutputStream output = null;
            try
            {
                input = syncClient.getItemsService()
                                  .getThumbnail(item.getResolvedId(), item.getRevisionId())
                                  .getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(input);

                // The path is derived from the resolved id and revision, so a second download of
                // the same revision gets the same path.
                thumbnail =
                    OfflineFileUtil.getOfflineThumbnail(context,
                                                        item.getResolvedId(),
                                                        item.getRevisionId());
                output = new FileOutputStream(thumbnail);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
                // The bitmap's pixel memory is released now that it has been written.
                bmp.recycle();

                if (LOG.isLoggable(Level.FINE))
                {
                    LOG.log(Level.FINE,
                            "Saved offline thumbnail for ''{0}'' to ''{1}''",
                            new Object[] { item.getId(), thumbnail });
                }

                thumbnailDownloaded = true;
            }
            catch (ResourceNotFoundException e)
            {
                // A missing thumbnail only logs at info level, and the download continues without
                // one.
                LOG.log(Level.INFO, "Unable to download offline thumbnail for ''{0}''", item);
            }
            catch (InfectedFileException e)
            {
                // An infected thumbnail aborts the whole download with a VIRUS result, and
                // downloadFile's catch then runs errorCleanup.
                throw new DownloadException(ResultType.VIRUS, Level.INFO, "Infected file found", e);
            }
            catch (SyncException e)
            {
                LOG.log(Level.WARNING,
                        MessageFormat.format("Unable to download offline thumbnail for ''{0}''",
                                             item),
                        e);
            }
            catch (Exception e)
            {
                // Any other failure is logged, and the download continues without a thumbnail.
                LOG.log(Level.SEVERE,
                        MessageFormat.format("Unable to download offline thumbnail for ''{0}''",
                                             item),
                        e);
            }
            finally
            {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }
        }
    }

    @Override
    protected void deletePreviousDownloadFile()
    {
        if (oldFile != null)
        {
            oldFile.delete();
        }
        // For example, a second download of the same revision makes the old record's thumbnail URI
        // point at the path just written, so deleting it would remove the new thumbnail.
        if (oldThumbnail != null && !oldThumbnail.equals(thumbnail))
        {
            oldThumbnail.delete();
        }
    }

    private void registerDownloadedFile() throws DownloadException
    {
        try
        {
            boolean insert = false;
            // An existing record means the item is being replaced, and a missing one means it is
            // inserted.
            OfflineFile offline = OfflineFilesDAO.get(item.getResolvedResourceId());
            if (offline != null)
            {
                if (!StringUtils.isEmpty(offline.getPath()))
                {
                    oldFile = new File(offline.getPath());
                }
                if (!StringUtils.isEmpty(offline.getThumbnailUri()))
                {
                    Uri uri = Uri.parse(offline.getThumbnailUri());
                    oldThumbnail = new File(uri.getPath());
                }
                offline.update(item);
            }
            else
            {
                offline = new OfflineFile(item);
                insert = true;
            }

            offline.setTimestamp(Calendar.getInstance(Locale.getDefault()));
            offline.setSize(bytesRead);
            // The local revision is copied from the record's revision after update(item) has
            // applied the item.
            offline.setLocalRevisionId(offline.getRevisionId());
            offline.setEncryptionInitialValue(encryptionIv);
            offline.setCipherType(Crypto.CipherType.AES_CIPHER);
            offline.setPath(file.getAbsolutePath());

            if (thumbnailDownloaded && thumbnail != null)
            {
                offline.setThumbnailUri(Uri.fromFile(thumbnail).toString());
            }
            else
            {
                // An empty URI clears any thumbnail reference left from an earlier download.
                offline.setThumbnailUri("");
            }

            if (insert)
            {
                OfflineFilesDAO.acquire(context).insert(offline).release();
                // This flag lets errorCleanup delete the record if a later step fails.
                recordInserted = true;
                LOG.log(Level.FINE, "Inserted downloaded file " + item.getName());
            }
            else
            {
                OfflineFilesDAO.acquire(context).update(offline).release();
                LOG.log(Level.FINE, "Updated downloaded file " + item.getName());
            }
        }
        catch (Exception e)
        {
            // Every failure here is wrapped as a FAIL DownloadException, which makes downloadFile
            // clean up.
            throw new DownloadException(ResultType.FAIL,
                                        Level.SEVERE,
                                        "Unable to insert the downloaded file into the database",
                                        e);
        }
    }

    @Override
    public Uri getOfflineUri()
    {
        return OfflineFilesContentProvider.getOfflineFileUri(item.getResolvedResourceId());
    }

}
