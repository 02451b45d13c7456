package com.oracle.content.mobile.android.item.async;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The broadcasted result of updating an item, which has been successfully updated already.
 */
public final class ItemsUpdatedOnServerEvent {
    public final List<? extends Item> items;

    /**
     * Creates an event with one item.
     */
    public ItemsUpdatedOnServerEvent(Item item) {
        // The item is wrapped in an immutable one-element list, so listeners always read a list.
        this(Collections.singletonList(item));
    }

    /**
     * Creates an event with multiple items.
     */
    public ItemsUpdatedOnServerEvent(List<? extends Item> items) {
        // The list is stored by reference, not copied.
        this.items = items;
    }

}
