/*
 * Stores File metadata on disk as JSON text in a size-bounded LRU cache, keyed by a SHA-1 hex
 * digest of the file's ResourceId. The constructor opens the cache in a subdirectory of the app
 * cache directory. If opening fails, diskLruCache stays null and every method falls back: get
 * returns null, put does nothing, setMaxSize is ignored, and getMaxSize and size report 0. Each
 * entry holds exactly one value, at index 0, written and read through OfflineSerializer.
 */
package com.oracle.content.mobile.android.file;

import com.jakewharton.disklrucache.DiskLruCache;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.offline.OfflineSerializer;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.json.JSONException;

/**
 * Disk cache for Files.
 *
 */

public final class FileDiskCache {
    private static final Logger LOG = LogUtil.getLogger(FileDiskCache.class);
    private DiskLruCache diskLruCache;

    public FileDiskCache(final String cacheName, final long maxSize) {
        final File cacheDir = new File(FileSystemUtil.getCacheDirectory(ContentApplication.appCtx()), cacheName);
        try {
            LOG.log(Level.INFO, "Creating disk cache at location: " + cacheDir.getPath());
            // The arguments are app version 1 and one value per entry. DiskLruCache discards an
            // existing cache whose recorded app version differs, so changing the 1 clears stored
            // entries.
            this.diskLruCache = DiskLruCache.open(cacheDir, 1, 1, maxSize);
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, "Error initializing file disk cache at " + cacheDir, e);
        }
    }

    /**
     * Hashing turns any ResourceId into a fixed-length hex string, so the same resource always
     * maps to the same entry name.
     */
    private String convertKey(final ResourceId resourceId) {
        return resourceId.sha1Hex();
    }

    public oracle.webcenter.sync.data.File get(final ResourceId resourceId) {
        try {
            // A null snapshot is a cache miss, and the method falls through to return null.
            DiskLruCache.Snapshot snapshot = diskLruCache == null ? null : diskLruCache.get(convertKey(resourceId));
            if (snapshot != null) {
                String serializedFile = snapshot.getString(0);

                // A read failure or a JSON parse failure is logged and reported as a miss (null),
                // just like an absent entry.
                return OfflineSerializer.deserialize(serializedFile);
            }
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, "Error getting file disk cache entry", e);
        }
        catch (JSONException e) {
            LOG.log(Level.SEVERE, "Error deserializing item", e);
        }
        return null;
    }

    public void put(final oracle.webcenter.sync.data.File file) {
        DiskLruCache.Editor editor = null;

        try {
            String serializedFile = OfflineSerializer.serialize(file);
            // Serializing happens before the editor is opened, so a JSON failure never leaves an
            // edit pending. DiskLruCache returns a null editor while another edit on the same key
            // is in progress, and in that case the write is skipped.
            editor = diskLruCache == null ? null : diskLruCache.edit(convertKey(file.getResourceId()));
            if (editor != null) {
                editor.set(0, serializedFile);
                editor.commit();
            }
        }
        catch (JSONException e) {
            LOG.log(Level.SEVERE, "Error serializing item", e);
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, "Error putting file disk cache entry", e);
        }
        finally {
            if (editor != null) {
                // This releases the entry when commit was not reached, for example when set threw
                // an IOException. After a successful commit it has no effect.
                editor.abortUnlessCommitted();
            }
        }
    }

    public void setMaxSize(final long maxSize) {
        if (diskLruCache != null) {
            diskLruCache.setMaxSize(maxSize);
        }
    }

    public long getMaxSize() {
        return diskLruCache == null ? 0 : diskLruCache.getMaxSize();
    }

    public long size() {
        return diskLruCache == null ? 0 : diskLruCache.size();
    }
}
