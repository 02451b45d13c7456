package com.oracle.content.mobile.android.item.async;

import java.io.Serializable;
import java.util.List;

import oracle.webcenter.sync.data.Item;

/**
 * Data that is shared between copy and move screens. CopyMove screen appears when user clicks copy
 * or move button in the action menu.
 */
public final class CopyMoveData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Serializing this object also serializes this list and its items, so both must be
     * Serializable at runtime.
     */
    private final List<Item> sourceItems;

    /**
     * True means copy and false means move. Nothing else records which screen action was chosen.
     */
    private final boolean copyingItems;

    /**
     * Creates a CopyMoveData instance.
     * 
     * @param sourceItems The source items to move or copy.
     * @param copyingItems True if copying, false if moving.
     */
    public CopyMoveData(List<Item> sourceItems, boolean copyingItems) {
        this.sourceItems = sourceItems;
        this.copyingItems = copyingItems;
    }

    public List<Item> getSourceItems() {
        return this.sourceItems;
    }

    public boolean copyingItems() {
        return this.copyingItems;
    }

}
