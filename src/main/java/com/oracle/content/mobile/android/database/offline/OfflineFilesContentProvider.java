/*
 * A read-only content provider that serves offline downloaded files and temp-download cache
 * entries by content URI. onCreate sets the default crypto key, builds the authority from the
 * package name and registers two URI patterns, so the static URI builders work only after it has
 * run. query, getType and openFile each route by the matched pattern: offline items are read from
 * the OfflineFile table, and temp items come from TempDownloadCache. Opening a file either opens
 * the stored path directly or streams it through decryptFile. decryptFile writes a decrypted copy,
 * returns a read-only descriptor and schedules deletion of that copy after 30 seconds. insert,
 * delete and update always throw.
 */
package com.oracle.content.mobile.android.database.offline;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.content.mobile.android.download.TempDownloadCache;
import com.oracle.content.mobile.android.offline.DeleteLocalFileManager;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public final class OfflineFilesContentProvider extends ContentProvider
{
    private static final Logger LOG = LogUtil.getLogger(OfflineFilesContentProvider.class);

    /**
     * Match codes returned by uriMatcher; query, getType and openFile switch on them.
     */
    private static final int DOWNLOAD_ITEM_URI = 1;
    private static final int TEMP_ITEM_URI = 2;
    /**
     * Appended to the package name, so a package p gives the authority "p.downloads".
     */
    private static final String AUTHORITY_SUFFIX = ".downloads";

    /**
     * Download URIs have the form DownloadFile/<serverAccountId>/<id>, and temp URIs have the form
     * TempDownloadFile/<serverAccountId>/<id>/<name>.
     */
    public static final String DOWNLOAD_URI_PATH_SEGMENT = "DownloadFile";
    public static final String TEMP_URI_PATH_SEGMENT = "TempDownloadFile";

    // Default timer for deleting decrypted files
    private static final long DEFAULT_DELETE_TIMER = 30 * 1000;

    /**
     * Static and set only by onCreate; until then getAuthority throws.
     */
    private static String authority;

    /**
     * Shared by all instances and rebuilt on each onCreate.
     */
    private static UriMatcher uriMatcher;

    /**
     * Tracks the pending delayed deletions of decrypted copies, so a reopen can cancel one.
     */
    private DeleteLocalFileManager deleteLocalFileManager;

    @Override
    public boolean onCreate() {
        // Initialize with the default crypto key.
        ContentApplication.appCtx().initDefaultCryptoKey(getContext().getContentResolver());
        // The authority must be assigned before the matcher and the URI builders use it.
        initUriMatcher(authority = getContext().getPackageName() + AUTHORITY_SUFFIX);
        deleteLocalFileManager = new DeleteLocalFileManager();
        return true;
    }

    private static void initUriMatcher(String authority) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each "*" matches exactly one segment, so download URIs need two segments after the
        // prefix and temp URIs need three.
        uriMatcher.addURI(authority, DOWNLOAD_URI_PATH_SEGMENT + "/*/*", DOWNLOAD_ITEM_URI);
        uriMatcher.addURI(authority, TEMP_URI_PATH_SEGMENT + "/*/*/*", TEMP_ITEM_URI);
    }

    /**
     * Throws instead of returning null, so building a URI before the provider is created fails
     * immediately.
     */
    public static String getAuthority() {
        if (authority == null) {
            throw new NullPointerException("InternalFilesContentProvider authority has not yet been initialized");
        }
        return authority;
    }

    public static Uri getOfflineFileUri(ResourceId resourceId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(
            OfflineFilesContentProvider.getAuthority()).path(DOWNLOAD_URI_PATH_SEGMENT).appendPath(
                resourceId.serverAccountId).appendPath(resourceId.id).build();
    }

    /**
     * optionalName becomes the third segment, which the temp pattern requires for a match.
     */
    public static Uri getTempDownloadFileUri(ResourceId itemResourceId, String optionalName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(
            OfflineFilesContentProvider.getAuthority()).path(TEMP_URI_PATH_SEGMENT).appendPath(
                itemResourceId.serverAccountId).appendPath(itemResourceId.id).appendPath(optionalName).build();
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {

        // An unmatched URI throws IllegalArgumentException rather than returning null.
        switch (uriMatcher.match(uri)) {
        case DOWNLOAD_ITEM_URI:
            return queryDownloads(uri, projection, selection, selectionArgs);
        case TEMP_ITEM_URI:
            return queryTempDownloads(uri, projection, selection, selectionArgs);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    private Cursor queryDownloads(Uri uri, String[] projection, String selection,
        String[] selectionArgs) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("OfflineFile");
        // In strict mode, any requested column that is not a key of the projection map is
        // rejected; a "_data" request is rewritten to the display-name column.
        qb.setStrict(true);
        qb.setProjectionMap(OfflineFilesContract.PROJECTION_MAP);

        // The caller's selection goes through InternalFilesContentProvider helpers, and the
        // arguments go through them together with the URI.
        selection = InternalFilesContentProvider.getItemSelection(selection);
        selectionArgs = InternalFilesContentProvider.getItemSelectionArgs(selectionArgs, uri);

        Cursor cursor =
            qb.query(ContentDatabaseHelper.getInstance().getReadableDatabase(), projection, selection, selectionArgs,
                null, null, null);
        // Lets observers registered on this URI be notified through this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    private TempDownloadCache.Entry getTempDownloadEntry(Uri uri) {
        return TempDownloadCache.getInstance().get(InternalFilesContentProvider.getTempDownloadCacheKeyFromUri(uri));
    }


    private Cursor queryTempDownloads(Uri uri, String[] projection, String selection,
        String[] selectionArgs) {

        // When the cache has no entry for the URI, the result is null rather than an empty cursor.
        TempDownloadCache.Entry tmp = getTempDownloadEntry(uri);
        if (tmp == null) {
            return null;
        }

        // Every column validateProjection returns is either display name or size, so every slot in
        // the row is filled. For example, {"_data","_size"} becomes {"_display_name","_size"} with
        // the row {name, size}.
        String[] validColumns = OfflineFilesContract.validateProjection(projection);
        Object[] row = new Object[validColumns.length];
        int pos = 0;
        for (String column : validColumns) {
            if (OfflineFilesContract.Columns.DISPLAY_NAME.equals(column)) {
                row[pos++] = tmp.getName();
            } else if (OfflineFilesContract.Columns.SIZE.equals(column)) {
                row[pos++] = tmp.getSize();
            }
        }
        // One row is built from the cache entry; 1 is the initial row capacity.
        MatrixCursor cursor = new MatrixCursor(validColumns, 1);
        cursor.addRow(row);

        return cursor;
    }



    /**
     * insert, delete and update all throw UnsupportedOperationException, so callers can only read.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("OfflineFilesContentProvider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("OfflineFilesContentProvider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("OfflineFilesContentProvider is read-only");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case DOWNLOAD_ITEM_URI:
            return getDownloadFileType(uri);
        case TEMP_ITEM_URI:
            return getTempDownloadFileType(uri);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Queries this provider for the item's display name and derives the MIME type from that name.
     * The result is null when there is no row or when any exception occurs, which is logged.
     */
    private String getDownloadFileType(Uri uri) {
        Cursor cursor = null;

        String projection[] = { OfflineFilesContract.Columns.DISPLAY_NAME };
        String mimeString = null;
        try {
            cursor = query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                String name = OfflineFilesDAO.getName(cursor);
                mimeString = MimeTypeUtil.getMimeTypeFromFileName(name);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed to parse an item id; uri=" + uri.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mimeString;
    }

    private String getTempDownloadFileType(Uri uri) {
        TempDownloadCache.Entry tmp = getTempDownloadEntry(uri);
        // Like queryTempDownloads, returns null when the cache has no entry for the URI.
        if (tmp == null) {
            return null;
        }
        String fileName = tmp.getName();
        return MimeTypeUtil.getMimeTypeFromFileName(fileName);
    }
    /**
     * Passes a null signal, so this overload cannot be cancelled.
     */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFile(uri, mode, null);
    }
    /**
     * {@inheritDoc}
     */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal cancellationSignal)
        throws FileNotFoundException {
        LOG.log(Level.FINE, "openFile: uri=" + uri.toString() + "; mode=" + mode);
        // Only the exact mode "r" is accepted; modes such as "w" or "rw" throw
        // FileNotFoundException before the URI is matched.
        if (!"r".equals(mode)) {
            String message = "Open mode '" + mode + "' is not supported";
            LOG.log(Level.WARNING, message);
            throw new FileNotFoundException(message);
        }

        switch (uriMatcher.match(uri)) {
        case DOWNLOAD_ITEM_URI:
            return openDownloadFile(uri, cancellationSignal);
        case TEMP_ITEM_URI:
            return openTempDownloadFile(uri, cancellationSignal);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    private void throwIfCanceled(CancellationSignal cancellationSignal) throws OperationCanceledException {
        // The signal is optional; only a given signal can cancel the operation.
        if (cancellationSignal != null) {
            cancellationSignal.throwIfCanceled();
        }
    }

    /**
     * Opens the offline file for the given URI, decrypting it into a temporary
     * cached file if it is encrypted.
     * @param uri the offline file URI.
     * @param cancellationSignal cancellation signal for the long-running operation
     * @throws FileNotFoundException if the file does not exist
     */
    private ParcelFileDescriptor openDownloadFile(Uri uri, CancellationSignal cancellationSignal)
        throws FileNotFoundException {
        // Checked before any database work, so an already-cancelled call does no I/O.
        throwIfCanceled(cancellationSignal);

        Cursor cursor = null;
        ParcelFileDescriptor fileDescriptor = null;

        try {
            // Raw table columns are read without the projection map, so "_data" here is the stored
            // file path, not the display name.
            String[] projection =
                { "_data", "OFFLINE_IV", "CIPHER_TYPE" };
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("OfflineFile");

            String selection = InternalFilesContentProvider.getItemSelection(null);
            String[] selectionArgs = InternalFilesContentProvider.getItemSelectionArgs(null, uri);

            cursor =
                qb.query(ContentDatabaseHelper.getInstance().getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, null);
            // A missing row is reported as FileNotFoundException, the exception openFile declares.
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("DB record not found for uri " + uri.toString());
            }
            String path = OfflineFilesDAO.getPath(cursor);

            if (StringUtils.isEmpty(path)) {
                throw new FileNotFoundException("No path in the DB record for uri " + uri.toString());
            }

            // A non-empty IV marks an encrypted file; the IV and cipher type are passed to the
            // decryption stream together with the offline key.
            String offlineIV = OfflineFilesDAO.getEncryptionInitialValue(cursor);
            Crypto.CipherType cipherType =
                OfflineFilesDAO.getCipherType(cursor);
            if (!StringUtils.isEmpty(offlineIV)) {
                /* The file is encrypted, so we decrypt it into a cached file and use that instead. */
                Crypto.CredentialsHolder credentialsHolder =
                    com.oracle.content.mobile.android.session.SecurityManager.instance().getOfflineEncryptionKey();

                File encryptedFile = new File(path);

                // If the stored path no longer exists, FileNotFoundException propagates from here
                // to the caller.
                FileInputStream fileInput = new FileInputStream(encryptedFile);
                InputStream inputStream = null;
                try {
                    inputStream =
                        Crypto.constructDecryptionStream(fileInput,
                            credentialsHolder,
                            offlineIV,
                            cipherType);
                } finally {
                    // If building the decryption stream throws, the raw input is closed here. Once
                    // the stream exists, decryptFile owns it and closes it.
                    if (inputStream == null) {
                        IOUtils.closeQuietly(fileInput);
                    }
                }
                // The decrypted copy is named after the encrypted file's name.
                fileDescriptor = decryptFile(encryptedFile.getName(), inputStream, cancellationSignal);
            } else {
                /* The file is not encrypted, so we simply open and return it. */
                File encryptedFile = new File(path);
                fileDescriptor = ParcelFileDescriptor.open(encryptedFile, ParcelFileDescriptor.MODE_READ_ONLY);
            }

        } catch (GeneralSecurityException e) {
            // Security failures are only logged; fileDescriptor stays null and the method ends in
            // FileNotFoundException below.
            LOG.log(Level.SEVERE, "Error opening offline file", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (fileDescriptor != null) {
            return fileDescriptor;
        } else {
            throw new FileNotFoundException();
        }
    }

    /**
     * Decrypts given file into a temporary cached file for using with
     * a Media Player/Viewer.
     * @param tmpFileUri the temp file URI.
     * @param cancellationSignal cancellation signal for the long-running operation
     * @throws FileNotFoundException if the file does not exist
     */
    private ParcelFileDescriptor openTempDownloadFile(Uri tmpFileUri,
        CancellationSignal cancellationSignal) throws FileNotFoundException {
        // Like openDownloadFile, this checks for cancellation before touching the cache.
        throwIfCanceled(cancellationSignal);

        TempDownloadCache.Entry tmp = TempDownloadCache.getInstance()
            .get(InternalFilesContentProvider.getTempDownloadCacheKeyFromUri(tmpFileUri));

        // A missing entry and an entry without a file are both reported as FileNotFoundException.
        if (tmp == null || tmp.getFile() == null) {
            LOG.log(Level.SEVERE, "No file in temp download cache for {0}", tmpFileUri.toString());
            throw new FileNotFoundException("No file in temp download cache");
        }

        // A zero size is only logged; the file is still opened, and the result is an empty
        // decrypted copy.
        if (tmp.getSize() == 0) {
            LOG.log(Level.FINE, "Temp download file {0} has 0 size", tmp.getFile().getPath());
        }

        InputStream inputStream;
        try {
            // Any exception from newInputStream is turned into FileNotFoundException so that
            // openFile's signature holds.
            inputStream = tmp.newInputStream();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Unable to read temp download file", e);
            throw new FileNotFoundException("Unable to read temp download file");
        }

        // Temp entries always go through decryptFile and are keyed by their file's name, the same
        // as encrypted offline files.
        return decryptFile(tmp.getFile().getName(), inputStream, cancellationSignal);
    }



    /**
     * Synchronized on the provider instance, so only one decryption runs at a time per instance.
     * This keeps two opens of the same name from writing one copy together.
     */
    private synchronized ParcelFileDescriptor decryptFile(String fileName, InputStream inputStream,
        CancellationSignal cancellationSignal) throws FileNotFoundException {
        ParcelFileDescriptor descriptor = null;
        FileOutputStream tmpOutput = null;
        File partial = null;
        int length;

        try {
            throwIfCanceled(cancellationSignal);
            // Return real decrypted file location
            File tmp = OfflineFileUtil.getDecryptedOfflineFilePath(getContext(), fileName);
            LOG.fine("Open temp file for " + fileName);

            // Cancel any pending deletion of this decrypted file
            deleteLocalFileManager.cancelFileDeletionTask(tmp);

            // An existing copy is reused without reading the input. The input is still closed in
            // the finally block.
            if (!tmp.exists()) {
                long start = System.currentTimeMillis();
                LOG.fine("Create temp file for " + fileName);
                // Marks the copy as incomplete until the loop finishes. A cancellation or I/O
                // error then deletes it in the finally block, so the next open writes it again
                // instead of reusing a truncated file.
                partial = tmp;
                tmp.createNewFile();
                tmpOutput = new FileOutputStream(tmp);

                long total = 0;
                // Each read returns at most 65536 bytes. For example, 150000 bytes usually take
                // three passes (65536, 65536, 18928), with cancellation checked after each pass.
                final int bufSize = 64 * 1024;
                byte[] buffer = new byte[bufSize];
                // The loop stops once read returns 0 or -1.
                while ((length = inputStream.read(buffer)) > 0) {
                    total += length;
                    tmpOutput.write(buffer, 0, length);
                    // OperationCanceledException is unchecked and not caught here, so it reaches
                    // the caller after the finally block has removed the partial file.
                    throwIfCanceled(cancellationSignal);
                }
                inputStream.close();
                tmpOutput.close();
                partial = null;
                long elapsed = System.currentTimeMillis() - start;
                LOG.log(Level.INFO, "[Performance] Decryption for {0}; bytes {1}; total time: {2} ms",
                    new Object[] { fileName, total, elapsed });
            }

            // Open a tmp decrypted file
            descriptor = ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY);
            // Each open cancels any pending deletion and schedules a new one, so a copy that is
            // reopened within 30 seconds is kept and its timer restarts.
            deleteLocalFileManager.scheduleFileDeletionTask(tmp, DEFAULT_DELETE_TIMER);

        } catch (IOException e) {
            LOG.log(Level.WARNING, "I/O error while reading file", e);
            // I/O failures are rethrown as FileNotFoundException, the only checked exception
            // openFile declares.
            throw new FileNotFoundException("I/O error occurred while reading file");
        } finally {
            // closeQuietly accepts null and already-closed streams, so these calls are harmless on
            // the success path and on the reuse path.
            IOUtils.closeQuietly(tmpOutput);
            IOUtils.closeQuietly(inputStream);
            if (partial != null) {
                partial.delete();
            }
        }

        return descriptor;
    }

}
