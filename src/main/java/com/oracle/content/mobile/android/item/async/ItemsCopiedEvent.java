/*
 * Result posted by CopyItemsTask. It holds the same source items the task was given, not the new
 * copies, plus the destination folder id.
 */
package com.oracle.content.mobile.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * The result of copying items to a specific folder.
 */
public final class ItemsCopiedEvent {
    public final List<? extends Item> sourceItems;
    public final ResourceId targetFolderId;

    public ItemsCopiedEvent(List<? extends Item> sourceItems, ResourceId targetFolderId) {
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }

}
