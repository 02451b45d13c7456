package com.oracle.content.mobile.android.item.async;

import oracle.webcenter.sync.data.Item;

/**
 * The result of creating a new item, which has been successfully created already. This simply
 * provides a reference to the item.
 */
public final class ItemCreatedEvent {
    public final Item item;

    /**
     * Keeps the reference that was passed in. Later changes to that item show through.
     */
    public ItemCreatedEvent(Item item) {
        this.item = item;
    }

}
