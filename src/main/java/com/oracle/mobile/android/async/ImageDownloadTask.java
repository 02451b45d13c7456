/*
 * Downloads one image by key through ImageDownloader, then gives the bitmap to every registered
 * DownloadedImageDrawable that is still reachable. The downloader is told the key is done on both
 * the finish path and the cancel path.
 */
package com.oracle.mobile.android.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import oracle.webcenter.sync.client.RequestContext;

final class ImageDownloadTask<T> extends AsyncTask<Void, Void, Bitmap> {

    private final ImageDownloader<T> imageDownloader;
    private final T imageKey;
    /**
     * Weak references, so a pending download keeps no drawable alive; several drawables can wait
     * on one key.
     */
    private final LinkedList<WeakReference<DownloadedImageDrawable>> drawables = new LinkedList<>();
    private RequestContext requestContext = null;

    ImageDownloadTask(ImageDownloader<T> imageDownloader, T imageKey) {
        this.imageDownloader = imageDownloader;
        this.imageKey = imageKey;
        
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    void registerForCallback(DownloadedImageDrawable drawable) {
        drawables.add(new WeakReference<DownloadedImageDrawable>(drawable));
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // The request context is made current only for this download and cleared in finally,
            // even if the download throws, so the worker thread does not keep it.
            if (this.requestContext != null) {
                RequestContext.setCurrent(this.requestContext);
            }
            return imageKey == null ? null : imageDownloader.downloadAndCache(imageKey);
        } finally {
            if (this.requestContext != null) {
                RequestContext.clearCurrent();
            }
        }

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        imageDownloader.downloadCompleted(imageKey);
        // A cancelled or failed download leaves the drawables showing their placeholders.
        if (result == null || isCancelled()) {
            return;
        }
        for (WeakReference<DownloadedImageDrawable> drawableRef : drawables) {
            DownloadedImageDrawable drawable = drawableRef.get();
            if (drawable != null) {
                drawable.onImageDownloaded(result);
            }
        }
    }

    @Override
        protected void onCancelled(Bitmap result) {
        imageDownloader.downloadCompleted(imageKey);
    }
}
