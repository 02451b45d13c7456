package com.oracle.content.mobile.android.item;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base class for details pager adapters.
 * The subclass is responsible for setting the tabCount and tabs array, see {@link #tabs}.
 */
public abstract class ItemDetailsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The numeric tab identifiers in the order of appearance.
     */
    protected int[] tabs;

    /**
     * The number of tabs.
     */
    protected int tabCount;

    public ItemDetailsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Finds the index of the tab with the specified id.
     *
     * @param tabId tab id.
     * @return the index of the tab if found; otherwise -1.
     */
    public int getTabIndexId(int tabId) {
        int result = -1;
        // The id -1 always maps to -1 without searching. Otherwise tabs must already be set by the
        // subclass.
        if (tabId != -1) {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == tabId) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        // This is independent of tabs.length, so subclasses must keep the two consistent.
        return tabCount;
    }
}
