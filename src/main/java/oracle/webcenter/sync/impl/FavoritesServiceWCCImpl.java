/*
 * Handles favorites for the on-premise content server, which keeps them in the user's
 * @userFavorites folder instead of a local cache. getFavorites browses that folder alias, and
 * markFavorites and updateFavoritesSet do nothing. maintainFavorites defers to the base class on
 * servers at FF version 2.1 or later; on older servers it validates the ids and splits them into
 * filed and unfiled groups. Filed ids go through maintainItemFavorites, while an unfiled id is
 * favorited by creating a soft link in the favorites folder and unfavorited by finding that
 * document's soft links under the folder and deleting them.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

/**
 *         Content Server On-Premise implmentation of FavoritesService
 */
public final class FavoritesServiceWCCImpl extends AbstractFavoritesService {


    public FavoritesServiceWCCImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }


    @Override
    public ItemList getFavorites(FolderBrowseRequest browseRequest) throws InvalidIdException,
                                                                            ResourceNotFoundException {
        // Overwrites parentId on the caller's request object, so any parent passed in is ignored
        // and the request stays changed after the call.
        browseRequest.parentId = "@userFavorites";
        return documentManager.getFolderItems(browseRequest);
    }

    @Override
    protected void maintainFavorites(String serviceName, Collection<String> affectedIds, String folderId) {
        // Servers at FF version 2.1 or later take the base-class path for all ids; only older
        // servers need the filed and unfiled split.
        if(syncClient.isFFAtLeast(ServerInfo.FF_VERSION_2_1)){
            super.maintainFavorites(serviceName, affectedIds, folderId);
        }  else {
            maintainFiledAndUnfiledFavorites(serviceName, affectedIds, folderId);
        }
    }

    @Override
    public void markFavorites(Iterable<Item> items) {
        //Nothing to do; favorites are not cached locally
    }

    @Override
    protected void updateFavoritesSet(Collection<String> affectedIds, boolean isFavorite) {
        //Nothing to do; favorites are not cached locally
    }

    private void maintainFiledAndUnfiledFavorites(String serviceName, Collection<String> affectedIds, String folderId){

        // Null or empty input returns before any validation or server call.
        if(affectedIds == null || !(affectedIds.size() >= 1)){
            return;
        }

        //Unfiled favorites have to treated differently.
        List<String> unfiledIds = new ArrayList<String>();
        List<String> filedIds = new ArrayList<String>();


        for (String id : affectedIds) {
            // All ids pass through validation in this loop before either group is sent to the
            // server.
            idMapper.validateId(id);

            if(IdMapper.isUnfiledId(id)){
                unfiledIds.add(id);
            } else {
                filedIds.add(id);
            }
        }


        if(filedIds.size() > 0){
            // Filed ids are handled before unfiled ones; if this call throws, the unfiled ids are
            // not processed.
            maintainItemFavorites(serviceName, filedIds, folderId);
        }

        if(unfiledIds.size() > 0){
            maintainUnfiledFavorites(serviceName, unfiledIds, folderId);
        }


    }

    private void maintainUnfiledFavorites(String serviceName, Collection<String> unfiledIds,
                                          String folderId){
        // Any service name other than the add name is treated as a delete.
        if (serviceName.equals(getAddFavoritesServiceName())) {
            // Adds send one request per id, while removals gather every matching link first and
            // delete them in one call.
            for(String unfiledId : unfiledIds){
                favoriteUnfiledContent(unfiledId);
            }
        } else {
            unfavoriteUnfiledContent(unfiledIds);
        }
    }

    private String getUsersFavoriteFolderGUID(){
        String userName = syncClient.getUserService().getUserId();
        return idMapper.unaliasFolderGUID("@userFavorites", userName);
    }

    private void favoriteUnfiledContent(String unfiledId) throws InvalidIdException,
                                                    InvalidRequestException,
                                                         SyncException {
        try {
            IdcRequestBuilder idcReq =  idcPOST("FLD_CREATE_FILE");
            // The soft link is created inside the user's favorites folder, which is what makes the
            // document a favorite.
            idcReq.param("parent", getUsersFavoriteFolderGUID());
            //The 'soft' fileType represents a softlink:
            idcReq.param("fFileType", "soft");
            //The conflict resolution tells wcc to append a number to the end of the file if it already exists.
            idcReq.param("ConflictResolutionMethod", "ResolveDuplicates");
            idcReq.param("FldCopyOfStringKey", "wwFldCopyofSuffix");
            // The unfiled id is converted to the document name that the link points at.
            idcReq.param("dDocName", IdMapper.todDocName(unfiledId));
            idcReq.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error favoriting items", e);
        }
    }

    private void unfavoriteUnfiledContent(Collection<String> unfiledIds) throws InvalidIdException,
                                                                   ResourceNotFoundException,
                                                                   SyncException {
        // Link ids from all documents are collected so a single delete call covers them.
        List<String> channelIds = new ArrayList<String>();

        for(String id : unfiledIds){
            // Receives the unfiled id itself; wccGetFavoritesForFile converts it with todDocName.
            channelIds.addAll(wccGetFavoritesForFile(id));
        }

        // Runs even when no links were found, in which case it receives an empty list.
        documentManager.deleteOnPremiseFolderedItems(channelIds);
    }

    private List<String> wccGetFavoritesForFile(String dDocName) throws SyncException {
        try {
            List<String> links = new ArrayList<String>();
            // Resolved once per document rather than once per returned row.
            String userFavoritesGuid = getUsersFavoriteFolderGUID();

            IdcRequestBuilder idcReq = idcGET("FLD_LOAD_SOFT_LINKS_FOR_DOCUMENT");
            idcReq.param("dDocName", IdMapper.todDocName(dDocName));

            DataBinder response = idcReq.executeSimple();

            // Each row describes one soft link pointing at the document, wherever it is filed.
            for (DataObject row : IdcUtils.getResultSetRows(response, "SoftLinks")) {
                String fFilePath = row.get("fParentGUID");

                // A link counts as a favorite only when the favorites folder GUID ends with the
                // link's parent GUID; links in other folders are skipped.
                if (userFavoritesGuid.endsWith(fFilePath)) {
                    // The link's own file GUID becomes the id to delete, not the document's id.
                    links.add(IdMapper.idFromFileGUID(row.get("fFileGUID")));
                }
            }
            return links;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting favorites", e);
        }
    }

    /**
     * On-premise service names, also used by maintainUnfiledFavorites to tell an add from a
     * delete.
     */
    @Override
    protected String getAddFavoritesServiceName() {
        return "FLD_ADD_FAVORITES";
    }

    @Override
    protected String getDeleteFavoritesServiceName() {
        return "FLD_DELETE_FAVORITES";
    }

}
