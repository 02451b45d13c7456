package com.oracle.content.mobile.android.search;

import android.content.Context;

import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.api.SyncClientManager;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.SearchRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.SearchResults;
import oracle.webcenter.sync.exception.SyncException;

/**
 * A subclass of ItemListManager for fetching the items that match a keyword
 */
public class SearchItemListManager extends ItemListManager {

    private final String keyword;
    private int totalCount;

    /**
     * @param searchResourceId
     *            the id the list is pooled under, one per keyword
     * @param keyword
     *            the searched text; null lists nothing
     */
    public SearchItemListManager(Context context, ResourceId searchResourceId, String keyword) {
        super(context, searchResourceId);
        this.keyword = keyword;
    }

    /**
     * Number of matches on the server, from the last page retrieved; negative when the server gives
     * no count.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest request) throws SyncException {
        // Before the user enters a keyword nothing is searched; an empty query would match every
        // document.
        if (keyword == null) {
            return new ItemList(null, 0, 0, 0);
        }

        // The page and sort of the browse request carry over; the folder id plays no part.
        SearchRequest searchRequest = SearchRequest.search().keyword(keyword).pagination(request.pagination).orderBy(request.orderBy);
        SearchResults results = SyncClientManager.getClient(getAccountId()).getSearchService().search(searchRequest);
        totalCount = results.getTotalFileCount() + results.getTotalFolderCount();
        return results;
    }
}
