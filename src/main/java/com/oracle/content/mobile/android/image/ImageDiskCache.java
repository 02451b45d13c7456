/*
 * Disk LRU cache of image bytes keyed by the SHA-1 hex of key.toString(), with an optional second
 * value per entry holding JSON metadata text. Every operation except clearCache calls
 * acquireDiskLruCache, which returns holding the read lock and opens the cache under the write
 * lock on first use, then releases the read lock in finally. If opening fails, the field stays
 * null, so reads return null, writes are dropped and the next call tries to open again. clearCache
 * deletes the cache under the write lock and nulls the field. The async methods run the blocking
 * ones on a shared pool.
 */
package com.oracle.content.mobile.android.image;

import com.jakewharton.disklrucache.DiskLruCache;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.mobile.android.async.AsyncFutureTask;
import com.oracle.mobile.android.async.BackgroundExecutors;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.FileSystemUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.DigestUtils;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A disk cache for images
 */
public final class ImageDiskCache<KeyType>
{

    /**
     * Passed to DiskLruCache.open; a cache directory written under a different value is discarded
     * on open.
     */
    private static final int APP_VERSION = 2;

    public static final long MB = 1024*1024;
    private static final Logger LOG = LogUtil.getLogger(ImageDiskCache.class);
    /**
     * Static, so all cache instances share these three threads for getBytesAsync and putAsync.
     */
    private static final Executor asyncExecutor = BackgroundExecutors.newFixedThreadPool("img-disk-cache", 3);

    private final String cacheName;
    private final long maxSize;
    /**
     * Sets the value count per entry (two with metadata, one without); it must stay the same for a
     * given cacheName, or DiskLruCache rejects the existing directory.
     */
    private final boolean withMetadata;
    /**
     * Guarded by cacheLock; null before first use, after a failed open and after clearCache.
     */
    private DiskLruCache diskLruCache;
    private final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();

    public ImageDiskCache(final String cacheName, final long maxSize, final boolean withMetadata)
    {
        this.cacheName = cacheName;
        this.maxSize = maxSize;
        this.withMetadata = withMetadata;
    }

    public ImageDiskCache(final String cacheName, final long maxSize)
    {
        this(cacheName, maxSize, false);
    }

    /**
     * Locks the cache lock and returns with the readLock held. If the diskLruCache is not already created it is created
     * under the writeLock.
     */
    private void acquireDiskLruCache()
    {
        cacheLock.readLock().lock();
        if (diskLruCache != null) {
            return;
        }

        // A ReentrantReadWriteLock cannot upgrade a read lock, so the read lock is dropped before
        // the write lock is taken.
        cacheLock.readLock().unlock();
        cacheLock.writeLock().lock();
        try {
            createDiskLruCache();
        }
        finally {
            // Taking the read lock before releasing the write lock downgrades without a gap, so
            // clearCache cannot null the cache in between; the method returns holding the read
            // lock even if opening failed, so callers must unlock and check for null.
            cacheLock.readLock().lock();
            cacheLock.writeLock().unlock();
        }
    }

    private void createDiskLruCache()
    {
        if (!cacheLock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException("Trying to create the disk cache without holding the write lock");
        }
        final File cacheLocation = new File(FileSystemUtil.getCacheDirectory(ContentApplication.appCtx()), cacheName);
        try {
            // Another thread may have opened the cache between the read unlock and the write lock,
            // so the null check is repeated here.
            if (diskLruCache != null) {
                return;
            }
            LOG.log(Level.INFO, "Creating disk cache at location: " + cacheLocation.getPath());
            diskLruCache = DiskLruCache.open(cacheLocation, APP_VERSION, withMetadata ? 2 : 1, maxSize);
        }
        catch (final IOException e) {
            // A failed open is only logged; diskLruCache stays null and the next acquire tries
            // again.
            LOG.log(Level.SEVERE, "Error initializing disk cache at " + cacheLocation, e);
        }

    }
    /** Fetch an image from the cache */
    public final InputStream get(final KeyType key)
    {
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return null;
            }
            final String diskCacheKey = convertKey(key);
            final DiskLruCache.Snapshot snapshot = diskLruCache.get(diskCacheKey);
            // A miss and an IOException give the same null result.
            if (snapshot == null) {
                // Cache miss
                return null;
            }

            // Found it
            return new BufferedInputStream(snapshot.getInputStream(0));
        }
        catch (final IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: " + key, e);
        }
        finally {
            cacheLock.readLock().unlock();
        }
        return null;
    }

    /** Get an image from the cache and return it as a byte buffer */
    public final byte[] getBytes(final KeyType key)
    {
        acquireDiskLruCache();
        InputStream in = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            if (diskLruCache == null) {
                return null;
            }
            final String diskCacheKey = convertKey(key);
            snapshot = diskLruCache.get(diskCacheKey);
            if (snapshot == null) {
                // Cache miss
                return null;
            }

            // Found it
            final int imageSize = (int)snapshot.getLength(0);
            final byte[] imageBytes = new byte[imageSize];
            in = snapshot.getInputStream(0);
            int bytesRead = 0;
            // read can return fewer bytes than asked, so it loops until the buffer is full, e.g. a
            // 10000-byte entry read as 8192 and then 1808 bytes.
            while (bytesRead < imageSize) {
                final int bytesJustRead = in.read(imageBytes, bytesRead, imageSize - bytesRead);
                bytesRead += bytesJustRead;
            }

            return imageBytes;
        }
        catch (final IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: " + key, e);
        }
        finally {
            // Releases the read lock and closes the stream and snapshot on every path, including
            // misses and errors.
            cacheLock.readLock().unlock();
            IOUtils.closeQuietly(in);
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    /**
     * A completion handler for asynchronous gets
     * @param <Img> The type of the object being fetched
     */
    public interface GetCompletionHandler<Img>
    {
        public void onDiskCacheHit(Img retrieved);
        public void onDiskCacheMiss();
    }

    /** A Task that signals completion to a GetCompletionHandler */
    private final class GetTask<Img> extends AsyncFutureTask<Img>
    {

        private final GetCompletionHandler<Img> completionHandler;

        private GetTask(Callable<Img> callable, GetCompletionHandler<Img> completionHandler)
        {
            super(callable);
            this.completionHandler = completionHandler;
        }

        @Override
        protected void onDone()
        {
            try {
                // The task has finished by now, so get() returns the callable's result or throws
                // its failure.
                final Img retrieved = get();
                if (retrieved != null) {
                    completionHandler.onDiskCacheHit(retrieved);
                }
                else {
                    completionHandler.onDiskCacheMiss();
                }
            }
            catch (final Exception e) {
                // Any failure, including an exception from getBytes, is reported to the handler as
                // a miss, never as an error.
                completionHandler.onDiskCacheMiss();
            }
        }
    }

    /**
     * Get an image from the cache and return it as a byte buffer.
     *
     * @param key               - Thumbnail ID whose thumbnail we want
     * @param completionHandler - Handler to contain the work to do when the image is ready
     */
    public FutureTask<byte[]> getBytesAsync(final KeyType key, final GetCompletionHandler<byte[]> completionHandler)
    {
        final GetTask task = new GetTask(new Callable<byte[]>() {
            public byte[] call() throws Exception
            {
                return getBytes(key);
            }
        }, completionHandler);
        // The returned FutureTask lets the caller wait for or cancel the lookup; the handler is
        // told the outcome either way.
        asyncExecutor.execute(task);
        return task;
    }

    /**
     * Get the raw image data cached for this object and metadata
     * @param key The identifier of the thumbnail
     * @return The image data if any, null otherwise
     */
    public ImageWithMetadata getImageData(final KeyType key)
    {
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return null;
            }
            final String diskCacheKey = convertKey(key);
            final DiskLruCache.Snapshot snapshot = diskLruCache.get(diskCacheKey);
            if (snapshot == null) {
                // Cache miss
                return null;
            }
            // Bytes and metadata are copied into memory before the snapshot is closed, so the
            // returned object stays valid after the lock is released.
            try {
                return new ImageWithMetadata(snapshot, withMetadata);
            }
            finally {
                snapshot.close();
            }
        }
        catch (final IOException e) {
            LOG.log(Level.SEVERE, "Error reading image from disk cache: " + key, e);
            return null;
        }
        catch (final JSONException e) {
            // Malformed metadata text is treated as a miss, like an I/O error.
            LOG.log(Level.SEVERE, "Error reading image metadata from disk cache: " + key, e);
            return null;
        }
        finally {
            cacheLock.readLock().unlock();
        }
    }


    /** Store a thumbnail in the cache (asynchronous version) */
    public void putAsync(final KeyType key, final byte[] image)
    {
        // The array is not copied, so changes the caller makes to it before the task runs are what
        // gets stored.
        asyncExecutor.execute(new Runnable() {
            public void run()
            {
                put(key, image);
            }
        });
    }

    /** Store a thumbnail in the cache. */
    public void put(final KeyType key, final byte[] image)
    {
        // Empty metadata is written as "" for value 1 when metadata is enabled, which
        // ImageWithMetadata reads back as null metadata.
        put(key, new ByteArrayInputStream(image), "");
    }

    /** Store a thumbnail in the cache. */
    public final void put(final KeyType key, final InputStream thumbnailStream)
    {
        put(key, thumbnailStream, "");
    }

    public final void put(final KeyType key, final ImageDiskCache.ImageWithMetadata image)
    {
        // Null metadata is stored as "" so value 1 is always written.
        final String metadata = (image.metadata != null) ? image.metadata.toString() : "";
        put(key, image.stream(), metadata);
    }

    /** Store a thumbnail in the cache. */
    private void put(final KeyType key, final InputStream imageStream, final String metadata)
    {
        acquireDiskLruCache();
        try {
            if (diskLruCache == null) {
                return;
            }
            final String diskCacheKey = convertKey(key);
            // DiskLruCache returns null while another edit of the same key is open, and then this
            // write is skipped without error.
            final DiskLruCache.Editor editor = diskLruCache.edit(diskCacheKey);
            if (editor != null) {
                final OutputStream out = editor.newOutputStream(0);
                try {
                    IOUtils.copy(imageStream, out);
                    // The stream is closed before commit so all bytes are flushed; the later
                    // closeQuietly then does nothing.
                    out.close();
                    if (withMetadata) {
                        // Value 1 exists only when the cache was opened with two values, and it is
                        // set even when empty so the entry has every value it needs to commit.
                        editor.set(1, metadata);
                    }
                    editor.commit();
                }
                finally {
                    IOUtils.closeQuietly(out);
                    // If copying threw, the half-written entry is discarded instead of left open.
                    editor.abortUnlessCommitted();
                }
            }
        }
        catch (final IOException e) {
            LOG.log(Level.SEVERE, "Error writing image to disk cache: " + key, e);
        }
        finally {
            cacheLock.readLock().unlock();
        }
    }

    public void remove(final KeyType key)
    {
        acquireDiskLruCache();
        try {
            if (diskLruCache != null) {
                diskLruCache.remove(convertKey(key));
            }
        }
        catch (final IOException e) {
            LOG.log(Level.SEVERE, "Error deleting entry from disk cache: " + key, e);
        }
        finally {
            cacheLock.readLock().unlock();
        }
    }

    protected String convertKey(final KeyType key)
    {
        // A SHA-1 hex digest is 40 lowercase hex characters, which always meets DiskLruCache's key
        // rules; keys with equal toString() share one entry.
        return DigestUtils.sha1Hex(key.toString());
    }


    /** Clear the cache */
    public final void clearCache()
    {
        LOG.info("Clearing the image disk cache");
        // Takes the write lock itself rather than acquireDiskLruCache, so no reader holds the
        // cache while it is deleted.
        cacheLock.writeLock().lock();
        try {
            // The cache is opened first so a directory from an earlier run is deleted even if it
            // was not used in this one.
            createDiskLruCache();
            if (diskLruCache != null) {
                diskLruCache.delete();
                // Nulling the field makes the next access create a new, empty cache.
                diskLruCache = null;
            }
        }
        catch (Exception e) {
            LOG.log(Level.SEVERE, "Error clearing the cache", e);
        }
        finally {
            cacheLock.writeLock().unlock();
        }
    }

    public final long getSize() {
        acquireDiskLruCache();
        try {
            // Bytes currently stored, or 0 when the cache could not be opened.
            return (diskLruCache != null) ? diskLruCache.size() : 0;
        }
        finally {
            cacheLock.readLock().unlock();
        }
   }

    /** Image with optional JSON metadata associated with it */
    public static final class ImageWithMetadata
    {
        public final byte[] data;
        public final JSONObject metadata;

        public ImageWithMetadata(byte[] data, JSONObject metadata)
        {
            this.data = data;
            this.metadata = metadata;
        }

        /**
         * readMetadata must match how the entry was written; value 1 must then hold JSON text or be empty.
         */
        private ImageWithMetadata(DiskLruCache.Snapshot snapshot, boolean readMetadata) throws IOException, JSONException
        {
            // The buffer size comes from the stored length; readFully throws if the stream yields
            // fewer bytes.
            final int imageLength = (int)snapshot.getLength(0);
            final BufferedInputStream imageStream = new BufferedInputStream(snapshot.getInputStream(0));
            data = new byte[imageLength];
            IOUtils.readFully(imageStream, data);

            final String metadataText = readMetadata ? snapshot.getString(1) : null;
            // An empty or missing value 1 gives null metadata rather than an empty JSONObject.
            this.metadata = (metadataText != null && !metadataText.isEmpty()) ? new JSONObject(metadataText) : null;
        }

        public InputStream stream()
        {
            // A new stream each call, so the same object can be read or stored again.
            return new ByteArrayInputStream(data);
        }

    }
}
