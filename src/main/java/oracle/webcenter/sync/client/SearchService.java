/*
 * Runs a SearchRequest and returns its SearchResults.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.SearchResults;

public interface SearchService {
    SearchResults search(SearchRequest request);
}
