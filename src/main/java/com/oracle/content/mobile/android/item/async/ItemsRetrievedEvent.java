/*
 * Result of retrieving items. Storage is left to ItemsRetrievedCallback, and a list or a single
 * item passes straight to the matching parent constructor.
 */
package com.oracle.content.mobile.android.item.async;

import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;

import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The result of retrieving multiple items.
 */
public final class ItemsRetrievedEvent extends ItemsRetrievedCallback {

    public ItemsRetrievedEvent(List<? extends Item> items) {
        super(items);
    }

    public ItemsRetrievedEvent(Item item) {
        super(item);
    }

}
