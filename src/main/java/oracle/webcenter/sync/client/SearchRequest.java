/*
 * Builds a search query by chaining: search() starts a request, rootFolder limits it to a folder,
 * and the facet methods turn facets from earlier SearchResults into field filters through the
 * inherited filter calls. Each method returns this.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.SearchResults;

import org.apache.commons.lang.StringUtils;

/**
 * @see SearchService
 *        <p>
 *        NOT thread safe
 */
public final class SearchRequest extends PaginatedFilteredRequest<SearchRequest> {

    public String rootFolder;

    public static SearchRequest search() {
        return new SearchRequest();
    }

    public SearchRequest rootFolder(String folderId) {
        // trimToNull turns a blank or all-space id into null, which clears the root.
        rootFolder = StringUtils.trimToNull(folderId);
        return this;
    }

    public SearchRequest rootFolder(Folder folder) {
        // A null folder leaves the current root as it is, while a null String id clears it.
        if (folder != null) {
            rootFolder = StringUtils.trimToNull(folder.getId());
        }
        return this;
    }

    //===================== supporting facets =======================

    public SearchRequest applyActiveFacets(Iterable<SearchResults.SearchFacet> facets) {
        if (facets != null) {
            for (SearchResults.SearchFacet facet : facets) {
                if (facet.isActive()) {
                    // Only the first value of each active facet is applied, so an active facet
                    // needs at least one value here.
                    final SearchResults.SearchFacetValue value = facet.getValues().get(0);
                    applyFacet(facet, value);
                }
            }
        }
        return this;
    }

    public SearchRequest applyFacet(SearchResults.SearchFacet facet, SearchResults.SearchFacetValue value) {
        if (facet != null && value != null) {
            filter(facet.getField(), value.getValue());
        }
        return this;
    }

    public SearchRequest removeFacet(SearchResults.SearchFacet facet) {
        if (filters != null) {
            // Removes the filter keyed by the facet's field; unlike applyFacet, the facet itself
            // is not checked for null.
            filters.remove(facet.getField());
        }
        return this;
    }
}
