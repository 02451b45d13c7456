/*
 * Moves a list of items into a target folder in the background and reports an ItemsMovedEvent. The
 * static moveItems method builds the task, sets the request context and starts it.
 * performOperation sends the item ids to the items service of the target folder's account, with
 * duplicate resolution. handle checks three specific failures in turn and leaves the rest to the
 * base class.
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
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.SourceInDestinationException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnableToMoveItemsException;

/**
 * Performs the move operation in the background.
 */
public final class MoveItemsTask extends SyncAsyncTask<ItemsMovedEvent> {
    /**
     * The server resolves name clashes in the target folder instead of rejecting the move.
     */
    private final ConflictResolutionMethod resolutionMethod = ConflictResolutionMethod.ResolveDuplicates;

    private final List<Item> sourceItems;
    private final ResourceId targetFolderId;

    /**
     * The request context is attached before executeConcurrent, so the running task carries it.
     */
    public static void moveItems(List<Item> sourceItems, ResourceId targetFolderId,
        RequestContext context) {
        MoveItemsTask task = new MoveItemsTask(sourceItems, targetFolderId);
        task.setRequestContext(context);
        task.executeConcurrent();
    }

    private MoveItemsTask(List<Item> sourceItems, ResourceId targetFolderId) {
        super(R.string.move_item_error_generic);
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }

    @Override
    protected ItemsMovedEvent performOperation() throws SyncException {
        // Only ids are sent to the server; the item objects stay unchanged for the event.
        List<String> itemIds = Item.getIds(this.sourceItems);
        // The service comes from the target folder's account id, so the source items' accounts
        // play no part in picking the client.
        SyncClientManager.getClient(targetFolderId.serverAccountId).getItemsService()
            .moveItems(itemIds, targetFolderId.id, this.resolutionMethod);
        return new ItemsMovedEvent(this.sourceItems, this.targetFolderId);
    }

    @Override
    protected SyncFailure handle(SyncException exception) {
        // Access denied gets its own message only when the reason is CHANGE_OF_OWNER. Other
        // reasons fall through the later checks and reach the base handler.
        if (exception instanceof AccessDeniedException) {
            AccessDeniedException ade = (AccessDeniedException) exception;
            if (ade.getReason() == AccessDeniedException.Reason.CHANGE_OF_OWNER) {
                return new SyncFailure(R.string.move_item_change_ownership_error, exception);
            }
        }
        // A move-into-itself reason gets a dedicated message. Other reasons of this exception fall
        // through as well.
        if (exception instanceof UnableToMoveItemsException) {
            UnableToMoveItemsException unableToMoveItemsException =
                (UnableToMoveItemsException) exception;
            if (unableToMoveItemsException.getReason() == UnableToMoveItemsException.Reason.UNABLE_TO_MOVE_ITEM_INTO_ITSELF) {
                return new SyncFailure(R.string.move_item_error_cannot_move_into_itself, exception);
            }
        }
        // A SourceInDestinationException maps to move_item_error_cannot_move_in_parent. Anything
        // not matched above uses the base handler and the generic move error.
        if (exception instanceof SourceInDestinationException) {
            return new SyncFailure(R.string.move_item_error_cannot_move_in_parent, exception);
        }
        return super.handle(exception);
    }

}
