/*
 * Exposes a content server's files, one root per account, to the Android storage access framework.
 * Roots come from the stored accounts, and folder listings come from an item list manager loaded
 * after a login. Single documents come from an item cache or the offline files table. Reads open a
 * permanent offline copy or a temporary download through the content resolver, fetching through
 * the bound download service when neither holds the current revision; writes and thumbnails go
 * through pipes whose other end is serviced on a cached thread pool. Subclasses supply root ids,
 * branding and saveFile, and onCreate must run before any query because it creates the item cache,
 * the toast handler and the service binding.
 */
package com.oracle.content.mobile.android.documentsprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesContentProvider;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.download.DownloadService;
import com.oracle.content.mobile.android.download.DownloadUtil;
import com.oracle.content.mobile.android.download.TempDownloadCache;
import com.oracle.content.mobile.android.image.OfflineThumbnailDownloader;
import com.oracle.content.mobile.android.image.ThumbnailDownloader;
import com.oracle.content.mobile.android.image.ThumbnailKey;
import com.oracle.content.mobile.android.image.ThumbnailSize;
import com.oracle.content.mobile.android.item.FolderItemListManager;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.android.item.ItemNameValidator;
import com.oracle.content.mobile.android.item.async.ItemCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsDeletedEvent;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.LoginTask;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BackgroundThreadFactory;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.ConnectivityUtils;
import com.oracle.mobile.android.util.Crypto;
import com.oracle.mobile.android.util.GraphicsUtil;
import com.oracle.mobile.android.util.NetworkStatusChangeEvent;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Abstract class for Android DocumentsProvider
 */
public abstract class FilesProvider extends DocumentsProvider {
    private static final Logger LOG = LogUtil.getLogger(FilesProvider.class);

    /* Projection used when querying root info. */
    private static final String[] DEFAULT_ROOT_PROJECTION =
        new String[] { Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON,
            Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID };

    /* Projection used when querying document info. */
    private static final String[] DEFAULT_DOCUMENT_PROJECTION =
        new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE };

    /* This is set on attach.
     * @see notifyChange() */
    private static String s_authority;

    /**
     * Created in onCreate and shared by queryDocument, getFile, deleteDocument and createDocument;
     * createDocument puts each new file here, so the picker's following open of that id finds it
     * through getFile.
     */
    protected FilesProviderItemCache itemCache;
    /**
     * Main-looper handler that shows each posted message's obj string as a long toast; showMessage
     * is its only sender here, which lets binder and pool threads raise toasts.
     */
    protected Handler handler;

    /**
     * The one folder currently being listed, accessed under synchronized(this) in
     * queryChildDocuments; it stays registered with itemListObserver while its fetch is incomplete
     * and is dropped once a listing finishes fully loaded.
     */
    private ItemListManager itemListManager;

    /**
     * Unbounded cached pool that runs recent-file bookkeeping, write pipes and thumbnail pipes, so
     * the binder thread that returns a descriptor is not held by a slow save or download.
     */
    protected final Executor executor =
        Executors.newCachedThreadPool(new BackgroundThreadFactory("files-provider"));
    /**
     * Set and cleared only by serviceConnection; it stays null until the bind started in onCreate
     * connects, and downloadFile refuses to run while it is null.
     */
    private DownloadService downloadService;

    /**
     * Receives the binder for DownloadService; the cast to LocalBinder relies on the service being
     * bound in this process.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * Bridges item list changes to the documents UI: each change notifies the current folder's
     * document URI, the same URI queryChildDocuments sets on a still-loading cursor, so the picker
     * queries the folder again.
     */
    private final DataSetObserver itemListObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Guards callbacks that arrive after setItemListManager has cleared the field.
            if (itemListManager != null) {
                Uri uri =
                    getNotificationUri(itemListManager.getFolderResourceId().id);
                // The third argument false asks the resolver not to request a network sync for
                // this change.
                getContext().getContentResolver().notifyChange(uri, null,
                                                               false);
            }
        }

        @Override
        public void onInvalidated() {
            // An invalidation shows the manager's error, if it has one, as a toast and then reuses
            // onChanged so the picker reloads what was fetched.
            if (itemListManager != null) {
                String message = itemListManager.getErrorMessage();
                if (!StringUtils.isEmpty(message)) {
                    showMessage(message);
                }
            }
            onChanged();
        }
    };

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Runs before onCreate; the authority is kept in a static so that notifyChange, which is
        // static and callable without a provider instance, and getNotificationUri can build URIs.
        super.attachInfo(context, info);
        s_authority = info.authority;
    }

    @Override
    public boolean onCreate() {
        // Sets up what the query and open methods depend on, in this order: crypto key, item
        // cache, download service binding, network event subscription and toast handler. The bind
        // is asynchronous, so downloadService can still be null when the first openDocument
        // arrives.
        ContentApplication.appCtx().initDefaultCryptoKey(getContext().getContentResolver());
        itemCache = new FilesProviderItemCache();
        getContext().bindService(new Intent(getContext(), DownloadService.class), serviceConnection,
                                 Context.BIND_AUTO_CREATE);
        // The new handler is not kept in a field, so it stays subscribed for the provider's
        // lifetime.
        BusProvider.eventBus().register(new BusEventHandler());
        handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    String msg = (String) message.obj;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            };
        return true;
    }

    /**
     * Ensures a logged-in sync client for the account and blocks the caller until the login task
     * finishes. With no network and the account cache already loaded, it returns false without
     * trying; if the client manager already holds a session, it returns true at once. Otherwise it
     * runs a login task for the account and maps its result: only SUCCESS yields true,
     * NO_CONNECTION_PROFILE also makes the picker re-read the roots, and an interrupt cancels the
     * pending task.
     */
    private boolean initSession(String accountId) {
        if (!ConnectivityUtils.isNetworkConnected(getContext()) && AccountDAO.isInitialized()) {
            return false;
        }
        if (SyncClientManager.isInitialized(accountId)) {
            return true;
        }
        LoginTask task = null;
        ContentApplication appCtx = ContentApplication.appCtx();
        try {
            LOG.fine("Login from FilesProvider");
            Bundle bundle = new Bundle();
            // The account id travels to the login task in this bundle under this extra key.
            bundle.putString("oracle.wcc.intent.extra.ACCOUNT_ID", accountId);

            task = appCtx.getTaskManager().executeLoginTask(null, false, false, bundle);
            // Blocks the current binder thread until the login completes.
            LoginTask.LoginResult result = task.get();
            switch (result) {
            case SUCCESS:
                LOG.log(Level.FINEST, "Successful login in files provider");
                break;
            case NO_CONNECTION_PROFILE:
                LOG.log(Level.WARNING, "Account no longer exists");
                // The account is gone, so the picker is told to query the roots again.
                notifyChange(getContext());
                return false;
            default:
                LOG.log(Level.WARNING,
                    "Unable to connect in files provider: " + result.name());
                return false;
            }
            return true;
        } catch (InterruptedException e) {
            if (task != null) {
                // Cancels the login with interruption, since nothing will wait for its result any
                // more.
                task.cancel(true);
            }
            LOG.log(Level.INFO, "Login interrupted in files provider");
            return false;
        } catch (ExecutionException e) {
            LOG.log(Level.WARNING, "Error during login in files provider", e);
            return false;
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        try {
            if (!AccountDAO.isInitialized()) {
                AccountDAO.initCache();
            }
            MatrixCursor result = new MatrixCursor(resolveRootProjection(projection));
            for (ConnectionProfile account : AccountDAO.getAccounts()) {
                MatrixCursor.RowBuilder row = result.newRow();
                // The root id depends on connectivity at query time: for account a, a connected
                // device gets getRootResourceId(a) and a disconnected one gets
                // getOfflineRootResourceId(a). Network change events call notifyChange, so the
                // roots are read again and the id switches.
                ResourceId rootId =
                    ConnectivityUtils.isNetworkConnected(getContext()) ? getRootResourceId(account.getAccountId()) : getOfflineRootResourceId(account.getAccountId());
                String rootIdString = rootId.toString();
                row.add(Root.COLUMN_ROOT_ID, rootIdString);
                row.add(Root.COLUMN_DOCUMENT_ID, rootIdString);
                row.add(Root.COLUMN_TITLE, getApplicationName());
                row.add(Root.COLUMN_SUMMARY, account.getName());
                // Every root row advertises create support, whereas the root document's own create
                // flag comes from getRootCanCreate in includeRootDocument.
                row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE);
                row.add(Root.COLUMN_ICON, getRootIcon());
            }
            return result;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error querying roots", e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        try {
            ResourceId resourceId = ResourceId.valueOf(documentId);
            MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
            // The account comes from the id itself, so both root ids are computed for that account
            // and compared with the whole id.
            if (getRootResourceId(resourceId.serverAccountId).equals(resourceId) ||
                getOfflineRootResourceId(resourceId.serverAccountId).equals(resourceId)) {
                includeRootDocument(result, documentId);
            } else {
                Item item = itemCache.get(resourceId, false);
                if (item != null) {
                    includeDocument(result, item);
                } else {
                    OfflineFile offlineFile = OfflineFilesDAO.get(resourceId);
                    if (offlineFile != null) {
                        includeDocument(result, offlineFile);
                    } else {
                        throw new FileNotFoundException("Item not found: id=" + documentId);
                    }
                }
            }
            return result;
        } catch (FileNotFoundException e) {
            // Rethrown as is, so the "Item not found" case is not logged as a severe error.
            throw e;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error querying document " + documentId, e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * Switches the observed folder. For the same folder, the current manager and its registration
     * are kept, so a repeated query does not restart loading. For a different folder or null, the
     * old manager is unregistered and dropped. A non-null folder then reuses the manager
     * ItemListManager already holds for that id, or creates a FolderItemListManager, and registers
     * the observer. The caller holds the provider's lock.
     */
    private void setItemListManager(ResourceId folderId) {
        if (itemListManager != null) {
            if (itemListManager.getFolderResourceId().equals(folderId)) {
                return;
            } else {
                itemListManager.unregisterDataSetObserver(itemListObserver);
                itemListManager = null;
            }
        }
        if (folderId != null) {
            itemListManager = ItemListManager.getItemListManager(folderId);
            if (itemListManager == null) {
                itemListManager = new FolderItemListManager(getContext(), folderId);
            }
            itemListManager.registerDataSetObserver(itemListObserver);
        }
    }

    /**
     * Builds the folder's document URI under this provider's authority. The observer notifies this
     * URI and loading cursors watch it, so both use the folder id from the manager.
     */
    private Uri getNotificationUri(String documentId) {
        return DocumentsContract.buildDocumentUri(s_authority, documentId);
    }

    @Override
    public Cursor queryChildDocuments(String documentId, String[] projection, String sortOrder)
        throws FileNotFoundException {
        ChildDocumentsCursor result = new ChildDocumentsCursor(resolveDocumentProjection(projection));
        ResourceId parentId = ResourceId.valueOf(documentId);
        String accountId = parentId.serverAccountId;
        try {
            // The login attempt comes before the branch, so it also runs while the offline root is
            // browsed; its result is only used for online folders.
            boolean sessionInitialized = initSession(accountId);
            if (getOfflineRootResourceId(accountId).equals(parentId)) {
                if (ConnectivityUtils.isNetworkConnected(getContext())) {
                    // Connected while the offline root is shown: the roots are re-read, and
                    // queryRoots now returns the online root id.
                    notifyChange(getContext());
                }
                queryOfflineDocuments(result, accountId);
            } else if (!ConnectivityUtils.isNetworkConnected(getContext())) {
                LOG.log(Level.FINE, "Not connected and parent id is not offline root");
                // The roots are re-read so the picker can move to the offline root.
                notifyChange(getContext());
                showMessage(R.string.no_connection_no_internet);
            } else if (!sessionInitialized) {
                showMessage(R.string.no_connection_server_unavailable);
            } else synchronized (this) {
                setItemListManager(parentId);
                // An error left from an earlier load of this folder is shown before refreshing.
                String message = itemListManager.getErrorMessage();
                if (!StringUtils.isEmpty(message)) {
                    showMessage(message);
                }
                itemListManager.refresh(true);
                // fetchDone is read before the rows are copied. The loop then adds items from
                // index 0 upward and stops at the first index ensureItemAvailable rejects; for
                // example, with three items available it adds indexes 0 to 2 and stops at 3.
                boolean fetchDone = itemListManager.isFetchDone();
                for (int i = 0; itemListManager.ensureItemAvailable(i); i++) {
                    Item item = itemListManager.get(i);
                    includeDocument(result, item);
                }
                // Fully fetched: no more items will arrive, so the manager is released and its
                // observer removed. Otherwise the cursor watches the folder URI and is flagged as
                // loading. When more items arrive, the observer's notification makes the picker
                // query again, and the same manager is still in place.
                if (fetchDone) {
                    setItemListManager(null);
                } else {
                    Uri notificationUri = getNotificationUri(itemListManager.getFolderResourceId().id);
                    result.setNotificationUri(getContext().getContentResolver(), notificationUri);
                    result.getExtras().putBoolean(DocumentsContract.EXTRA_LOADING, true);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error querying documents in folder " + documentId, e);
            showMessage(R.string.browse_error_generic);
        }
        return result;
    }

    /**
     * The root row holds only the id, the directory type and, when the subclass allows it, the
     * create flag. MatrixCursor.RowBuilder.add by column name ignores columns missing from the
     * projection, and columns never set stay null.
     */
    private void includeRootDocument(MatrixCursor result, String rootId) {
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, rootId);
        row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
        if (getRootCanCreate()) {
            row.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
        }
    }

    /**
     * Maps a server item to a row. A file gets its size (null unless it is a cloud file), a MIME
     * type from the file, write from the UPDATE capability and thumbnail support when it has one.
     * A folder gets the directory type and create from WRITE. DELETE on any item adds the delete
     * flag. Example: a file with UPDATE and DELETE and no thumbnail gets FLAG_SUPPORTS_WRITE |
     * FLAG_SUPPORTS_DELETE.
     */
    private MatrixCursor.RowBuilder includeDocument(MatrixCursor result, Item item) {
        MatrixCursor.RowBuilder row = result.newRow();
        // The resolved id is what openDocument, queryDocument and deleteDocument later parse back
        // with ResourceId.valueOf.
        row.add(Document.COLUMN_DOCUMENT_ID, item.getResolvedResourceId().toString());
        row.add(Document.COLUMN_DISPLAY_NAME, item.getName());
        row.add(Document.COLUMN_LAST_MODIFIED, item.getModifiedTime().getTimeInMillis());

        int flags = 0;
        if (item.isFile()) {
            File file = (File) item;
            row.add(Document.COLUMN_SIZE, file.isCloud() ? file.getSize() : null);
            row.add(Document.COLUMN_MIME_TYPE, MimeTypeUtil.getMimeType(file));
            if (file.getCapability(CapabilityEnum.UPDATE)) {
                flags |= Document.FLAG_SUPPORTS_WRITE;
            }
            if (file.hasThumbnail()) {
                flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
            }
        } else {
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            if (item.getCapability(CapabilityEnum.WRITE)) {
                flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
            }
        }
        if (item.getCapability(CapabilityEnum.DELETE)) {
            flags |= Document.FLAG_SUPPORTS_DELETE;
        }
        row.add(Document.COLUMN_FLAGS, flags);
        return row;
    }

    /**
     * Builds a row for a locally stored file; rows for the offline root come from
     * queryOfflineDocuments, and queryDocument uses this as a fallback. Permissions come from the
     * stored flag bits rather than live capabilities, and the MIME type comes from the file name.
     * A non-blank stored thumbnail URI enables thumbnails, which readThumbnail serves through the
     * offline thumbnail downloader when the file is synced.
     */
    protected void includeDocument(MatrixCursor result, OfflineFile file) {
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, file.getResourceId().toString());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_LAST_MODIFIED, file.getTimestamp().getTimeInMillis());
        row.add(Document.COLUMN_SIZE, file.getSize());
        row.add(Document.COLUMN_MIME_TYPE, MimeTypeUtil.getMimeTypeFromFileName(file.getName()));

        int flags = 0;
        // offline file flag: content may be updated
        if (file.checkFlag(OfflineFile.FLAG_UPDATE_PERMISSION)) {
            flags |= Document.FLAG_SUPPORTS_WRITE;
        }
        // offline file flag: may be deleted
        if (file.checkFlag(OfflineFile.FLAG_DELETE_PERMISSION)) {
            flags |= Document.FLAG_SUPPORTS_DELETE;
        }
        if (!StringUtils.isBlank(file.getThumbnailUri())) {
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        row.add(Document.COLUMN_FLAGS, flags);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId,
                                             String mode,
                                             CancellationSignal signal)
        throws FileNotFoundException {
        ResourceId resourceId = ResourceId.valueOf(documentId);
        try {
            LOG.log(Level.FINE, "Open document accountId={0}, id={1}, mode={2}",
                    new Object[] { resourceId.serverAccountId, resourceId.id, mode });
            if (IdMapper.isFileId(resourceId.id) || IdMapper.isUnfiledId(resourceId.id)) {
                initSession(resourceId.serverAccountId);

                File file = getFile(resourceId);
                if (file.isShortcut()) {
                    file = file.getTarget();
                    if (file == null) {
                        LOG.log(Level.SEVERE, "Shortcut is missing target file");
                        throw new FileNotFoundException("Shortcut is missing target file");
                    }
                }
                // Copied after the shortcut is resolved, so the target rather than the shortcut is
                // recorded as recent.
                final File recentFile = file;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ContentApplication.appCtx().getRecentFilesCache().put(recentFile);
                    }
                });
                switch (mode) {
                case "r":
                    return startRead(file, mode, signal);
                case "w":
                case "wt":
                    try {
                        // Writes go to the resolved id of the file, which is the target for a
                        // shortcut. An IOException from creating the pipe becomes
                        // FileNotFoundException.
                        return startWrite(file.getResolvedResourceId(), signal);
                    } catch (IOException e) {
                        throw new FileNotFoundException(e.getMessage());
                    }
                default:
                    LOG.log(Level.SEVERE, "Unsupported mode {0}", mode);
                    throw new FileNotFoundException("Unsupported mode: " + mode);
                }
            } else {
                LOG.log(Level.SEVERE, "Invalid file id {0}", documentId);
                throw new FileNotFoundException("Invalid file id " + documentId);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error opening document " + documentId, e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private ParcelFileDescriptor startRead(File file, String mode, CancellationSignal signal)
        throws FileNotFoundException {
        ResourceId resourceId = file.getResolvedResourceId();
        boolean isTemp;
        String revisionId = file.getRevisionId();
        TempDownloadCache.CacheKey cacheKey = new TempDownloadCache.CacheKey(resourceId, revisionId);
        if (OfflineFileUtil.isFileVersionDownloaded(resourceId, revisionId)) {
            isTemp = false;
        } else if (getTempDownloadCache().contains(cacheKey)) {
            isTemp = true;
        } else {
            // A download is temporary only when no version at all is stored offline. Example:
            // revision 5 is requested and revision 4 is stored offline; neither exact check
            // matches, any-version is true, so isTemp is false and the download is requested for
            // permanent storage.
            isTemp = !OfflineFileUtil.isFileAnyVersionDownloaded(resourceId);
            if (ConnectivityUtils.isNetworkConnected(getContext())) {
                downloadFile(file, isTemp, signal);
            } else {
                if (isTemp && getTempDownloadCache().get(cacheKey) == null) {
                    showMessage(R.string.no_connection_no_internet);
                    throw new FileNotFoundException("No connection and file has not been downloaded");
                } else {
                    showMessage(getContext().getString(R.string.files_provider_out_of_date, file.getName()));
                }
            }
        }
        Uri uri;
        if (isTemp) {
            uri = OfflineFilesContentProvider.getTempDownloadFileUri(resourceId, revisionId);
        } else {
            uri = OfflineFilesContentProvider.getOfflineFileUri(resourceId);
        }
        // The descriptor comes through the content resolver from the offline files provider's URI,
        // not from opening a file path here.
        return getContext().getContentResolver().openFileDescriptor(uri, mode, signal);
    }

    /**
     * Downloads a file content using the {@link DownloadService}.
     * @param file Define which file is downloaded
     * @param isTemp If set to true, temporary cache will be used to save the file,
     * if false - it will be saved in permanent storage
     * @throws FileNotFoundException
     */
    protected void downloadFile(File file, boolean isTemp, CancellationSignal signal) throws FileNotFoundException {
        // The bind from onCreate may not have connected yet, or the service may have disconnected;
        // in both cases no download can start.
        if (downloadService == null) {
            LOG.log(Level.SEVERE, "Not connected to download service");
            throw new FileNotFoundException("Not connected to download service");
        }
        showMessage(getContext().getString(R.string.files_provider_download, file.getName()));
        // Starts the request and then blocks this thread on getResult until the request ends.
        int requestId = downloadService.download(file, null, true, isTemp);
        ResultType result;
        try {
            result = downloadService.getResult(requestId);
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Download was interrupted", e);
            // An interrupt surfaces as an unchecked CancellationException, which the general catch
            // in openDocument turns into FileNotFoundException.
            throw new CancellationException();
        } catch (ExecutionException e) {
            LOG.log(Level.SEVERE, "Download failed", e.getCause());
            throw new FileNotFoundException(e.getCause().getMessage());
        }
        // Any non-success result is mapped to a user message, which is shown as a toast and used
        // as the exception message.
        if (!ResultType.SUCCESS.equals(result)) {
            int msgId = DownloadUtil.getErrorMessage(result);
            String msg = getContext().getString(msgId);
            LOG.log(Level.WARNING, "Error downloading file: " + msg);
            showMessage(msg);
            throw new FileNotFoundException(msg);
        }
    }

    protected File getFile(ResourceId resourceId) throws FileNotFoundException {
        // Looks in the item cache first, then converts an offline files record into a file. A
        // cached item that is a folder is an error and does not fall through to the offline table.
        Item item = itemCache.get(resourceId, true);
        if (item != null) {
            if (item.isFile()) {
                return (File) item;
            } else {
                LOG.log(Level.SEVERE, "Item {0} is not a file: id", resourceId);
                throw new FileNotFoundException("Item is not a file: id = " + resourceId);
            }
        }
        OfflineFile offlineFile = OfflineFilesDAO.get(resourceId);
        if (offlineFile != null) {
            return OfflineFilesDAO.getFileFromOfflineFile(offlineFile);
        }
        throw new FileNotFoundException("Item not found in item cache or offline files cache");
    }

    private ParcelFileDescriptor startWrite(final ResourceId resourceId, final CancellationSignal signal)
        throws IOException {

        // Returns the write end of a reliable pipe to the caller and saves from the read end on
        // the pool, so the binder call returns at once. Because the pipe is reliable, a writer
        // that closes with an error is seen by the reader through checkError, which writeLocalFile
        // calls after each chunk.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();
        final ParcelFileDescriptor readEnd = pipe[0];
        final ParcelFileDescriptor writeEnd = pipe[1];

        executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveFile(resourceId, signal, readEnd);
                }
            });

        return writeEnd;
    }

    /**
     * Saves a file related to the passed-in resourceId
     * @param resourceId The id of the file
     * @param signal Cancellation signal
     * @param readEnd Pipe input from which the file content is read
     */
    protected abstract void saveFile(ResourceId resourceId, CancellationSignal signal,
                             ParcelFileDescriptor readEnd);

    protected void throwIfCanceled(CancellationSignal signal) throws OperationCanceledException {
        // A null signal means the operation cannot be cancelled; otherwise
        // OperationCanceledException is thrown once cancellation is requested.
        if (signal != null) {
            signal.throwIfCanceled();
        }
    }

    protected boolean isCanceled(CancellationSignal signal) {
        // Non-throwing form for the check before work starts; a null signal counts as not
        // cancelled.
        return signal != null && signal.isCanceled();
    }

    protected void writeLocalFile(OfflineFile offlineFile, boolean temp, java.io.File file,
                                  CancellationSignal signal, ParcelFileDescriptor readEnd) {
        // Stores bytes written into the pipe as the local copy of an offline file. The read end is
        // drained in 20 KiB chunks into the given file through an encrypting stream. The record is
        // then marked as modified on the client, with its new size, path, IV and cipher, and
        // stored. A temp file is inserted as a new record and its temp cache entry removed;
        // otherwise the existing record is updated. On cancellation or any error the partial file
        // is deleted, and both streams are closed in the finally.
        if (isCanceled(signal)) {
            LOG.log(Level.INFO, "Cancel save of local file");
            // Cancelled before any read: the read end is closed so the writer gets an error
            // instead of blocking, and the target file is removed.
            IOUtils.closeQuietly(readEnd);
            file.delete();
            return;
        }
        FileInputStream in = null;
        OutputStream out = null;
        try {
            final long start = System.currentTimeMillis();
            in = new ParcelFileDescriptor.AutoCloseInputStream(readEnd);
            // Each save gets a fresh IV, which is stored on the record because the content cannot
            // be decrypted without it.
            String encryptionInitialValue = Crypto.generateInitializationVector();
            out = constructEncryptionOutputStream(file, encryptionInitialValue);
            byte[] buffer = new byte[20480];
            int read;
            int total = 0;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                out.write(buffer, 0, read);
                // Throws if the writer closed its end with an error, so a failed writer ends in
                // the save_error path and the partial file is deleted instead of being recorded.
                readEnd.checkError();
                throwIfCanceled(signal);
            }
            final long end = System.currentTimeMillis();
            // Bytes per millisecond, roughly kB/s; the max avoids dividing by zero when the copy
            // takes under one millisecond. Example: 204800 bytes in 100 ms gives 2048.
            final long speed = total / Math.max(end - start, 1);
            LOG.log(Level.INFO,
                    "Successfully wrote {0} bytes for file {1}; {2} kb/sec",
                    new Object[] { total, offlineFile.getName(), speed });

            offlineFile.setTimestamp(Calendar.getInstance());
            offlineFile.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_CLIENT);
            // Records the server revision this local edit was based on.
            offlineFile.setLocalRevisionId(offlineFile.getRevisionId());
            offlineFile.setSize(total);
            offlineFile.setPath(file.getPath());
            offlineFile.setEncryptionInitialValue(encryptionInitialValue);
            offlineFile.setCipherType(Crypto.CipherType.AES_CIPHER);
            if (temp) {
                // acquire, insert and release are chained, so the DAO is released in the same
                // statement.
                OfflineFilesDAO.acquire(getContext()).insert(offlineFile).release();
                TempDownloadCache.CacheKey cacheKey =
                    new TempDownloadCache.CacheKey(offlineFile.getResourceId(),
                                                   offlineFile.getRevisionId());
                // The key uses the record's revision, the same pair createDocument and startRead
                // build for the file, so the temporary entry is dropped once the record exists.
                getTempDownloadCache().remove(cacheKey);
            } else {
                OfflineFilesDAO.acquire(getContext()).update(offlineFile).release();
            }
            OfflineFileUtil.notifyOverlayChanged(offlineFile);
        } catch (OperationCanceledException e) {
            LOG.log(Level.INFO, "Cancel save of local file", e);
            file.delete();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error saving local file", e);
            showMessage(R.string.save_error);
            file.delete();
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    private OutputStream constructEncryptionOutputStream(java.io.File file, String encryptionInitialValue)
        throws FileNotFoundException, GeneralSecurityException {
        // Opens the destination file and wraps it in an encrypting stream only when an offline
        // encryption key is available.
        OutputStream out = new FileOutputStream(file);
        Crypto.CredentialsHolder holder =
            com.oracle.content.mobile.android.session.SecurityManager.instance().getOfflineEncryptionKey();
        if (holder != null) {
            out = Crypto.constructEncryptionStream(out, holder, encryptionInitialValue);
        }
        return out;
    }

    public static void closeWithErrorQuietly(ParcelFileDescriptor fd, String error) {
        // Closes one end of a reliable pipe with a message, so the other end sees a failure rather
        // than a clean end of data. A null descriptor is ignored and a failing close is swallowed.
        if (fd != null) {
            try {
                fd.closeWithError(error);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    protected TempDownloadCache getTempDownloadCache() {
        // Overridable accessor for the shared temp cache; every temp lookup in this class goes
        // through it.
        return TempDownloadCache.getInstance();
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
        throws FileNotFoundException {
        // Creates an empty file on the server in the parent folder and returns its resolved id as
        // the new document id. The name is validated first; any result other than -1 is a message
        // id that is shown before failing. The check-in asks the server to resolve duplicate
        // names. The file goes into the item cache and gets an empty temp cache entry for its
        // revision, and an ItemCreatedEvent is posted on the main thread.
        ResourceId parentId = ResourceId.valueOf(parentDocumentId);
        OutputStream out = null;
        try {
            LOG.log(Level.INFO, "Creating empty new file on server: name=" + displayName + "; type=" + mimeType);

            int errorMsgId;
            errorMsgId = ItemNameValidator.validateName(displayName, true, false);
            if (errorMsgId != -1) {
                showMessage(errorMsgId);
                throw new FileNotFoundException("Invalid filename");
            }

            // The body is empty; its length, 0, is also passed as the content length.
            byte[] content = "".getBytes("UTF-8");
            FileContent fileContent =
                new FileContent(new ByteArrayInputStream(content), mimeType,
                                content.length, displayName);
            CheckinRequest request = CheckinRequest.checkinNew()
                .parentId(parentId.id)
                .content(fileContent)
                .conflictResolutionMethod(ConflictResolutionMethod.ResolveDuplicates);
            File file = SyncClientManager.getClient(parentId.serverAccountId).getItemsService().createFile(request);

            itemCache.put(file);
            // With this zero-byte entry in place, a read of this revision opens the temp URI in
            // startRead without downloading.
            java.io.File localFile = TempDownloadCache.createTempFile(displayName);
            TempDownloadCache.CacheKey cacheKey =
                new TempDownloadCache.CacheKey(file.getResolvedResourceId(), file.getRevisionId());
            TempDownloadCache.Entry entry =
                new TempDownloadCache.Entry(file, localFile, 0L, null, null, null);
            getTempDownloadCache().put(cacheKey, entry);
            BusProvider.mainThreadPoster().post(new ItemCreatedEvent(file));
            return file.getResolvedResourceId().toString();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error creating document " + displayName, e);
            showMessage(R.string.save_error);
            throw new FileNotFoundException(e.getMessage());
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Cloud accounts move the item to trash. Other accounts delete the item through deleteItem,
     * since a file's document id is its dDocName id, which deleteFolderedItem refuses.
     * Any failure is reported as FileNotFoundException.
     */
    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        ResourceId resourceId = ResourceId.valueOf(documentId);
        try {
            SyncClient syncClient = SyncClientManager.getClient(resourceId.serverAccountId);
            // The item is fetched before the server call so the event can carry it; the cloud
            // branch sends only the id to the trash service.
            Item item = itemCache.get(resourceId, true);
            if (syncClient.isCloud()) {
                syncClient.getTrashService().moveItemToTrash(resourceId.id);
            } else {
                syncClient.getItemsService().deleteItem(item);
            }
            // As for a delete made from the app's screens, the parent's cached list drops the item.
            BusProvider.mainThreadPoster().post(new ItemsDeletedEvent(item, syncClient.isCloud()));
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error deleting document " + documentId, e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(final String documentId,
                                                     final Point sizeHint,
                                                     final CancellationSignal signal)
        throws FileNotFoundException {
        // Returns the read end of a reliable pipe at once and renders the thumbnail into the write
        // end on the pool. The length is unknown because the PNG is produced while it is being
        // read. Failures after this point reach the reader as a pipe error, not as an exception
        // from this call.
        LOG.log(Level.FINE, "Open document thumbnail id={0}", documentId);

        ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createReliablePipe();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to create pipe");
            throw new FileNotFoundException(e.getMessage());
        }
        final ParcelFileDescriptor readEnd = pipe[0];
        final ParcelFileDescriptor writeEnd = pipe[1];
        executor.execute(new Runnable() {
                @Override
                public void run() {
                    readThumbnail(documentId, sizeHint, signal, writeEnd);
                }
            });

        return new AssetFileDescriptor(readEnd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private void readThumbnail(String documentId, Point sizeHint,
                               CancellationSignal signal,
                               ParcelFileDescriptor writeEnd) {
        // Picks the size, then the source. A synced offline file with a stored thumbnail URI goes
        // through the offline downloader; anything else goes through getFile and the server
        // thumbnail keyed by id and revision. The bitmap is written as PNG, for which the quality
        // argument has no effect. A missing thumbnail or any error closes the pipe with an error
        // message.
        ResourceId resourceId = ResourceId.valueOf(documentId);
        ParcelFileDescriptor.AutoCloseOutputStream stream = null;
        try {
            Resources resources = getContext().getResources();
            ThumbnailSize size;
            // Only the requested width is compared. Example: if Medium's dimension resolves to 256
            // px, a 200 px hint picks Medium and a 300 px hint picks Large.
            if (sizeHint.x <= resources.getDimensionPixelSize(ThumbnailSize.Medium.dimension)) {
                size = ThumbnailSize.Medium;
            } else {
                size = ThumbnailSize.Large;
            }

            Bitmap bitmap;
            OfflineFile offlineFile = OfflineFilesDAO.get(resourceId);
            // An offline file that is not yet synced falls through to the server path, as does an
            // id with no offline record.
            if (offlineFile != null && offlineFile.isSynced()) {
                String thumbnailUrl = offlineFile.getThumbnailUri();
                if (!StringUtils.isBlank(thumbnailUrl)) {
                    Uri uri = Uri.parse(thumbnailUrl);
                    OfflineThumbnailDownloader downloader =
                        OfflineThumbnailDownloader.instanceOf(getContext(), size, -1,
                                                              GraphicsUtil.CropAndScaleMode.FILL);
                    bitmap = downloader.downloadAndCache(uri);
                } else {
                    // The method returns before stream is set, so the finally closes nothing
                    // further and this error close is the only one.
                    closeWithErrorQuietly(writeEnd, "File doesn't have a thumbnail");
                    return;
                }
            } else {
                File file = getFile(resourceId);
                if (file.hasThumbnail()) {
                    ThumbnailKey key = new ThumbnailKey(file.getResolvedResourceId(), file.getRevisionId());
                    ThumbnailDownloader downloader =
                        ThumbnailDownloader.instanceOf(getContext(), size, -1, GraphicsUtil.CropAndScaleMode.FILL);
                    bitmap = downloader.downloadAndCache(key);
                } else {
                    closeWithErrorQuietly(writeEnd, "File doesn't have a thumbnail");
                    return;
                }
            }
            // From here the stream owns writeEnd, and the finally closes it after compress
            // returns.
            stream = new ParcelFileDescriptor.AutoCloseOutputStream(writeEnd);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error downloading thumbnail", e);
            closeWithErrorQuietly(writeEnd, "Error downloading thumbnail");
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    private static String[] resolveRootProjection(String[] projection) {
        // A null projection means the default columns.
        return projection == null ? DEFAULT_ROOT_PROJECTION : projection;
    }

    private static String[] resolveDocumentProjection(String[] projection) {
        return projection == null ? DEFAULT_DOCUMENT_PROJECTION : projection;
    }

    /**
     * Notifies the Android runtime that the provider has changed
     * @param context The requester's context
     */
    public static void notifyChange(Context context) {
        // Notifies the roots URI, which makes the documents UI call queryRoots again. It uses the
        // authority saved in attachInfo, so it needs a provider instance to have been attached
        // first.
        context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(s_authority), null);
    }

    protected void showMessage(String msg) {
        // Can be called from any thread: the string is handed to the main-looper handler, which
        // shows it as a long toast.
        handler.obtainMessage(0, msg).sendToTarget();
    }

    protected void showMessage(int msgId) {
        // Resolves the string resource with the provider's context before posting it.
        showMessage(getContext().getString(msgId));
    }

    /**
     * @return The name displayed in Android document picker item
     */
    protected abstract String getApplicationName();

    /**
     * Gets the root resource id. Each account has its own root.
     * @param accountId - The id of the account
     * @return The root resource id of the account
     */
    protected abstract ResourceId getRootResourceId(String accountId);

    /**
     * Gets the root resource id for offline scenarios. Server is not available when offline. Each account has its
     * own root
     * @param accountId - The if of the account
     * @return The offline root resource id for the account
     */
    protected abstract ResourceId getOfflineRootResourceId(String accountId);

    /**
     * @return an icon ID for the application's root.
     */
    protected abstract int getRootIcon();

    /**
     * @return if the application's root supports creating new files.
     */
    protected abstract boolean getRootCanCreate();

    /**
     * Query documents when offline. Populates the result MatrixCursor with OfflineFile instances by using
     * {@link FilesProvider.includeDocument(MatrixCursor result, OfflineFile offlineFile)} method.
     * @param result MatrixCursor to be populated
     * @param accountId Defines account for which the offline documents will be displayed. If not needed - ignore it.
     */
    protected abstract void queryOfflineDocuments(MatrixCursor result, String accountId);

    /**
     * Separate subscriber object for the event bus. Each network status change re-reads the roots,
     * and queryRoots then picks the online or offline root for the new state.
     */
    private final class BusEventHandler {
        @SuppressWarnings("unused")
        @Subscribe
        public void onNetworkStatusChanged(NetworkStatusChangeEvent event) {
            notifyChange(getContext());
        }
    }

    /**
     * MatrixCursor's inherited getExtras returns an empty bundle that cannot be changed, so this
     * subclass keeps its own bundle, where queryChildDocuments puts EXTRA_LOADING.
     */
    private final class ChildDocumentsCursor extends MatrixCursor {
        private final Bundle extras = new Bundle();
    
        public ChildDocumentsCursor(String[] projection) {
            super(projection);
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }
}
