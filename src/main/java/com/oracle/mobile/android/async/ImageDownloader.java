package com.oracle.mobile.android.async;

import android.content.ComponentCallbacks2;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.GraphicsUtil;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.io.IOUtils;

/**
 * Base class for all the downloaders that downloads <T> and gives
 * either a Bitmap of the item scaled to fit the placeholder or a Drawable
 * with a pre-determined placeholder.
 *
 */
public abstract class ImageDownloader<T>
{
    private static final Logger LOG = LogUtil.getLogger(ImageDownloader.class);
    /**
     * Core and max sizes are equal, so at most five downloads run at once; the keep-alive applies
     * only to threads above the core size, and there are none.
     */
    private static final int EXECUTOR_CORE_POOL_SIZE = 5;
    private static final int EXECUTOR_MAX_POOL_SIZE = 5;
    private static final int EXECUTOR_THREAD_KEEP_ALIVE = 60; /*sec*/
    /**
     * Numbering starts at 1 and is shared by all downloaders, because the factory and the pool are
     * static.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r)
        {
            return new Thread(r, "base-image-downloader-thread-" + counter.getAndIncrement());
        }
    };
    /**
     * This is an unbounded FIFO queue, so queued downloads are never dropped and every task
     * eventually runs.
     */
    private static final BlockingQueue<Runnable> s_executorWorkerPool = new LinkedBlockingQueue<>();
    protected static final Executor DOWNLOAD_TASK_EXECUTOR;
    static
    {
        DOWNLOAD_TASK_EXECUTOR = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE,
                EXECUTOR_MAX_POOL_SIZE, EXECUTOR_THREAD_KEEP_ALIVE, TimeUnit.SECONDS, s_executorWorkerPool,
                THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    /**
     * Every constructed downloader adds itself here and nothing here removes it, so clearAllCaches
     * reaches every instance.
     */
    protected static final List<ImageDownloader<?>> REGISTERED_DOWNLOADERS = new ArrayList<>(5);
    private static final Object TRIM_MEMORY_HANDLER;
    static
    {
        // One static subscriber serves all downloaders. It receives events only after init() has
        // registered it on the bus.
        TRIM_MEMORY_HANDLER = new Object() {
            @Subscribe
            public void onTrimMemory(TrimMemoryEvent tme)
            {
                // Levels below TRIM_MEMORY_MODERATE leave the caches intact.
                if (tme.getLevel() >= ComponentCallbacks2.TRIM_MEMORY_MODERATE)
                {
                    clearAllCaches(); // flush image caches on memory pressure, in order to avoid OOM
                }
            }
        };
    }


    // for downloading
    private final Map<T, ImageDownloadTask> downloading = new HashMap<>();

    // Use these to figure out how big the item view is besides the image.
    protected final Resources resources;
    protected final Drawable placeholder;
    protected final int placeholderIconWidth;
    protected final int placeholderIconHeight;
    /**
     * Holds scaled bitmaps plus two marker bitmaps that are compared by identity.
     * placeholderBitmap means "do not download" and noImageForItemBitmap means the data could not
     * be decoded. With LruCache's default sizing, cacheSize counts entries.
     */
    protected final LruCache<T, Bitmap> cache;
    private final Bitmap placeholderBitmap;
    private final Bitmap noImageForItemBitmap;
    GraphicsUtil.CropAndScaleMode cropMode;
    private final Drawable imageFrameDrawable;
    boolean addFrame = false;

    /**
     * The icon is square: its height comes from the dimension resource and the width copies it. A
     * frameID above zero turns on framing.
     */
    protected ImageDownloader(Resources resources, int placeholderID, int placeholderDimensionResID, int frameID, int cacheSize, GraphicsUtil.CropAndScaleMode cropMode)
    {
        this.resources = resources;
        this.cache = new LruCache<>(cacheSize);
        placeholderIconHeight = resources.getDimensionPixelSize(placeholderDimensionResID);
        placeholderIconWidth = placeholderIconHeight;
        // This blank bitmap is never drawn here; it serves only as an identity marker in the
        // cache.
        noImageForItemBitmap = Bitmap.createBitmap(placeholderIconWidth, placeholderIconHeight, Bitmap.Config.ARGB_8888);
        placeholder = resources.getDrawable(placeholderID);

        // A BitmapDrawable's own bitmap is reused. Any other drawable is rendered into a square
        // bitmap of icon size.
        if (placeholder instanceof BitmapDrawable)
        {
            placeholderBitmap = ((BitmapDrawable)placeholder).getBitmap();
        }
        else
        {
            // render the placeholder drawable into a bitmap with the display density
            Bitmap placeholderBitmap = Bitmap.createBitmap(placeholderIconWidth, placeholderIconWidth, Bitmap.Config.ARGB_8888);
            this.placeholderBitmap = placeholderBitmap;
            placeholderBitmap.setDensity(resources.getDisplayMetrics().densityDpi);
            placeholder.setBounds(0, 0, placeholderIconWidth, placeholderIconWidth);
            placeholder.draw(new Canvas(placeholderBitmap));
        }

        if (frameID > 0)
        {
            addFrame = true;
            imageFrameDrawable = resources.getDrawable(frameID);
        }
        else
        {
            addFrame = false;
            imageFrameDrawable = null;
        }
        this.cropMode = cropMode;
        REGISTERED_DOWNLOADERS.add(this);
    }

    public static void init()
    {
        BusProvider.eventBus().register(TRIM_MEMORY_HANDLER);
    }

    /**
     * We do not know if the image on the remote server is actually an image file or not.
     *
     * @param item The downloadable thing.
     * @return a drawable for use by View's to draw an icon onto the screen for the item given. 
     */
    public final Drawable getDrawable(Resources resources, final T item, RequestContext requestContext)
    {
        return getDrawable(resources, item, placeholder, requestContext);
    }

    /**
     * @param item The downloadable thing.
     * @param placeholder The placeholder to use, either the default or a custom one
     * @return a drawable for use by View's to draw an icon onto the screen for the item given.
     */
    public final Drawable getDrawable(Resources resources, final T item, final Drawable placeholder, final RequestContext requestContext)
    {
        // A null item gets the supplied placeholder and starts no download.
        if (item == null)
            return placeholder;

        // try the cache and create a task if not there to download and cache the image.
        Bitmap bitmap = getCachedImage(item);
        // The "do not download" marker maps to this downloader's default placeholder, while
        // undecodable data maps to the placeholder the caller passed in.
        if (bitmap == placeholderBitmap)
            return this.placeholder;

        if (bitmap == noImageForItemBitmap)
            return placeholder;

        // A new drawable is made on each call; its bitmap is shared with the cache.
        if (bitmap != null)
            return new BitmapDrawable(resources, bitmap);

        /*
         * Not in the cache: run a task to download it; the returned drawable
         * shows the placeholder until the task delivers the image.
         */
        ImageDownloadTask<T> task = getOrCreateDownloadTask(item, requestContext);

        // Copies the placeholder and mutates the copy, so changes to the returned drawable do not
        // affect the caller's placeholder.
        Drawable newDrawable = placeholder.getConstantState().newDrawable(resources).mutate();
        final DownloadedImageDrawable downloadedImageDrawable = new DownloadedImageDrawable(resources, newDrawable);
        // Several drawables can wait on one task; each is called back when the image arrives.
        task.registerForCallback(downloadedImageDrawable);
        return downloadedImageDrawable;
    }

    /**
     * Never returns null or noImageForItemBitmap; anything not yet usable becomes
     * placeholderBitmap. A download starts only on a cache miss.
     */
    public final Bitmap getBitmap(final T item, RequestContext requestContext)
    {
        if (item == null)
            return this.placeholderBitmap;
        Bitmap result = getCachedImage(item);
        if (result == null)
        {
            // nothing in the cache; run a task to download it...
            getOrCreateDownloadTask(item, requestContext);
        }
        if (result == placeholderBitmap || result == noImageForItemBitmap || result == null)
        {
            result = placeholderBitmap; // use the ACTUAL placeholder bitmap here
        }

        return result;
    }


    /**
     * Returns the running download task for the item, starting a new one if there is none.
     */
    private ImageDownloadTask<T> getOrCreateDownloadTask(final T item, RequestContext requestContext)
    {
        /*
         * The map of running downloads is not thread safe; this is meant to be called on the main thread.
         */
        ImageDownloadTask<T> task = downloading.get(item);
        // One task per item, found by map lookup, so T needs consistent equals and hashCode.
        if (task == null)
        {
            task = new ImageDownloadTask<T>(this, item);
            task.setRequestContext(requestContext);
            /*
             * This custom executor runs only a few downloads at a time in parallel and
             * queues the rest.
             */
            task.executeOnExecutor(ImageDownloader.DOWNLOAD_TASK_EXECUTOR);
            downloading.put(item, task);
        }
        return task;
    }

    /**
     * This must run when a task ends. Otherwise getOrCreateDownloadTask keeps returning the old
     * task and never starts a new download for that item.
     */
    public void downloadCompleted(T item)
    {
        this.downloading.remove(item);
    }

    /**
     * @param item An item, probably one of the arguments given to downloadImage().
     * @return a downloaded, scaled image from the cache, or <code>null</code>
     * if the image for the item is not in the cache.
     */
    public Bitmap getCachedImage(final T item)
    {
        return this.cache.get(item);
    }

    /**
     * @param item Cache this!
     * @return the cached item.
     */
    public final Bitmap downloadAndCache(final T item)
    {
        Bitmap result = getCachedImage(item);

        if (result == placeholderBitmap)
            return null; // ignore "DO NOT DOWNLOAD" items.

        // This also returns the noImageForItemBitmap marker as is; callers compare it by identity.
        if (result != null)
            return result;

        /*
         * Result is null, so we don't know anything about it... try to download the image...
         */
        if (LOG.isLoggable(Level.FINE))
            LOG.log(Level.FINE, "{0} - Downloading image from network: {1}", new Object[]{getClass().getName(), item});

        InputStream inputStream = null;
        try
        {
            inputStream = downloadImage(item);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream returns null when the bytes are not a decodable image.
            if (bitmap == null)
            {
                // Invalid image data; no need to download more often.
                // cache "no image for this item" so that the ImageTasks will use the correct icon...
                this.cache.put(item, this.noImageForItemBitmap);
                return null;
            }
            // Shrink if too big:
            result = this.scaleBitmap(bitmap, placeholderIconWidth, placeholderIconHeight);
            // The scaled bitmap is cached, not the original.
            this.cache.put(item, result);
        }
        finally
        {
            // closeQuietly accepts null and swallows close errors. If downloadImage throws, the
            // exception propagates and nothing is cached, so the next request tries again.
            IOUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * @param item The item this stream represents
     * @return The Stream for the data.
     */
    protected abstract InputStream downloadImage(final T item);

    /**
     * @param originalBitmap The bitmap downloaded from the server that we will need to scale
     *                       before placing it into the {@link #cache}.
     * @param newWidth       The width we are going to fit the bitmap into.
     * @param newHeight      The height we are going to fit the bitmap into.
     * @return The shrunk, scaled, or faithful to original dimension bitmap.
     */
    protected Bitmap scaleBitmap(final Bitmap originalBitmap, int newWidth, int newHeight)
    {
        // With a frame, the image is fitted into the height minus the frame header and the frame
        // is then overlaid. For example, a 96 px icon with a 16 px header fits the image into 96 x
        // 80.
        if (addFrame)
        {
            int frameHeight = resources.getDimensionPixelSize(R.dimen.image_file_preview_frame_header_height);
            Bitmap imageBitmap = GraphicsUtil.scaleBitmapWithPadding(originalBitmap, newWidth, newHeight - frameHeight, getTransparentPaddingColor(), cropMode);
            return GraphicsUtil.overlayFrameOnImage(imageBitmap, this.imageFrameDrawable, frameHeight);
        }
        else
        {
            Bitmap result = GraphicsUtil.scaleBitmapWithPadding(originalBitmap, newWidth, newHeight, getPaddingColor(), cropMode);
            return result;
        }
    }

    protected int getTransparentPaddingColor()
    {
        return Color.WHITE;
    }

    protected int getPaddingColor()
    {
        return 0xffffff;
    }

    /**
     * Markers are evicted too, so "do not download" and undecodable items will be fetched again on
     * their next request.
     */
    public static void clearAllCaches()
    {
        if (REGISTERED_DOWNLOADERS != null && REGISTERED_DOWNLOADERS.size() > 0)
        {
            for (ImageDownloader<?> downloader : REGISTERED_DOWNLOADERS)
            {
                downloader.clearCache();
            }
        }
    }

    public final void clearCache()
    {
        this.cache.evictAll();
    }

    /**
     * Removes one entry, marker or image, so the next request for the item downloads it again.
     */
    public void invalidate(T item)
    {
        this.cache.remove(item);
    }

}
