package com.oracle.content.mobile.android.image;

import android.content.Context;
import android.net.Uri;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.async.ImageDownloader;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.GraphicsUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads thumbnails for content URIs through the local content resolver rather than the network.
 */
public final class OfflineThumbnailDownloader extends ImageDownloader<Uri>
{
    private static final Logger LOG = LogUtil.getLogger(OfflineThumbnailDownloader.class);
    /**
     * One downloader per ThumbnailSize ordinal, so the array must have a slot for every size.
     */
    private static final OfflineThumbnailDownloader[] instances = new OfflineThumbnailDownloader[3];

    private final Context context;
    private final int backgroundColor;

    private OfflineThumbnailDownloader(final Context context, final ThumbnailSize thumbnailSize, final int threadPoolSize, GraphicsUtil.CropAndScaleMode scaleMode)
    {
        super(context.getApplicationContext().getResources(), thumbnailSize.placeholder, thumbnailSize.dimension, threadPoolSize, thumbnailSize.cacheCapacity, scaleMode);
        // Only the application context is kept, so this long-lived instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.backgroundColor = resources.getColor(R.color.document_thumbnail_background);
    }

    /**
     * Get a document thumbnail downloader, one instance per thumbnail size.
     *
     * @param context             - Android context
     * @param thumbnailSize       - Thumbnail size (medium, small, etc.)
     * @param threadPoolSize      - Number of threads to apply to downloads.
     * @param scaleMode           - Scaling and cropping mode for the thumbnail.
     * @return                    - instance for the thumbnail size
     */
    public static OfflineThumbnailDownloader instanceOf(final Context context, final ThumbnailSize thumbnailSize, final int threadPoolSize, GraphicsUtil.CropAndScaleMode scaleMode)
    {
        // Arguments only take effect on first creation; later calls with another pool size or
        // scale mode get the existing instance.
        final int sizeOrdinal = thumbnailSize.ordinal();
        if (OfflineThumbnailDownloader.instances[sizeOrdinal] == null) {
            OfflineThumbnailDownloader.instances[sizeOrdinal] = new OfflineThumbnailDownloader(context, thumbnailSize, threadPoolSize, scaleMode);
        }
        return OfflineThumbnailDownloader.instances[sizeOrdinal];
    }

    /**
     * Get the padding color for non-square bitmaps
     */
    @Override
    protected int getPaddingColor()
    {
        return backgroundColor;
    }

    @Override
    protected InputStream downloadImage(final Uri imageId)
    {
        try {
            return context.getContentResolver().openInputStream(imageId);
        }
        catch (final Exception e) {
            // Any failure to open the URI is logged and returns null.
            LOG.log(Level.WARNING, MessageFormat.format("Unable to open stream for thumbnail URI ''{0}''", imageId), e);
        }
        return null;
    }


}
