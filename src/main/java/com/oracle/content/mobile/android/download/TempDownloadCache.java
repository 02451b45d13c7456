package com.oracle.content.mobile.android.download;

import android.support.v4.util.LruCache;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;
import com.oracle.mobile.android.util.FileSystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Provides an in-memory cache for temporary downloads. This allows a file to be downloaded but not explicitly saved for
 * offline access, and possibly reused later. None of the items kept in this cache are guaranteed to be there.
 * Additionally, if the items cannot be held in memory, the underlying files are removed from the file system.
 */
public final class TempDownloadCache
{

    /** The directory to place all temporary download files */
    private static final String TEMP_DOWNLOAD_DIR = "temp-downloads";

    private static final Logger LOG = LogUtil.getLogger(TempDownloadCache.class);

    /**
     * The maximum size, in bytes, of the download cache.
     */
    private static final int CACHE_MAX_SIZE = 50 * 1024 * 1024;

    /**
     * Margin of additional size if the value returned by {@link Entry#getSize()} is greater than the current cache max
     * size.
     */
    private static final int CACHE_SIZE_MARGIN = 1024 * 1024;

    /** The one and only instance. */
    private static volatile TempDownloadCache instance;

    /**
     * Clears (removes) the existing cache instance, creating a new instance in its place on subsequent reference.
     * <p>
     * Additionally, the directory that this class uses is deleted along with all files in it.
     * </p>
     *
     * @see #getInstance()
     */
    public static synchronized void clearCache()
    {
        // The old instance's files are removed by deleting the directory, not through
        // entryRemoved. The instance is reset even if the deletion fails.
        try
        {
            FileUtils.deleteDirectory(getTempDownloadDir());
        }
        catch (IOException e)
        {
            LOG.log(Level.WARNING, "Error cleaning up temp download directory");
        }
        instance = null;
    }

    /**
     * Lazily creates the cache. After clearCache, the next call builds a fresh, empty one.
     */
    public static TempDownloadCache getInstance()
    {
        TempDownloadCache current = instance;
        if (current == null)
        {
            synchronized (TempDownloadCache.class)
            {
                current = instance;
                if (current == null)
                {
                    instance = current = new TempDownloadCache();
                }
            }
        }

        return current;
    }

    private LruCache<CacheKey, Entry> cache;

    private TempDownloadCache()
    {
        createCache(CACHE_MAX_SIZE);
    }

    private void createCache(int maxSize)
    {
        // LruCache calls entryRemoved on eviction, on explicit removal and when put replaces a
        // value. In every case the replaced entry's file is deleted from disk.
        this.cache = new LruCache<CacheKey, Entry>(maxSize)
        {
            /**
             * Delete the underlying files when the entry is removed.
             *
             * @see android.support.v4.util.LruCache#entryRemoved(boolean, Object, Object, Object)
             */
            @Override
            protected void entryRemoved(boolean evicted,
                                        CacheKey key,
                                        Entry oldValue,
                                        Entry newValue)
            {
                oldValue.deleteFile();
            }

            /**
             * Indicates the size of a given item, which in this case is its actual size as known by the entry.
             *
             * @see android.support.v4.util.LruCache#sizeOf(Object, Object)
             */
            @Override
            protected int sizeOf(CacheKey key, Entry value)
            {
                // Sizes are counted in bytes, so the default limit is 50 * 1024 * 1024 =
                // 52,428,800 bytes.
                return (int) value.getSize();
            }
        };

    }

    public boolean contains(CacheKey key)
    {
        // get counts as an access, so checking for an entry also moves it to most recently used.
        return cache.get(key) != null;
    }

    public boolean contains(ResourceId resourceId, String revisionId)
    {
        return contains(new CacheKey(resourceId, revisionId));
    }

    public Entry get(CacheKey key)
    {
        return cache.get(key);
    }

    /**
     * The entry with the later modified time wins. An equal or earlier time in the current entry
     * is replaced. Returns the kept current entry, or else the value put displaced, which is null
     * if there was none.
     */
    public Entry put(CacheKey key, Entry entry)
    {
        synchronized (cache)
        {
            final Entry current = cache.get(key);
            // Do not replace the entry if the one that's currently there is more current than
            // what's being stored.
            if (current != null && current.getModifiedTime()
                                          .after(entry.getModifiedTime()))
            {
                return current;
            }
            // The entry can be larger than the current cache size. Work around
            // not being able to store it in the cache by creating the cache
            // with the size of the entry, plus a margin of space.
            if (entry.getSize() > cache.maxSize())
            {
                // Evicting deletes every cached file. The new cache fits the entry plus a margin:
                // an 80 MB entry gives 83,886,080 + 1,048,576 = 84,934,656 bytes. The larger limit
                // stays until clearCache.
                cache.evictAll();
                createCache((int) entry.getSize() + CACHE_SIZE_MARGIN);
            }
            return cache.put(key, entry);
        }
    }

    public Entry remove(CacheKey key)
    {
        return cache.remove(key);
    }

    public int size()
    {
        return cache.size();
    }

    /**
     * Lives under the application cache directory, which the platform may clear on its own.
     */
    public static File getTempDownloadDir()
    {
        return FileSystemUtil.getSubDirectory(ContentApplication.appCtx()
                                                                .getCacheDir(),
                                              TEMP_DOWNLOAD_DIR);
    }

    public static File createTempFile(String baseName) throws IOException
    {
        // The prefix meets File.createTempFile's three-character minimum. The suffix keeps the
        // original extension.
        return File.createTempFile("tmpd",
                                   FileSystemUtil.getExtension(baseName),
                                   getTempDownloadDir());
    }

    /**
     * resourceId must not be null, because equals and hashCode call it directly. revisionId may be
     * null.
     */
    public static final class CacheKey
    {
        public final ResourceId resourceId;
        public final String revisionId;

        public CacheKey(ResourceId resourceId, String revisionId)
        {
            this.resourceId = resourceId;
            this.revisionId = revisionId;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }
            CacheKey other = (CacheKey) obj;
            // Two keys are equal when both resource ids and revision ids match. The revision
            // comparison is null-safe.
            return !(!resourceId.equals(other.resourceId)
                     || !StringUtils.equals(revisionId, other.revisionId));
        }

        @Override
        public int hashCode()
        {
            return (resourceId.hashCode() * 31 + ObjectUtils.hashCode(revisionId));
        }
    }

    public static final class Entry
    {
        private final ResourceId resourceId;
        private final String revisionId;
        private final Calendar modifiedTime;
        private final String name;
        private final long size;
        private final File file;
        private final Crypto.CredentialsHolder masterKey;
        private final String initialValue;

        private final String etag;

        public Entry(oracle.webcenter.sync.data.File meta,
                     File file,
                     long size,
                     Crypto.CredentialsHolder masterKey,
                     String initialValue,
                     String etag)
        {
            this.resourceId = meta.getResolvedResourceId();
            this.revisionId = meta.getRevisionId();
            this.modifiedTime = meta.getModifiedTime();
            this.name = meta.getName();
            this.size = size;
            this.file = file;

            this.masterKey = masterKey;
            this.initialValue = initialValue;

            this.etag = etag;
        }

        public ResourceId getResourceId()
        {
            return resourceId;
        }

        public String getRevisionId()
        {
            return revisionId;
        }

        public Calendar getModifiedTime()
        {
            return modifiedTime;
        }

        public String getName()
        {
            return name;
        }

        public long getSize()
        {
            return size;
        }

        public File getFile()
        {
            return file;
        }

        public String getETag()
        {
            return etag;
        }

        public InputStream newInputStream() throws IOException, GeneralSecurityException
        {
            InputStream input = new FileInputStream(file);

            // An empty IV means the file was stored unencrypted and is read as is.
            if (StringUtils.isNotEmpty(initialValue))
            {
                input = Crypto.constructDecryptionStream(input,
                                                         masterKey,
                                                         initialValue,
                                                         Crypto.CipherType.AES_CIPHER);
            }

            return input;
        }

        public void deleteFile()
        {
            // A null or already missing file is not an error. Only a failed delete of an existing
            // file is logged.
            if (file != null && file.exists() && !file.delete())
            {
                LOG.log(Level.WARNING,
                        "Unable to remove temp download file with path ''{0}''",
                        file.getPath());
            }
        }

    }
}
