package com.oracle.content.mobile.android.item;

import android.os.AsyncTask;
import android.support.annotation.IntDef;
import android.support.v4.util.LruCache;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.file.VersionDeletedEvent;
import com.oracle.content.mobile.android.file.VersionPromotedEvent;
import com.oracle.content.mobile.android.item.async.ItemCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemFavoritedEvent;
import com.oracle.content.mobile.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsCopiedEvent;
import com.oracle.content.mobile.android.item.async.ItemsDeletedEvent;
import com.oracle.content.mobile.android.item.async.ItemsMovedEvent;
import com.oracle.content.mobile.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.content.mobile.android.item.async.ItemsRetrievedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/** Provides an in-memory cache of items */
public class ItemCache {
    /**
     * Source-retention only, so the allowed values are checked by lint and not at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ITEM_TYPE_FOLDER, ITEM_TYPE_FILE, ITEM_TYPE_REVISION})
    public @interface ItemType {}

    /** Item type value that represents a folder */
    public static final int ITEM_TYPE_FOLDER = 0;
    /** Item type value that represents a file item */
    public static final int ITEM_TYPE_FILE = 1;
    /** Item type value that indicates the resource is for a file version */
    public static final int ITEM_TYPE_REVISION = 2;

    private static final Logger LOG = LogUtil.getLogger(ItemCache.class);
    /**
     * Counts entries, not bytes: a file stored under both its own and its resolved id takes two of
     * the 1000 slots.
     */
    private static final int CACHE_MAX_SIZE = 1000;

    protected final Bus eventBus = BusProvider.eventBus();
    protected final LruCache<ResourceId, Entry> cache =
            new LruCache<ResourceId, Entry>(CACHE_MAX_SIZE);

    /**
     * flag = true lets callers OR these values together, e.g. FLAGS_RETRIEVE_FULL |
     * FLAGS_DELIVER_ANY.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = { FLAG_RETRIEVE_MISSING, FLAG_RETRIEVE_STALE, FLAG_RETRIEVE_PARTIAL,
            FLAG_FORCE_RETRIEVE, FLAG_DELIVER_PARTIAL, FLAG_DELIVER_STALE })
    public @interface RetrieveOptions {}

    /** Include this if you want the cache to retrieve the item if the cache entry for the item is missing */
    public static final int FLAG_RETRIEVE_MISSING = 0x1;
    /** Include this if you want the cache to retrieve the item if the cache entry for the item is considered stale. */
    public static final int FLAG_RETRIEVE_STALE = 0x2;
    /** Include this if you want the cache to retrieve a full representation if the current cache entry contains a
     * partial representation of the item. */
    public static final int FLAG_RETRIEVE_PARTIAL = 0x4;
    /** Include this if you want the cache to retrieve this Item from the server - generally, this should only be
     * used for forcibly refreshing items that are frequently updated. Without this, retrieves are performed when
     * {@link #FLAG_RETRIEVE_MISSING} and data is missing, {@link #FLAG_RETRIEVE_STALE} and data is stale, or
     * {@link #FLAG_RETRIEVE_PARTIAL} and data is partial. */
    public static final int FLAG_FORCE_RETRIEVE = 0x8;

    /** Include this if you want the cache to deliver a partial representation of the Item if its available in cache */
    public static final int FLAG_DELIVER_PARTIAL = 0x10;
    /** Include this if you want the cache to deliver a stale representation of the Item if its available in cache */
    public static final int FLAG_DELIVER_STALE = 0x20;

    /** A set of flags for retrieving a full representation */
    public static final int FLAGS_RETRIEVE_FULL = FLAG_RETRIEVE_MISSING | FLAG_RETRIEVE_STALE | FLAG_RETRIEVE_PARTIAL;
    /** A set of flags for delivering any version */
    public static final int FLAGS_DELIVER_ANY= FLAG_DELIVER_PARTIAL | FLAG_DELIVER_STALE;

    /**
     * True if any bit of test is set, so a multi-bit mask such as FLAGS_DELIVER_ANY passes when
     * either flag is present.
     */
    private static boolean hasFlag(int flags, int test) {
        return (flags & test) != 0;
    }

    /** Entry in our cache */
    public static final class Entry {
        // Cache item for a default 5 minute time frame
        private static final long MINUTE_IN_NANOSECONDS = 60 * 1000 * 1000 * 1000L;
        /**
         * 5 * 60 * 1000 * 1000 * 1000 = 300,000,000,000 ns. The trailing L keeps the product in
         * long range.
         */
        private static final long DEFAULT_EXPIRY_TIME_IN_NS = 5 * MINUTE_IN_NANOSECONDS;

        /**
         * Stays null while the first retrieval for this entry is still running.
         */
        private Item item = null;
        private boolean deleted = false;
        private long deletedTime = 0;
        private final int itemType;
        private RetrieveItemTask task;
        private List<Folder> folderPaths;
        private GetFolderPathsTask folderPathsTask;


        private Entry(Item item, @ItemType int itemType) {
            this.item = item;
            this.itemType = itemType;
        }

        /**
         * Placeholder entry with no item yet, created so concurrent requests can find the running
         * task.
         */
        private Entry(RetrieveItemTask task) {
            this.task = task;
            this.itemType = task.itemType;
        }

        public Item getItem() {
            return item;
        }

        /**
         * A freshly set item always clears the deleted mark.
         */
        private void setItem(Item item) {
            this.item = item;
            setDeleted(false);
        }
        public boolean isDeleted() {
            return deleted;
        }

        public long getDeletedTime() {
            return deletedTime;
        }

        /**
         * The deletion time doubles as the retrieval time in isStale, so a deleted entry counts as
         * fresh for five minutes after deletion.
         */
        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
            if (deleted) {
                deletedTime = System.nanoTime();
            } else {
                deletedTime = 0;
            }
        }

        /**
         * A finished task is dropped so callers see null and start a new retrieval, including
         * after a failure.
         */
        private RetrieveItemTask getTask() {
            if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {
                task = null;
            }
            return task;
        }

        private void setTask(RetrieveItemTask task) {
            this.task = task;
        }

        /**
         * Compared against System.nanoTime(), so the item's retrieved time must come from the same
         * clock. An entry exactly five minutes old is still fresh.
         */
        public boolean isStale() {
            if(item == null) {
                return true;
            }
            long retrievedTime = deleted ? deletedTime : item.getRetrievedTime();
            long elapsedTime = System.nanoTime() - retrievedTime;
            return (elapsedTime <= DEFAULT_EXPIRY_TIME_IN_NS) ? false : true;
        }

        /**
         * Posts only when an item exists, is fresh or stale delivery is allowed, and is full or
         * partial delivery is allowed. Deleted entries are reported as deletions, whatever their
         * type.
         */
        private void deliverItem(@RetrieveOptions int options) {
            if (item != null && (!isStale() || hasFlag(options, FLAG_DELIVER_STALE)) &&
                    (!getItem().isPartial() || hasFlag(options, FLAG_DELIVER_PARTIAL))) {
                Bus bus = BusProvider.eventBus();
                if(isDeleted()) {
                    bus.post(new ItemsDeletedCallback(item));
                } else if(itemType == ITEM_TYPE_REVISION) {
                    bus.post(new RevisionRetrievedEvent((File)item));
                } else {
                    bus.post(new ItemsRetrievedCallback(item));
                }
            }
        }

    }

    /** Provides a simple background task for retrieving folders, files and revisions from the server */
    final class RetrieveItemTask extends SyncAsyncTask<Object> {
        private final ResourceId resourceId;
        private final int itemType;
        private Item item;

        private RetrieveItemTask(ResourceId resourceId, @ItemType int itemType) {
            this.resourceId = resourceId;
            this.itemType = itemType;
        }

        @Override
        protected Object performOperation() throws SyncException {
            SyncClient client = SyncClientManager.getClient(resourceId.serverAccountId);
            ItemsService itemsService = client.getItemsService();

            if(itemType == ITEM_TYPE_FOLDER) {
                item = itemsService.getFolder(resourceId.id);
            } else if(itemType == ITEM_TYPE_FILE) {
                item = itemsService.getFile(resourceId.id);
            } else if(itemType == ITEM_TYPE_REVISION) {
                // The id must have the "fileId#revisionId" form built by toRevisionResourceId;
                // parts[1] needs a '#'.
                String[] parts = StringUtils.split(resourceId.id, '#');
                item = itemsService.getFile(parts[0], parts[1]);
            }

            // Revisions are cached under their own id; other items get their favorite flag set before caching
            if(itemType == ITEM_TYPE_REVISION) {
                // Written straight into the cache and not through put(Item), so a revision is kept
                // only under its own id and replaces any entry there without a canReplace check.
                put(resourceId, new Entry(item, itemType));
                return new RevisionRetrievedEvent((File) item);
            }
            // Marked before put so the cached item already carries its favorite state.
            client.getFavoritesService().markFavorites(Collections.singletonList(item));
            put(item);
            return new ItemsRetrievedEvent(item);
        }

        @Override
        protected void onPostExecuteFailure(SyncFailure failure) {
            // The entry keeps a null item. Its finished task is discarded by getTask, so the next
            // request retries.
            eventBus.post(new ItemsRetrievedErrorEvent(failure));
        }
    }

    final class GetFolderPathsTask extends SyncAsyncTask<FolderPathsRetrievedEvent> {
        private final ResourceId resourceId;

        private GetFolderPathsTask(ResourceId resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        protected FolderPathsRetrievedEvent performOperation() throws SyncException {
            SyncClient client = SyncClientManager.getClient(resourceId.serverAccountId);
            ItemsService itemsService = client.getItemsService();
            List<Folder> folderPaths = itemsService.getFolderPaths(resourceId.id, true);
            Entry entry = ItemCache.this.get(resourceId);
            // The entry may have been evicted while the paths were loading; the result is still
            // posted.
            if (entry != null)
                entry.folderPaths = folderPaths;
            return new FolderPathsRetrievedEvent(resourceId, folderPaths);
        }
    }

    private final Object eventHandler = new Object() {

        @Subscribe
        public void onItemFavorited(ItemFavoritedEvent event) {
            for(Item item : event.items) {
                ResourceId resourceId = item.getResourceId();
                ResourceId resolvedResourceId = item.getResolvedResourceId();
                setFavorite(resourceId, event.favorite);
                // put(Item) may store the same entry under both ids, so both keys are updated.
                if (!ObjectUtils.equals(resourceId, resolvedResourceId)) {
                    setFavorite(resolvedResourceId, event.favorite);
                }
            }
        }

        private void setFavorite(ResourceId resourceId, boolean favorite) {
            Entry entry = get(resourceId);
            if (entry != null && entry.getItem() != null) {
                entry.getItem().setFavorite(favorite);
            }
        }

        @Subscribe
        public void onItemDeleted(ItemsDeletedEvent event) {
            // Mark the entries deleted but keep them so observers can still learn about the deletion
            for(Item item : event.items) {
                Entry entry = get(item.getResourceId());
                if(entry != null) {
                    entry.setDeleted(true);
                }

                // Shortcuts are never stored under their resolved id, so deleting one must not
                // mark the target's entry.
                if (item.isFile() && !item.isShortcut()) {
                    Entry resolvedEntry = get(item.getResolvedResourceId());
                    if (resolvedEntry != null) {
                        resolvedEntry.setDeleted(true);
                    }
                }

                adjustParentFolderCounts(item, true);
            }
        }

        @Subscribe
        public void onVersionDeleted(VersionDeletedEvent event) {
            FileVersion deletedVersion = event.version;
            boolean retrieved = false;
            Entry entry = get(deletedVersion.getResourceId());

            if(entry != null) {
                File currentFile = (File)entry.getItem();
                // Deleting the current revision invalidates the whole file, which is then fetched
                // again. Any other revision only loses its own entry.
                if(currentFile != null && currentFile.getRevisionNumber() == deletedVersion.getRevisionNumber()) {
                    remove(currentFile.getResourceId());
                    remove(currentFile.getResolvedResourceId());
                    removeAllVersionsFromCache(currentFile);
                    retrieveAsync(currentFile.getResolvedResourceId(), ItemCache.ITEM_TYPE_FILE, null);
                    retrieved = true;
                }
            }

            if(!retrieved) {
                ResourceId revisionId = toRevisionResourceId(deletedVersion.getResourceId(),
                        deletedVersion.getRevisionId());
                remove(revisionId);
            }
        }

        @Subscribe
        public void onItemUpdated(ItemsUpdatedEvent event) {
            // Cache the item - no event is posted for the cache update
            for(Item item : event.items) {
                // Drops the revision entry for the file's current revision so a later lookup
                // refetches it.
                put(item);
                if(item instanceof File) {
                    File file = (File)item;
                    ResourceId revisionId = toRevisionResourceId(
                            file.getResourceId(), file.getRevisionId());
                    remove(revisionId);
                }
            }
        }

        @Subscribe
        public void onItemNewVersion(ItemNewVersionCreatedEvent event) {
            // Old revisions are removed before the new item is stored.
            removeAllVersionsFromCache((File)event.item);
            put(event.item);
        }

        @Subscribe
        public void onVersionPromotedEvent(VersionPromotedEvent event) {
            removeAllVersionsFromCache(event.updatedFile);
            put(event.updatedFile);
        }

        @Subscribe
        public void onItemsUpdatedOnServer(ItemsUpdatedOnServerEvent event) {
            for (Item item: event.items) {
                put(item);
            }
        }

        @Subscribe
        public void onItemsMoved(ItemsMovedEvent event) {
            // Remove the moved items from the cache; they must be retrieved again at their new location
            int filesCount = 0;
            int foldersCount = 0;
            for(Item item : event.sourceItems) {
                remove(item.getResourceId());
                if (item.isFile() && !item.isShortcut()) {
                    remove(item.getResolvedResourceId());
                }
                adjustParentFolderCounts(item, true);
                if(item.isFile()) {
                    filesCount++;
                } else {
                    foldersCount++;
                }
            }

            //Increase the counts of destination folder count
            Entry folderEntry = cache.get(event.targetFolderId);
            if (folderEntry != null) {
                Folder folder = (Folder)folderEntry.getItem();
                if (folder != null && folder.getChildFilesCount() != null) {
                    folder.setChildFilesCount(folder.getChildFilesCount() + filesCount);
                }
                if (folder != null && folder.getChildFoldersCount() != null) {
                    folder.setChildFoldersCount(folder.getChildFoldersCount() + foldersCount);
                }
            }
        }

        // Runs only when all three counts are known. Decrements stop at zero, and each count is
        // checked separately. Example: 0 files and 3 items, a file deleted: files stay 0, items
        // become 2.
        private void adjustParentFolderCounts(Item item, boolean isDeleteOperation) {
            ResourceId parentResourceId = item.getParentResourceId();
            // For shared folders that are not resolved we don't get the parent resource id
            if(parentResourceId == null) {
                return;
            }
            Entry folderEntry = cache.get(parentResourceId);
            if (folderEntry != null) {
                Folder folder = (Folder)folderEntry.getItem();
                if (folder != null && folder.getChildFilesCount() != null && folder.getChildFoldersCount() != null
                        && folder.getChildItemsCount() != null) {
                    int filesCount;
                    int foldersCount;

                    if (item.isFile()) {
                        if (!isDeleteOperation || folder.getChildFilesCount() > 0) {
                            filesCount = folder.getChildFilesCount();
                            filesCount = isDeleteOperation ? --filesCount : ++filesCount;
                            folder.setChildFilesCount(filesCount);
                        }
                    } else if (!isDeleteOperation || folder.getChildFoldersCount() > 0) {
                        foldersCount = folder.getChildFoldersCount();
                        foldersCount = isDeleteOperation ? --foldersCount : ++foldersCount;
                        folder.setChildFoldersCount(foldersCount);
                    }

                    if (!isDeleteOperation || folder.getChildItemsCount() > 0) {
                        int totalCount = folder.getChildItemsCount();
                        totalCount = isDeleteOperation ? --totalCount : ++totalCount;
                        folder.setChildItemsCount(totalCount);
                    }
                }
            }
        }

        @Subscribe
        public void onItemsCopied(ItemsCopiedEvent event) {
            // Only the file and folder counts change here.
            Entry folderEntry = cache.get(event.targetFolderId);
            if (folderEntry != null) {
                int filesCount = 0;
                int foldersCount = 0;
                for(Item item : event.sourceItems) {
                    if(item.isFile()){
                       filesCount++;
                    } else {
                        foldersCount++;
                    }
                }
                Folder folder = (Folder)folderEntry.getItem();
                if (folder != null && folder.getChildFilesCount() != null) {
                    folder.setChildFilesCount(folder.getChildFilesCount() + filesCount);
                }
                if (folder != null && folder.getChildFoldersCount() != null) {
                    folder.setChildFoldersCount(folder.getChildFoldersCount() + foldersCount);
                }
            }
        }

        @Subscribe
        public void onItemCreated(ItemCreatedEvent event) {
            adjustParentFolderCounts(event.item, false);
        }
    };

    /** Constructor */
    public ItemCache() {
        eventBus.register(eventHandler);
    }

    /** Retrieves a reference to the currently active ItemCache instance */
    public static ItemCache instance() {
        return ContentApplication.appCtx().getItemCache();
    }

    /** Gets an Entry for the given ResourceId. */
    public Entry get(ResourceId resourceId) {
        // Not synchronized. A lookup also marks the entry as most recently used.
        return cache.get(resourceId);
    }

    /** Request this item if it's not available in the cache and deliver it when it becomes available.
     */
    public synchronized void getItemAsync(ResourceId resourceId, @ItemType int itemType, @RetrieveOptions int retrieveOptions, RequestContext requestContext) {
        // Without an entry nothing is delivered now. With one, retrieval is triggered by
        // FLAG_FORCE_RETRIEVE, a missing item, or a partial or stale item when the matching
        // retrieve flag is set.
        Entry entry = get(resourceId);
        boolean retrieve = hasFlag(retrieveOptions, FLAG_FORCE_RETRIEVE);
        boolean deliver;

        if(entry != null) {
            // Check for missing, stale and partial
            retrieve |= (entry.getItem() == null ||
                    (entry.getItem().isPartial() && hasFlag(retrieveOptions, FLAG_RETRIEVE_PARTIAL)) ||
                    (entry.isStale() && hasFlag(retrieveOptions, FLAG_RETRIEVE_STALE)));

            // When no retrieval starts, the cached item is offered to deliverItem, which applies
            // its own checks. When one starts, the cached copy is posted first only if it is stale
            // with FLAG_DELIVER_STALE or partial with FLAG_DELIVER_PARTIAL. Example: a stale full
            // item with FLAGS_RETRIEVE_FULL | FLAGS_DELIVER_ANY is delivered now and may arrive
            // again after the refresh.
            deliver = !(retrieve && (!entry.isStale() || !hasFlag(retrieveOptions, FLAG_DELIVER_STALE)) &&
                    (entry.getItem() == null || !entry.getItem().isPartial() ||
                            !hasFlag(retrieveOptions, FLAG_DELIVER_PARTIAL)));

            if(deliver) {
                entry.deliverItem(retrieveOptions);
            }

        } else {
            retrieve = retrieve || hasFlag(retrieveOptions, FLAG_RETRIEVE_MISSING);
        }

        if (retrieve) {
            retrieveAsync(resourceId, itemType, requestContext);
        }
    }

    public synchronized void getItemAsync(ResourceId resourceId, @ItemType int itemType, @RetrieveOptions int retrieveOptions) {
        getItemAsync(resourceId, itemType, retrieveOptions, null);
    }

    /**
     * Reuses a running task so concurrent requests share one retrieval. The lock is held until the
     * placeholder is stored, so the task's synchronized put(Item) for files and folders cannot run
     * before it.
     */
    private synchronized Entry retrieveAsync(ResourceId resourceId, @ItemType int itemType, RequestContext requestContext) {
        // Look up the existing cache entry first
        Entry entry = get(resourceId);

        if(entry == null || entry.getTask() == null) {

            // No retrieval in progress, so start one from the server asynchronously
            RetrieveItemTask task = new RetrieveItemTask(resourceId, itemType);
            task.setRequestContext(requestContext);

            if(entry == null) {
                entry = new Entry(task);
                put(resourceId, entry);
            } else {
                entry.setTask(task);
            }
            task.executeConcurrent();
        }

        return entry;
    }

    /**
     * Blocks the calling thread until the retrieval ends. Returns null on interrupt or failure.
     */
    public Item getItemBlocking(ResourceId resourceId, @ItemType int itemType) {
        RetrieveItemTask task;
        synchronized (this) {
            task = retrieveAsync(resourceId, itemType, null).task;
        }
        try {
            task.get();
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Retrieve item task was interrupted", e);
            return null;
        } catch (ExecutionException e) {
            LOG.log(Level.WARNING, "Failed to retrieve item", e);
            return null;
        }
        return get(resourceId).getItem();
    }

    /** Clients must use {@link #put(Item)} */
    private synchronized void put(ResourceId resourceId, Entry entry) {
        cache.put(resourceId, entry);
    }

    /** Put the item into the cache. */
    public synchronized void put(Item item) {
        ResourceId resourceId = item.getResourceId();
        ResourceId resolvedResourceId = item.getResolvedResourceId();

        if(item.isShortcut() || ObjectUtils.equals(resourceId, resolvedResourceId)) {
            resolvedResourceId = null;
        }

        // Retrieve existing entry either by the original ResourceId and then if that's not
        // available try it under the resolved ResourceId
        Entry entry = cache.get(resourceId);
        if(entry == null && resolvedResourceId != null) {
            entry = cache.get(resolvedResourceId);
        }

        // If not available, then need to create a new entry
        if(entry == null) {
            // New entries are only FILE or FOLDER. Revision entries are created solely by
            // RetrieveItemTask.
            entry = new Entry(item, item.isFile() ? ITEM_TYPE_FILE : ITEM_TYPE_FOLDER);
        } else {
            // Only replace the cached item if the new one is allowed to replace it
            if(item.canReplace(entry.getItem())) {
                entry.setItem(item);
            } else if(entry.isDeleted() && (entry.getDeletedTime() < item.getRetrievedTime())) {
                // The entry was marked deleted, but this item is definitely newer then the deleted item
                entry.setDeleted(false);
            }
        }

        // Store in cache by the requested resource id
        cache.put(resourceId, entry);

        // If there is a different resolvedResourceId - then store that too.
        if(resolvedResourceId != null) {
            cache.put(resolvedResourceId, entry);
        }
    }

    /**
     * Null is ignored because a resolved id may be absent.
     */
    private synchronized void remove(ResourceId id) {
        if (id != null)
            cache.remove(id);
    }

    /** Returns the current number of items stored in the cache */
    public int size() {
        return cache.size();
    }

    public int getMaxSize() {
        return cache.maxSize();
    }

    /** Evicts all the items in the cache */
    public void evictAll() {
        // Retrievals still running will store their results again when they finish.
        cache.evictAll();
    }

    /**
     * For cloud files, removes the revisions from the latest revision id down to 1 from the cache.
     * Otherwise, evicts all cache entries whose id starts with the resolved file id followed by '#'.
     */
    protected void removeAllVersionsFromCache(File currentFile) {
        // Cloud files use numbered revisions from the latest down to 1 under the file's own id.
        // Example: latest 3 removes "id#3", "id#2" and "id#1". Other files are matched by a prefix
        // on the resolved id.
        if(currentFile.isCloud()){
            for(int i = currentFile.getLatestRevisionId(); i > 0; i--) {
                ResourceId revisionId = toRevisionResourceId(
                        currentFile.getResourceId(), Integer.toString(i));
                remove(revisionId);
            }
        } else {
            String revisionPrefix = currentFile.getResolvedResourceId().id + '#';
            // snapshot() is a copy, so removing entries while iterating over it is allowed.
            Set<ResourceId> cachedResourceIds = cache.snapshot().keySet();
            for (ResourceId id: cachedResourceIds) {
                if (StringUtils.startsWith(id.id, revisionPrefix)) {
                    cache.remove(id);
                }
            }
        }
    }

    /**
     * Same account, id joined with '#'. Example: "F1" and revision "3" give "F1#3".
     */
    public static ResourceId toRevisionResourceId(ResourceId fileId, String revisionId) {
        return new ResourceId(fileId.serverAccountId, fileId.id + '#' + revisionId);
    }

    /**
     * Only for cloud, and only when an entry already exists. Cached paths are posted at once.
     * Otherwise at most one running task per entry, which stores its result on the entry.
     */
    public final void getItemFolderPathsAsync(ResourceId resourceId, RequestContext requestContext) {
        if (!ContentApplication.appCtx().isCloud()) {
            return;
        }
        Entry entry = get(resourceId);
        if (entry == null) {
            return;
        }
        if (entry.folderPaths != null) {
            BusProvider.eventBus().post(new FolderPathsRetrievedEvent(resourceId, entry.folderPaths));
        } else {
            if (entry.folderPathsTask == null || entry.folderPathsTask.getStatus() == AsyncTask.Status.FINISHED) {
                entry.folderPathsTask = new GetFolderPathsTask(resourceId);
                entry.folderPathsTask.setRequestContext(requestContext);
                entry.folderPathsTask.executeConcurrent();
            }
        }
    }
}
