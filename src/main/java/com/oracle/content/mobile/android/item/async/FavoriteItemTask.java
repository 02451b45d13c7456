/*
 * Adds items to the server's favorites or removes them, in the background. It then sets each
 * item's local favorite flag and reports an ItemFavoritedEvent. The favorite and unfavorite entry
 * points fix the direction, and that one flag chooses the generic error text, the service call and
 * the specific messages in handle. Unlike copy and move, no request context is set before
 * starting.
 */
package com.oracle.content.mobile.android.item.async;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;

import java.util.List;

import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class FavoriteItemTask extends SyncAsyncTask<ItemFavoritedEvent> {

    public static void favorite(List<Item> items) {
        new FavoriteItemTask(items, true).executeConcurrent();
    }

    public static void unfavorite(List<Item> items) {
        new FavoriteItemTask(items, false).executeConcurrent();
    }

    private final List<Item> items;
    private final boolean favorite;

    private FavoriteItemTask(List<Item> items, boolean favorite) {
        // The generic error text matches the direction, so a failed removal does not report a
        // failed add.
        super(favorite ? R.string.favorites_add_error_generic
            : R.string.favorites_remove_error_generic);
        this.items = items;
        this.favorite = favorite;
    }

    @Override
    protected ItemFavoritedEvent performOperation() throws SyncException {
        // One client is taken from the account id that Resource.getAccountId derives from the
        // whole list, so the list is handled as belonging to one account.
        FavoritesService service =
            SyncClientManager.getClient(Resource.getAccountId(this.items)).getFavoritesService();
        // The service gets the ids from Item.getTargetIds, not from Item.getIds as copy and move
        // use.
        List<String> targetIds = Item.getTargetIds(this.items);
        if (this.favorite) {
            service.addFavorites(targetIds);
        } else {
            service.removeFavorites(targetIds);
        }
        // Local flags change only after the service call returns without throwing, so a failed
        // call leaves every item as it was.
        for (Item item : this.items) {
            item.setFavorite(this.favorite);
        }
        return new ItemFavoritedEvent(this.items, this.favorite);
    }

    @Override
    protected SyncFailure handle(SyncException exception) {
        // Trash, not found and access denied each map to an add or remove message by direction;
        // for example, unfavoriting a trashed item gives favorites_remove_error_item_in_trash.
        // Anything else goes to the base handler.
        int msgId;
        if (exception instanceof ResourceIsInTrashException) {
            msgId =
                this.favorite ? R.string.favorites_add_error_item_in_trash
                    : R.string.favorites_remove_error_item_in_trash;
        } else if (exception instanceof ResourceNotFoundException) {
            msgId =
                this.favorite ? R.string.favorites_add_error_item_not_exist
                    : R.string.favorites_remove_error_item_not_exist;
        } else if (exception instanceof AccessDeniedException) {
            msgId =
                this.favorite ? R.string.favorites_add_error_item_no_permission
                    : R.string.favorites_remove_error_item_no_permission;
        } else {
            return super.handle(exception);
        }
        return new SyncFailure(msgId, exception);
    }

}
