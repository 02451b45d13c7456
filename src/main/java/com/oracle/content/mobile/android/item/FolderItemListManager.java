package com.oracle.content.mobile.android.item;

import android.content.Context;

import com.oracle.content.mobile.api.SyncClientManager;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * A subclass of ItemListManager for fetching subitems of a folder resource id
 */
public class FolderItemListManager extends ItemListManager {

    /**
     * Creates a folder item list manager capable of getting items from the folder specified by the given folderResourceId
     *
     * @param folderResourceId
     *            the resource id of the folder
     */
    public FolderItemListManager(Context context, ResourceId folderResourceId) {
        super(context, folderResourceId);
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest request) throws SyncException {
        SyncClient client = SyncClientManager.getClient(getAccountId());
        ItemsService itemsService = client.getItemsService();

        // The folder id must be non-null, since equals is called on it.
        String folderId = getFolderResourceId().id;
        ItemList items = null;
        // These three special ids are listed through getPersonalItems. Any other id is treated as
        // a real folder.
        if (folderId.equals("@cloudHome") || folderId.equals("@me") || folderId.equals("@sharedWithMe")) {
            items = itemsService.getPersonalItems(request);
        } else {
            items = itemsService.getFolderItems(request);
        }

        // Set the isFavorite prop for all the items
        client.getFavoritesService().markFavorites(items.getItems());

        return items;
    }
}
