/*
 * Delete result that adds a trashed flag to the item storage kept by ItemsDeletedCallback. A list
 * or a single item passes straight to the matching parent constructor.
 */
package com.oracle.content.mobile.android.item.async;

import com.oracle.content.mobile.android.item.ItemsDeletedCallback;

import java.util.List;

import oracle.webcenter.sync.data.Item;

public final class ItemsDeletedEvent extends ItemsDeletedCallback {
    public final boolean trashed;

    public ItemsDeletedEvent(List<? extends Item> items, boolean trashed) {
        super(items);
        this.trashed = trashed;
    }

    public ItemsDeletedEvent(Item item, boolean trashed) {
        super(item);
        this.trashed = trashed;
    }

}
