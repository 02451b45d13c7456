/*
 * Presents several form adapters as one list, placing their positions end to end. The constructor
 * records where each adapter's positions end. Every lookup maps a joined position to the owning
 * adapter and its local position, then delegates the call to that adapter. Child counts are read
 * once at construction, so a later change in a child's count is not seen.
 */
package com.oracle.mobile.android.ui.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An implementation of {@link FormAdapter} that represents a set of other adapters, one after another.
 */
public final class JoinFormAdapter implements FormAdapter {
    /**
     * bounds[i] is the joined position just past the last one of adapter i; counts 3, 0 and 2 give
     * bounds {3, 3, 5} and a count of 5.
     */
    private final int[] bounds;
    private final int count;
    private final FormAdapter[] adapters;

    public JoinFormAdapter(FormAdapter... adapters) {
        this.adapters = adapters;
        bounds = new int[adapters.length];
        int idx = 0;
        for (int i = 0; i < this.adapters.length; i++) {
            idx += this.adapters[i].getCount();
            bounds[i] = idx;
        }
        count = idx;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Returns the first adapter whose bound is above position, which skips empty adapters. With
     * bounds {3, 3, 5}, position 3 fails 3 < 3 twice and lands in adapter 2. Negative positions,
     * and positions at or past the count, throw ArrayIndexOutOfBoundsException.
     */
    private int getAdapterIdx(int position) {
        if (position < 0)
            throw new ArrayIndexOutOfBoundsException();
        int idx = -1;
        for (int i = 0; i < adapters.length; i++)
            if (position < bounds[i]) {
                idx = i;
                break;
            }
        if (idx == -1)
            throw new ArrayIndexOutOfBoundsException();
        return idx;
    }

    /**
     * Subtracts the previous adapter's bound; with bounds {3, 3, 5}, position 4 in adapter 2
     * becomes 4 - 3 = 1.
     */
    private int getAdapterPosition(int adapterIdx, int position) {
        return adapterIdx == 0 ? position : position - bounds[adapterIdx - 1];
    }

    @Override
    public boolean isHidden(int position) {
        final int adapterIdx = getAdapterIdx(position);
        final int adapterPos = getAdapterPosition(adapterIdx, position);
        return adapters[adapterIdx].isHidden(adapterPos);
    }

    @Override
    public String getLabel(int position) {
        final int adapterIdx = getAdapterIdx(position);
        final int adapterPos = getAdapterPosition(adapterIdx, position);
        return adapters[adapterIdx].getLabel(adapterPos);
    }

    @Override
    public boolean isSeparator(int position) {
        final int adapterIdx = getAdapterIdx(position);
        final int adapterPos = getAdapterPosition(adapterIdx, position);
        return adapters[adapterIdx].isSeparator(adapterPos);
    }

    @Override
    public Object getItem(int position) {
        final int adapterIdx = getAdapterIdx(position);
        final int adapterPos = getAdapterPosition(adapterIdx, position);
        return adapters[adapterIdx].getItem(adapterPos);
    }

    @Override
    public View getView(int position, ViewGroup parent, LayoutInflater inflater) {
        final int adapterIdx = getAdapterIdx(position);
        final int adapterPos = getAdapterPosition(adapterIdx, position);
        return adapters[adapterIdx].getView(adapterPos, parent, inflater);
    }
}
