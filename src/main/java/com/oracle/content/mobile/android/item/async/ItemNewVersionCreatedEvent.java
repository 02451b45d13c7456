package com.oracle.content.mobile.android.item.async;

import oracle.webcenter.sync.data.Item;

/**
 * The result of creating a new version for an item, which has been successfully created already.
 * This simply provides a reference to the item.
 */
public class ItemNewVersionCreatedEvent {
    public final Item item;

    /**
     * Unlike most events here, this class is not final and can be subclassed.
     */
    public ItemNewVersionCreatedEvent(Item item) {
        this.item = item;
    }
}
