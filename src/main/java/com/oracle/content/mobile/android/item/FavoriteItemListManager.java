/*
 * Lists an account's favorite items. It builds its ResourceId from the account and a fixed
 * favorites id, and sends browse requests to the favorites service instead of a folder listing.
 */
package com.oracle.content.mobile.android.item;

import android.content.Context;

import com.oracle.content.mobile.api.SyncClientManager;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * A subclass of ItemListManager for fetching favorite items
 */
public class FavoriteItemListManager extends ItemListManager {

    /**
     * Combined with the server account id to form the resource id passed to ItemListManager.
     */
    public static final String FAVORITES_ID = "athena-favorites-folder-id";

    public FavoriteItemListManager(Context context, final String serverAccountId) {
        super(context, new ResourceId(serverAccountId, FAVORITES_ID));
    }

    @Override
    protected ItemList executeGetItemsRequest(final FolderBrowseRequest request) throws SyncException {
        // The client is chosen by the account id taken from the resource id given to the
        // constructor.
        return SyncClientManager.getClient(getAccountId()).getFavoritesService().getFavorites(request);
    }
}
