/*
 * Resolves a ResourceId to an Item through three tiers in order: the in-memory item cache, the
 * recent-files disk cache, and, only when online is true, a blocking fetch through the item cache.
 * A disk hit is copied into the memory cache so the next lookup for the same id stops at the first
 * tier. Deletions and misses are reported as FileNotFoundException instead of null.
 */
package com.oracle.content.mobile.android.documentsprovider;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.file.FileDiskCache;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.mobile.android.log.LogUtil;

import java.io.FileNotFoundException;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

/**
 * Looks up items for the DocumentsProvider: first in the in-memory ItemCache, then in the recent
 * files disk cache and, when allowed, by fetching them live from the Content Service.
 */
public final class FilesProviderItemCache {

    private static final Logger LOG = LogUtil.getLogger(FilesProviderItemCache.class);

    public Item get(ResourceId rid, boolean online) throws FileNotFoundException {
        ItemCache itemCache = ContentApplication.appCtx().getItemCache();
        ItemCache.Entry entry = itemCache.get(rid);
        // A memory entry marked deleted is final: the method throws without consulting disk or the
        // network.
        if (entry != null) {
            if (!entry.isDeleted()) {
                return entry.getItem();
            }
            LOG.info("Item was deleted: " + rid);
            throw new FileNotFoundException("Item was deleted");
        }

        FileDiskCache recentFilesCache = ContentApplication.appCtx().getRecentFilesCache();
        // The recent-files cache may be absent, in which case this tier is treated as a miss.
        File file = (recentFilesCache != null) ? recentFilesCache.get(rid) : null;
        if (file != null) {
            itemCache.put(file);
            return file;
        }

        // When online is false, the lookup ends here after the two local tiers.
        if (!online) {
            LOG.warning("Item is not cached in memory or on disk: " + rid);
            throw new FileNotFoundException("Item is not cached in memory or on disk");
        }

        boolean isFile = IdMapper.isFileId(rid.id);
        // Blocks the calling thread until the fetch finishes; a null result falls through to the
        // exception below.
        Item item = itemCache.getItemBlocking(rid, isFile ? 1 : 0);
        if (item != null) {
            return item;
        }

        throw new FileNotFoundException("Failed to retrieve item");
    }

    /**
     * Writes only to the memory cache; the disk cache is not updated.
     */
    public void put(Item item) {
        ItemCache itemCache = ContentApplication.appCtx().getItemCache();
        itemCache.put(item);
    }
}
