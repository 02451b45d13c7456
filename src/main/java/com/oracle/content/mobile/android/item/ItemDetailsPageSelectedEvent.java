package com.oracle.content.mobile.android.item;

/**
 * Posted when a page has been selected in ViewPager instance.
 */
public final class ItemDetailsPageSelectedEvent {
    /**
     * Selected pager position and the adapter's item id for it.
     */
    public final int position;
    public final long fragmentId;

    ItemDetailsPageSelectedEvent(int position, long fragmentId) {
        this.position = position;
        this.fragmentId = fragmentId;
    }
}
