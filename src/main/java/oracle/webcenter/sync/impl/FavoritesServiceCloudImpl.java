/*
 * Keeps a per-instance cache of favorite item ids for the cloud content server and uses it to set
 * each item's favorite flag. markFavorites reloads the cache from getFavorites when it was never
 * loaded or its expiry time has passed, then marks items by whether their id is in the set.
 * updateFavoritesSet adds or removes ids in that cache without a server call. getFavorites runs
 * FLD_BROWSE_FAVORITES and maps its folder and file rows into an ItemList with totals and
 * pagination. The add and delete service names are supplied for the base class.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.rest.PaginationParams;

/**
 *         Content Server Cloud implmentation of FavoritesService
 */
public final class FavoritesServiceCloudImpl extends AbstractFavoritesService {

    /**
     * Ids of favorite items as of the last reload, plus any changes applied through
     * updateFavoritesSet since then.
     */
    private Set<String> favoriteItems = new HashSet<String>();
    /**
     * Epoch milliseconds after which the cache is stale; -1 means never loaded, which forces a
     * load on the first markFavorites call.
     */
    private long favoritesSetExpiryTime = -1;
    // Default refresh every 5 minutes. Favorites cached based on the item's id.
    private long refreshFavsInterval = 300000L;


    public FavoritesServiceCloudImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    @Override
    public void markFavorites(Iterable<Item> items) {
        // Example: a load finishing at 1,000,000 ms sets expiry to 1,300,000, so a call at
        // 1,200,000 uses the cache and one at 1,300,001 reloads.
        if (favoritesSetExpiryTime == -1 || System.currentTimeMillis() > favoritesSetExpiryTime) {
            // Only offset 0 with limit 1000 is requested, so the cache holds at most what that
            // single page returns.
            setFavoriteItems(getFavorites(new FolderBrowseRequest().pagination(0, 1000)));
            // Expiry is set after the fetch, so the interval counts from when loading finished; if
            // getFavorites throws, expiry is not advanced and the next call tries again.
            favoritesSetExpiryTime = System.currentTimeMillis() + refreshFavsInterval;
        }

        for (Item item : items) {
            // Sets true or false on every item, so a flag set earlier is cleared once the id is no
            // longer in the cache.
            item.setFavorite(favoriteItems.contains(item.getId()));
        }

    }

    /**
     * Rebuilds the cache by assigning a new set rather than clearing the existing one.
     */
    private void setFavoriteItems(ItemList itemList) {
        List<Item> favItemList = itemList.getItems();
        // A null or empty result clears the previous set, as no favorites remain.
        if (favItemList == null || !(favItemList.size() > 0)) {
            favoriteItems = new HashSet<String>();
            return;
        }

        // Presized to the list length; duplicate ids collapse into one entry.
        favoriteItems = new HashSet<String>(favItemList.size());

        for (Item item : favItemList) {
            favoriteItems.add(item.getId());
        }

    }

    /**
     * Applies an add or remove for each id so the cache reflects the change until the next timed
     * reload; removing an id that is not cached does nothing.
     */
    @Override
    protected void updateFavoritesSet(Collection<String> affectedIds, boolean isFavorite) {
        for (String affectedId : affectedIds) {
            if (isFavorite) {
                favoriteItems.add(affectedId);
            } else {
                favoriteItems.remove(affectedId);
            }
        }
    }

    @Override
    public ItemList getFavorites(FolderBrowseRequest browseRequest) throws InvalidIdException,
                                                                                ResourceNotFoundException {
        try {
            IdcRequestBuilder idcReq = idcGET("FLD_BROWSE_FAVORITES");
            // The browse request supplies pagination and filtering for the favorites service call.
            DataBinder dataBinder = documentManager.wccRunBrowseService(idcReq, browseRequest);


            // Checked up front because the parent folder is set on the result only when the
            // FolderInfo result set exists.
            boolean isResultSet = dataBinder.getResultSet("FolderInfo") != null;
            IdcDataObjectWrapper startFolder = new IdcDataObjectWrapper(dataBinder, "FolderInfo");
            DataObject favorites = dataBinder.getLocalData();
            List<Item> itemList = new ArrayList<Item>();

            PaginationParams pagination = browseRequest.pagination;
            // Negative counts are clamped to 0; totalRecords below is not clamped and is passed
            // through as returned.
            int totalFiles = Math.max(0, favorites.getInteger("TotalChildFilesCount"));
            int totalFolders = Math.max(0, favorites.getInteger("TotalChildFoldersCount"));

            int fileFilterCount = Math.max(0, favorites.getInteger("numFiles"));
            int folderFilterCount = Math.max(0, favorites.getInteger("numFolders"));
            int totalRecords = favorites.getInteger("TotalChildItemsCount");
            // Folders are added before files, so the list holds all folders first, then all files.
            if (folderFilterCount > 0) {
                for (DataObject row : IdcUtils.getResultSetRows(dataBinder,
                                                                "ChildFolders")) {
                    Folder folder = syncClient.itemMapper.folderInfo(new IdcDataObjectWrapper(row),
                                                         "FLD_BROWSE_FAVORITES",
                                                         startFolder);
                    // Every row here came from the favorites service, so it is flagged favorite
                    // directly without consulting the cache.
                    folder.setFavorite(true);
                    itemList.add(folder);
                }
            }

            if (fileFilterCount > 0) {
                for (DataObject row : IdcUtils.getResultSetRows(dataBinder,
                                                                "ChildFiles")) {
                    File file = syncClient.itemMapper.fileInfo(new IdcDataObjectWrapper(row),
                                                   "FLD_BROWSE_FAVORITES",
                                                   startFolder);
                    file.setFavorite(true);
                    itemList.add(file);
                }
            }
            ItemList result;

            // Offset and limit echo the request's pagination, not the number of rows actually
            // returned.
            result =
                    new ItemList(itemList, pagination.getOffset(), pagination.getLimit(), totalRecords);
            result.setTotalFileCount(totalFiles);
            result.setTotalFolderCount(totalFolders);
            if (isResultSet) {
                result.setParentFolder(syncClient.itemMapper.folderInfo(startFolder,
                                                           "FLD_BROWSE_FAVORITES",
                                                           null, true, null));
            }
            return result;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting favorites", e);
        }
    }


    /**
     * Cloud service names for adding and removing favorites; the on-premise implementation uses
     * FLD_-prefixed names instead.
     */
    @Override
    protected String getAddFavoritesServiceName() {
        return "ADD_FAVORITES";
    }

    @Override
    protected String getDeleteFavoritesServiceName() {
        return "DELETE_FAVORITES";
    }

}
