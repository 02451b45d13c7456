package com.oracle.content.mobile.android.image;

/**
 * An event indicating that an item you're downloading or working with has a thumbnail... indicating a virus.
 */
public final class InfectedFileThumbnailFound
{

    public final String fileId;

    /**
     * The revision of the affected file.
     */
    public final String fileRevision;

    /**
     * Package-private: only code in this package raises the event.
     */
    InfectedFileThumbnailFound(final String fileId, final String fileRevision)
    {
        this.fileId = fileId;
        this.fileRevision = fileRevision;
    }

}
