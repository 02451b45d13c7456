/*
 * Carries the items whose favorite state changed and the new state: true when added, false when
 * removed.
 */
package com.oracle.content.mobile.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;

public final class ItemFavoritedEvent {
    public final List<Item> items;
    public final boolean favorite;

    public ItemFavoritedEvent(List<Item> items, boolean favorite) {
        this.items = items;
        this.favorite = favorite;
    }
}
