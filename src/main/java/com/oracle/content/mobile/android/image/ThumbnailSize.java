/*
 * Defines three thumbnail sizes, each pairing a dimension resource id, a placeholder drawable and
 * the in-memory cache capacity that ThumbnailDownloader passes to its superclass.
 */
package com.oracle.content.mobile.android.image;

import com.oracle.content.mobile.R;

/** The size of the desired thumbnail */
public enum ThumbnailSize {

    /**
     * Large keeps 10 cached entries, against 100 for Small and Medium. All three sizes use the
     * blank placeholder.
     */
    Small(R.dimen.document_thumbnail_small, R.drawable.thumbnail_placeholder_blank, 100), Medium(R.dimen.document_thumbnail_medium,
            R.drawable.thumbnail_placeholder_blank, 100), Large(R.dimen.document_thumbnail_large, R.drawable.thumbnail_placeholder_blank, 10);

    /**
     * Holds a dimension resource id, not a pixel size.
     */
    public final int dimension;
    public final int placeholder;
    public final int cacheCapacity;

    ThumbnailSize(int dimensionResourceId, int placeholderResourceId, int cacheCapacity) {
        this.dimension = dimensionResourceId;
        this.placeholder = placeholderResourceId;
        this.cacheCapacity = cacheCapacity;
    }
}
