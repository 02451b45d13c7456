package com.oracle.content.mobile.android.preview;

import android.graphics.Bitmap;

import oracle.webcenter.sync.data.PreviewPageInfo;

/**
 * Interface which interested callbacks can implement to listen for when an image has loaded.<br>
 */
public interface PreviewImageLoadTarget
{
    public void onImageLoaded(PreviewPageInfo previewPageInfo, boolean loaded, Bitmap bitmap);
    /**
     * isCancelled lets implementations tell a cancelled load apart from a real failure.
     */
    public void onImageLoadError(PreviewPageInfo previewPageInfo, boolean isCancelled, PreviewRequest.PreviewError error);
}
