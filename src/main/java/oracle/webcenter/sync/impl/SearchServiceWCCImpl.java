/*
 * Runs a search against a WCC server's GET_SEARCH_RESULTS service and maps every result row to a
 * file Item. A folder limit is written into the query text as a contains condition on
 * xParentFolders with the folder GUID. A keyword is added as a qsch sub-query, with the two
 * conditions joined by and when both are present. Framework-folder flags, pagination with dInDate
 * as the default sort field, an optional favourites filter and facets are added before the call.
 * After the call, all matches are counted as files.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.webcenter.sync.client.SearchRequest;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.SearchResults;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang.StringUtils;

public class SearchServiceWCCImpl extends AbstractSearchService {
    public SearchServiceWCCImpl(final SyncClientImpl syncClientImpl) {
        super(syncClientImpl);
    }

    @Override
    public SearchResults search(final SearchRequest req) {
        final String folderId = StringUtils.trimToNull(req.rootFolder);
        final PaginationParams paginationParams = req.pagination;

        final QueryTextBuilder queryText = new QueryTextBuilder();
        try {
            final IdcRequestBuilder ridcRequest = idcGET("GET_SEARCH_RESULTS");
            if (folderId != null) {
                // xParentFolders is matched against the folder GUID, so the item id is converted
                // first.
                final String folderGUID = idMapper.toFolderGUID(folderId);
                queryText.contains("xParentFolders", folderGUID);
            }

            if (req.hasKeyword()) {
                // The and is needed only when both parts exist: a folder plus a keyword gives
                // xParentFolders <contains> `guid` <and> <qsch>keyword</qsch>.
                if (folderId != null) {
                    queryText.and();
                }
                // false selects the "qsch" tag rather than "ftx"; angle brackets in the keyword
                // are replaced by spaces.
                queryText.qsch(req.keyword, false);
            }

            ridcRequest.param("QueryText", queryText.toString());
            ridcRequest.param("ftx", true);

            // The query text above is written in the Universal query format.
            ridcRequest.param("SearchQueryFormat", "Universal");

            addFFMagicFSearchFlags(syncClient, ridcRequest);
            
            ridcRequest.param("blFieldTypes", "drillDownDisplayValue key");

            addPaginationAndSortToSearchQuery(paginationParams, req,  ridcRequest, "dInDate");

            // The favourites flag is sent only when set, never as false.
            if (req.filterFavorites) {
                ridcRequest.param("filterFavorites", true);
            }
            
            addFacetsToSearchQuery(req, ridcRequest);

            final DataBinder ridcResponse = ridcRequest.executeSimple();
            final int totalCount = ridcResponse.getLocalData().getInteger("TotalRows");
            final List<DataObject> files = IdcUtils.getResultSetRows(
                    ridcResponse, "SearchResults");

            List<Item> list = new ArrayList<>();
            // Every row is mapped as a file, with no check of item type.
            for (DataObject dataObject : files) {
                Item file = syncClient.itemMapper.fileInfo(new IdcDataObjectWrapper(dataObject), "GET_SEARCH_RESULTS", null);
                list.add(file);
            }
            final SearchResults searchResults = new SearchResults(
                    list,
                    paginationParams.getOffset(),
                    paginationParams.getLimit(),
                    totalCount
            );
            // The whole total is counted as files, and the folder count is fixed at 0.
            searchResults.setTotalFileCount(totalCount);
            searchResults.setTotalFolderCount(0);
            addDrillDownFacetsToSearchResults(req, ridcResponse, searchResults);
            return searchResults;
        } catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("An error occurred while performing a search", ex);
        }
    }


    /**
     * Adds the flags from FrameworkFoldersUtils first, then asks for folder paths and folder
     * metadata inline with each result.
     */
    private static void addFFMagicFSearchFlags(final SyncClientImpl client, final IdcRequestBuilder ridcRequest) {
        FrameworkFoldersUtils.addFFMagicFlags(client, ridcRequest);

        // Getting the folder paths of the results requires this.
        ridcRequest.param("FolderPathInSearchResults", true);

        // Obtain inline metadata from the frameworkFolder realm.
        ridcRequest.param("isAddFolderMetadata", true);
    }

    /**
     * Returns the names of the sort fields in the response, or null if there are none.
     */
    public static List<String> getSearchSortFields(final DataBinder ridcResponse) {
        // Returns null both when the SearchSortFields result set is absent and when it has no
        // rows; otherwise it returns one SearchFieldName per row, in row order.
        final DataResultSet fieldsResultSet = ridcResponse.getResultSet("SearchSortFields");
        if (fieldsResultSet != null) {
            final List<DataObject> fieldRows = fieldsResultSet.getRows();
            if (fieldRows != null && fieldRows.size() > 0) {
                final List<String> fields = new ArrayList<>(fieldRows.size());
                for (DataObject obj : fieldRows) {
                    fields.add(obj.get("SearchFieldName"));
                }
                return fields;
            }
        }
        return null;
    }
}
