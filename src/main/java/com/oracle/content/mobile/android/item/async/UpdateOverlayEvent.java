package com.oracle.content.mobile.android.item.async;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * The result of starting or stopping of updates which are not saved yet. Since
 * these updates haven't been applied yet, the event only gives the client a
 * reference to the item object.
 */
public class UpdateOverlayEvent {
    /**
     * Not final, unlike the other list events.
     */
    public final List<? extends Item> items;

    public UpdateOverlayEvent(List<? extends Item> items) {
        this.items = items;
    }

    /**
     * The item is wrapped in an immutable one-element list, so listeners always read a list.
     */
    public UpdateOverlayEvent(Item item) {
        this(Collections.singletonList(item));
    }
}
