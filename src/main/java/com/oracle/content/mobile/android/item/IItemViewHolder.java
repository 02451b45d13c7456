package com.oracle.content.mobile.android.item;

import android.graphics.drawable.Drawable;

import oracle.webcenter.sync.data.Item;

/**
 * Interface for ViewHolder classes that set Item data on themselves
 */
public interface IItemViewHolder {

    /**
     * Sets the given item as the metadata for a view displaying the item and the given image displayed as a thumbnail.
     *
     * @param adapter
     *            The adapter containing the item
     * @param item
     *            The item to display
     * @param image
     *            The image to display
     */
    void setItem(IItemListAdapter adapter, Item item, Drawable image);
}
