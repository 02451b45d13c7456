/*
 * Runs a search against the cloud server's GET_SEARCH_RESULTS service, optionally limited to one
 * folder, and maps each result row to a folder or a file Item. The keyword becomes a full-text
 * sub-query built by QueryTextBuilder. Pagination and sorting, with fLastModifiedDate as the
 * default sort field, and facets are added by inherited helpers before the call. After the call,
 * drill-down facets from the reply are copied onto the results. RIDC failures are rethrown through
 * exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.SearchRequest;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.SearchResults;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang.StringUtils;

public class SearchServiceCloudImpl extends AbstractSearchService {
    public SearchServiceCloudImpl(final SyncClientImpl syncClientImpl) {
        super(syncClientImpl);
    }


    @Override
    public SearchResults search(final SearchRequest req) {
        final String folderId = StringUtils.trimToNull(req.rootFolder);
        final PaginationParams paginationParams = req.pagination;
        
        final QueryTextBuilder queryText = new QueryTextBuilder();
        try {
            final IdcRequestBuilder ridcRequest = idcGET("GET_SEARCH_RESULTS");           
            // A blank or whitespace-only root folder was trimmed to null above, so it searches
            // without a folder limit.
            if (folderId != null) {
                // The folder id is passed as is to limit the search scope.
                ridcRequest.param("items", folderId);
            }

            if (req.hasKeyword()) {
                // true selects the "ftx" tag; without a keyword QueryText is sent as an empty
                // string.
                queryText.qsch(req.keyword, true);
            }
            
            ridcRequest.param("QueryText", queryText.toString());
            ridcRequest.param("IsSearchShared", true);
            ridcRequest.param("blFieldTypes", "drillDownDisplayValue key");

            addPaginationAndSortToSearchQuery(paginationParams, req, ridcRequest, "fLastModifiedDate");            

            addFacetsToSearchQuery(req, ridcRequest);

            final DataBinder ridcResponse = ridcRequest.executeSimple();
            // TotalRows is the server's count of all matches, not just of the rows on this page.
            final int totalCount = ridcResponse.getLocalData().getInteger("TotalRows");
            final List<DataObject> files = IdcUtils.getResultSetRows(
                    ridcResponse, "SearchResults");

            List<Item> list = new ArrayList<>();
            for (DataObject dataObject : files) {
                // Only rows whose fItemType is exactly "Folder" become folders; rows with any
                // other or missing type are mapped as files.
                if (StringUtils.equals(dataObject.get("fItemType"), "Folder")) {
                    Item folder = syncClient.itemMapper.folderInfo(new IdcDataObjectWrapper(dataObject), "GET_SEARCH_RESULTS", null);
                    list.add(folder);
                } else {
                    Item file = syncClient.itemMapper.fileInfo(new IdcDataObjectWrapper(dataObject), "GET_SEARCH_RESULTS", null);
                    list.add(file);
                }
            }

            // Offset and limit are echoed from the request, not read from the reply.
            final SearchResults searchResults = new SearchResults(
                    list,
                    paginationParams.getOffset(),
                    paginationParams.getLimit(),
                    totalCount
            );
            addDrillDownFacetsToSearchResults(req, ridcResponse, searchResults);
            return searchResults;
        } catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("An error occurred while performing a search", ex);
        }        
    }

}
