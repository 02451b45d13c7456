/*
 * Copies a list of items into a target folder in the background and reports the result as an
 * ItemsCopiedEvent. The static copyItems method builds the task, attaches the request context and
 * starts it. performOperation sends the item ids to the items service for the target folder's
 * account. handle gives a copy-into-itself failure its own message and passes every other
 * exception to the base class.
 */
package com.oracle.content.mobile.android.item.async;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnableToCopyIntoSelfException;

/**
 * Performs the copy operation in the background.
 */
public final class CopyItemsTask extends SyncAsyncTask<ItemsCopiedEvent> {
    /**
     * The server resolves name clashes in the target folder instead of failing the copy, and every
     * copy uses this same method.
     */
    private final ConflictResolutionMethod resolutionMethod = ConflictResolutionMethod.ResolveDuplicates;

    private final List<Item> sourceItems;
    private final ResourceId targetFolderId;

    /**
     * The request context is set before executeConcurrent, so the task has it from the moment it
     * starts.
     */
    public static void copyItems(List<Item> sourceItems, ResourceId targetFolderId, RequestContext context) {
        CopyItemsTask task = new CopyItemsTask(sourceItems, targetFolderId);
        task.setRequestContext(context);
        task.executeConcurrent();
    }

    private CopyItemsTask(List<Item> sourceItems, ResourceId targetFolderId) {
        // This message id is the fallback error text for any failure that handle does not map to a
        // more specific message.
        super(R.string.copy_item_error_generic);
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }

    @Override
    protected ItemsCopiedEvent performOperation() throws SyncException {
        // Only the ids of the source items go to the server, and the item objects are kept only
        // for the event.
        List<String> itemIds = Item.getIds(this.sourceItems);
        // The client is chosen from the target folder's server account id; the accounts of the
        // source items are not consulted.
        SyncClientManager.getClient(this.targetFolderId.serverAccountId).getItemsService()
            .copyItems(itemIds, targetFolderId.id, this.resolutionMethod);
        return new ItemsCopiedEvent(this.sourceItems, this.targetFolderId);
    }

    @Override
    protected SyncFailure handle(SyncException exception) {
        // Copying a folder into itself gets a dedicated message. Any other exception falls through
        // to the base handler.
        if (exception instanceof UnableToCopyIntoSelfException) {
            return new SyncFailure(R.string.copy_item_error_cannot_move_into_itself, exception);
        }
        return super.handle(exception);
    }

}
