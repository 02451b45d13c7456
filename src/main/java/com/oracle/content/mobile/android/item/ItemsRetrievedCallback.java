package com.oracle.content.mobile.android.item;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Event object to indicate that the specified items have been retrieved.
 *
 */
public class ItemsRetrievedCallback
{
    public final List<? extends Item> items;


    /**
     * The list is kept as given, without a copy.
     */
    public ItemsRetrievedCallback(List<? extends Item> items)
    {
        this.items = items;
    }

    public ItemsRetrievedCallback(Item item)
    {
        // A single item is wrapped in an immutable one-element list.
        this(Collections.singletonList(item));
    }
}
