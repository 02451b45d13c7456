/*
 * Identifies a thumbnail by the file's ResourceId and revision id and is the key type of
 * ThumbnailDownloader and its disk cache. Two keys are equal when both fields match, and the hash
 * is computed once and cached.
 */
package com.oracle.content.mobile.android.image;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** A key uniquely identifying a thumbnail image */
public final class ThumbnailKey {

    public final ResourceId fileResourceId;
    public final String revisionId;

    /**
     * A value of 0 means the hash has not been computed yet. If the builder itself yields 0, the
     * hash is recomputed on every call with the same result.
     */
    private int hash = 0;

    public ThumbnailKey(ResourceId fileResourceId, String revisionId) {
        Validate.notNull(fileResourceId);
        // Rejects a null resource id or an empty revision, so a File without a revision id fails
        // when this constructor is called.
        Validate.notEmpty(revisionId);
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
    }

    public ThumbnailKey(File file) {
        this(file.getResourceId(), file.getRevisionId());
    }

    @Override
    public boolean equals(Object other) {
        // Type-checks the argument, then defers to the typed overload. Null is not an instance of
        // ThumbnailKey, so it returns false.
        return other instanceof ThumbnailKey && equals((ThumbnailKey) other);
    }

    public boolean equals(ThumbnailKey otherKey) {
        return otherKey != null
                && ObjectUtils.equals(this.fileResourceId, otherKey.fileResourceId)
                && StringUtils.equals(this.revisionId, otherKey.revisionId);
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(fileResourceId);
            builder.append(revisionId);
            hash = builder.toHashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "ThumbnailKey [fileResourceId=" + fileResourceId + ", revisionId=" + revisionId + "]";
    }
}
