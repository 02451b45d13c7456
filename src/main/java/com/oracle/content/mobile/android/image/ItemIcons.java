package com.oracle.content.mobile.android.image;

import android.content.Context;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

/**
 * Icon source set by a subclass through setSingleton; instance() returns null until one is
 * registered.
 */
public abstract class ItemIcons
{
    private static ItemIcons singleton;

    protected static void setSingleton(final ItemIcons singleton)
    {
        ItemIcons.singleton = singleton;
    }

    public static final ItemIcons instance()
    {
        return singleton;
    }

    public static final class ImageInfo
    {
        public final int imageResourceId;
        public final int contentDescResourceId;

        public ImageInfo(final int imageResourceId, final int contentDescResourceId)
        {
            this.imageResourceId = imageResourceId;
            this.contentDescResourceId = contentDescResourceId;
        }
    }

    /** Get the status icon to display for this item. May return null if no icon should be displayed. */
    public ImageInfo getStatusIcon(final Item item)
    {
        // By default no icon is shown; subclasses override this.
        return null;
    }

    public ImageInfo getSyncStatusIcon(final Item item)
    {
        return null;
    }

    /**
     * An inner class, so each instance is built from an ItemIcons instance, e.g. icons.new
     * ThumbnailArtifacts(id).
     */
    public final class ThumbnailArtifacts
    {

        private final int thumbnailResourceId;
        /**
         * -1 means no overlay; displayOverlayIcon treats any value not above zero as absent.
         */
        private int overlayResourceId = -1;
        private String overlayContentDesc;
        /**
         * null means no overlay text.
         */
        private String overlayText = null;

        public ThumbnailArtifacts(int thumbnailResourceId)
        {
            this.thumbnailResourceId = thumbnailResourceId;
        }

        /**
         * overlayResourceId must be positive for the overlay to be shown.
         */
        public ThumbnailArtifacts(int thumbnailResourceId, int overlayResourceId, String overlayContentDesc)
        {
            this.thumbnailResourceId = thumbnailResourceId;
            this.overlayResourceId = overlayResourceId;
            this.overlayContentDesc = overlayContentDesc;
        }

        public ThumbnailArtifacts(int thumbnailResourceId, String overlayText)
        {
            this.thumbnailResourceId = thumbnailResourceId;
            this.overlayText = overlayText;
        }

        public ThumbnailArtifacts(int thumbnailResourceId, int overlayResourceId, String overlayContentDesc, String overlayText)
        {
            this.thumbnailResourceId = thumbnailResourceId;
            this.overlayResourceId = overlayResourceId;
            this.overlayContentDesc = overlayContentDesc;
            this.overlayText = overlayText;
        }

        /**
         * Get the base thumbnail icon resource ID to display for this item if
         * it has no thumbnail data of its own.
         */
        public int getThumbnailResourceId()
        {
            return thumbnailResourceId;
        }

        /**
         * Determine whether an overlay icon is present for the item.
         */
        public boolean displayOverlayIcon()
        {
            return overlayResourceId > 0;
        }

        /**
         * Get the overlay icon resource ID to display for this item.
         */
        public int getOverlayResourceId()
        {
            return overlayResourceId;
        }

        /**
         * Get the content description to use for accessibility for this item's overlay icon.
         */
        public String getOverlayContentDesc()
        {
            return overlayContentDesc;
        }

        /**
         * Determine whether overlay text is present for the item.
         */
        public boolean displayOverlayText()
        {
            return null != overlayText;
        }

        /**
         * Get the overlay text to display for this item.
         */
        public String getOverlayText()
        {
            return overlayText;
        }
    }

    public abstract ThumbnailArtifacts getThumbnailArtifacts(final Context context, final Item item,
            final boolean isOffline);

    public abstract int getMediumFolderIcon(final Folder folder);

    public abstract int getSmallFolderIcon(final Folder folder);

    public abstract int getFolderContentDesc(final Folder folder);

    public abstract int getBoilerplateImage(final Folder folder);

}
