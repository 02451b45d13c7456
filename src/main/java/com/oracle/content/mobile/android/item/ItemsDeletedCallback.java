package com.oracle.content.mobile.android.item;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Event object to indicate that the specified items have been deleted.
 *
 */
public class ItemsDeletedCallback
{
    public final List<? extends Item> items;

    /**
     * The list is kept as given, without a copy.
     */
    public ItemsDeletedCallback(List<? extends Item> items)
    {
        this.items = items;
    }

    public ItemsDeletedCallback(Item item)
    {
        // A single item is wrapped in an immutable one-element list.
        this.items = Collections.singletonList(item);
    }
}
