/*
 * Result posted by MoveItemsTask. It holds the item objects the task was given, as they were
 * before the move, plus the destination folder id.
 */
package com.oracle.content.mobile.android.item.async;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * The result of moving items to a specific folder.
 */
public final class ItemsMovedEvent {
    public final List<? extends Item> sourceItems;
    public final ResourceId targetFolderId;

    public ItemsMovedEvent(List<? extends Item> sourceItems, ResourceId targetFolderId) {
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }

}
