/*
 * Fetches document thumbnails for ImageDownloader by first checking a disk cache shared by all
 * sizes, then asking the sync client for the thumbnail of the key's item revision. One downloader
 * is kept per ThumbnailSize in a static array, and all of them use one ImageDiskCache created on
 * first use. A successful network download is written into the disk cache and then read back from
 * it. Failures are logged and yield null, and an infected revision also posts an
 * InfectedFileThumbnailFound event on the main-thread poster.
 */
package com.oracle.content.mobile.android.image;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ImageDownloader;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.GraphicsUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

/**
 * Downloads document thumbnails, backed by a shared disk cache
 */
public final class ThumbnailDownloader extends ImageDownloader<ThumbnailKey> {

    private static final Logger LOG = LogUtil.getLogger(ThumbnailDownloader.class);

    private static final String DISK_CACHE_NAME = "thumbnails";

    /**
     * 10 * 1024 * 1024 = 10485760, passed to ImageDiskCache as its size limit.
     */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    // mutable instances, must be a singleton
    private static ImageDiskCache<ThumbnailKey> diskCacheSingleton;

    /**
     * Synchronized so that concurrent first calls create only one cache; every downloader
     * instance, whatever its size, receives this same object.
     */
    public static synchronized ImageDiskCache getDiskCacheSingleton() {
        if (diskCacheSingleton == null) {
            diskCacheSingleton = new ImageDiskCache<>(ThumbnailDownloader.DISK_CACHE_NAME, ThumbnailDownloader.DISK_CACHE_SIZE);
        }
        return diskCacheSingleton;
    }

    /**
     * Indexed by ThumbnailSize.ordinal(), so there is exactly one slot per enum constant.
     */
    private static final ThumbnailDownloader[] instances = new ThumbnailDownloader[ThumbnailSize.values().length];

    /**
     * Creates a downloader only on the first call for a size. Later calls for that size return the
     * stored instance, and their context, maxWorkers and scaleMode arguments are not used.
     */
    public static ThumbnailDownloader instanceOf(Context context, ThumbnailSize size, int maxWorkers, GraphicsUtil.CropAndScaleMode scaleMode) {

        int index = size.ordinal();
        if (instances[index] == null) {
            instances[index] = new ThumbnailDownloader(context, size, maxWorkers, scaleMode);
        }
        return instances[index];
    }

    private final ImageDiskCache<ThumbnailKey> diskCache;
    private final int backgroundColor;

    private ThumbnailDownloader(Context context, ThumbnailSize size, int maxWorkers, GraphicsUtil.CropAndScaleMode scaleMode) {
        // Only the application context's Resources are passed on, not the caller's context. The
        // size supplies the placeholder, the dimension and the in-memory cache capacity.
        super(context.getApplicationContext().getResources(), size.placeholder, size.dimension, maxWorkers, size.cacheCapacity, scaleMode);
        // Reads the inherited resources field, which the superclass constructor sets, so this has
        // to follow the super call.
        this.backgroundColor = resources.getColor(R.color.document_thumbnail_background);
        this.diskCache = getDiskCacheSingleton();
    }

    @Override
    protected int getPaddingColor() {
        return backgroundColor;
    }

    @Override
    protected InputStream downloadImage(ThumbnailKey key) {

        // A null key returns null without touching the disk cache or the network.
        if (key == null) {
            return null;
        }

        // try to get the image from the disk cache
        InputStream instream = diskCache.get(key);
        if (instream != null) {
            return instream;
        }

        // image wasn't on the disk cache, getting it from the network
        final String itemId = key.fileResourceId.id;
        final String serverAccountId = key.fileResourceId.serverAccountId;

        try {
            // Looks up the client for the key's account and requests the thumbnail of that exact
            // item revision.
            instream = SyncClientManager.getClient(serverAccountId).getItemsService().getThumbnail(itemId, key.revisionId)
                    .getInputStream();

            // store into the disk cache
            diskCache.put(key, instream);

            // Returns a fresh stream read from the cache rather than the network stream, which the
            // finally block closes.
            return diskCache.get(key);
        } catch (InfectedFileException e) {
            String error = MessageFormat.format("File {0} revision {1} infected with virus", itemId, key.revisionId);
            LOG.log(Level.INFO, error, e);
            // notify listeners that this file revision is infected
            BusProvider.mainThreadPoster().post(new InfectedFileThumbnailFound(itemId, key.revisionId));
            // fall through and return null
        } catch (ResourceNotFoundException e) {
            // not all files will have thumbnails, continue
            String error = MessageFormat.format("Thumbnail image not found for {0}", key);
            // A missing thumbnail is expected for some files, so it is logged only at INFO.
            LOG.log(Level.INFO, error, e);
        } catch (SyncException e) {
            String error = MessageFormat.format("Unable to download image for {0}", key);
            LOG.log(Level.WARNING, error, e);
        } catch (Exception e) {
            String error = MessageFormat.format("Unable to download image for {0}", key);
            // Sync failures are logged at WARNING, and any other exception at SEVERE. In every
            // case the method falls through to return null.
            LOG.log(Level.SEVERE, error, e);
        } finally {
            // release the downloaded stream
            IOUtils.closeQuietly(instream);
        }

        return null;
    }
}
