/*
 * Shared helpers for search services that turn a SearchRequest into content server query
 * parameters and turn the navigation result sets of a response into drill-down facets. A subclass
 * builds an IdcRequestBuilder and calls the pagination and facet helpers before it runs the
 * request. It then passes the returned DataBinder to addDrillDownFacetsToSearchResults. The items
 * service and id mapper are read from the client once at construction and shared with subclasses.
 */
package oracle.webcenter.sync.impl;

import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.CollectionUtils;
import oracle.webcenter.sync.client.SearchRequest;
import oracle.webcenter.sync.client.SearchService;
import oracle.webcenter.sync.data.SearchResults;
import oracle.webcenter.sync.rest.OrderByParam;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractSearchService extends BaseService implements SearchService
{
    protected final ItemsServiceImpl documentManager;
    protected final IdMapper idMapper;

    /**
     * syncClient must already expose its items service and idMapper when this runs, because both
     * are read here and kept for the life of the service.
     */
    public AbstractSearchService(SyncClientImpl syncClient)
    {
        super(syncClient);
        documentManager = syncClient.getItemsService();
        idMapper = syncClient.idMapper;
    }

    protected void addPaginationAndSortToSearchQuery(PaginationParams paginationParams, SearchRequest request, IdcRequestBuilder builder, String defaultSortField)
    {
        // Pagination
        builder.param("ResultCount", paginationParams.getLimit());
        // The offset is zero-based but StartRow is one-based, so offset 0 asks for row 1 and
        // offset 20 for row 21.
        builder.param("StartRow", paginationParams.getOffset() + 1);

        // Sorting
        if (request.orderBy != null)
        {
            // The request's field name goes through the item mapper to get the server-side field
            // name, so callers sort by client field names and never by raw server columns.
            builder.param("SortField", syncClient.itemMapper.mapFileField(request.orderBy.getFieldName(), true));
            builder.param("SortOrder", request.orderBy.getSortOrder());
        }
        else
        {
            // A sort field and order are sent even when the request names none: the caller's
            // default field, always descending.
            builder.param("SortField", defaultSortField);
            builder.param("SortOrder", OrderByParam.Order.desc);
        }
    }

    protected void addFacetsToSearchQuery(SearchRequest request, IdcRequestBuilder builder)
    {
        // A request with no filters adds neither FilterFields nor QueryFilter.
        if (request.hasFilters())
        {
            QueryFilterBuilder filterBuilder = new QueryFilterBuilder();
            for (Map.Entry<String, String> filter : request.filters.entrySet())
            {
                String filterField = filter.getKey();
                String filterValue = filter.getValue();
                // The literal value @me is replaced by the current user's id from the user
                // service, so a filter value of @me becomes that user's actual id.
                if (filterValue.equals("@me"))
                {
                    filterValue = syncClient.getUserService().getUserId();
                }
                try
                {
                    // An IllegalArgumentException from the filter builder becomes an
                    // InvalidRequestException that names the offending field and value, and the
                    // remaining filters are not processed.
                    filterBuilder.filter(filterField, filterValue);
                }
                catch (IllegalArgumentException e)
                {
                    throw invalidRequest("Invalid value for query parameter, {0}: {1}", filterField, filterValue);
                }
            }
            // Both parameters are read from the same builder after every filter is added, so they
            // describe the same filter set.
            builder.param("FilterFields", filterBuilder.getFilterFields());
            builder.param("QueryFilter", filterBuilder.toString());
        }
    }

    protected void addDrillDownFacetsToSearchResults(SearchRequest request, DataBinder binder, SearchResults searchResults)
    {
        // Each SearchResultNavigation row describes one facet. Its values come from a separate
        // result set named by appending the facet's field, so field Foo reads
        // SearchResultNavigationFoo.
        for (DataObject facetElement : IdcUtils.getResultSetRows(binder, "SearchResultNavigation"))
        {
            SearchResults.SearchFacet facet = new SearchResults.SearchFacet();
            facet.setField(facetElement.get("drillDownFieldName"));
            facet.setName(facetElement.get("drillDownDisplayValue"));
            // A facet is marked active when the request already filters on its field.
            facet.setActive(request.hasFilter(facet.getField()));
            for (DataObject facetValue : IdcUtils.getResultSetRows(binder, "SearchResultNavigation" + facet.getField()))
            {
                String value = StringUtils.trimToNull(facetValue.get("drillDownOptionValue"));
                // trimToNull turns blank or whitespace-only option values into null so they are
                // never listed as facet values.
                if (value == null) continue; // skip empty values
                SearchResults.SearchFacetValue searchFacetValue = new SearchResults.SearchFacetValue();
                searchFacetValue.setValue(value);
                searchFacetValue.setName(value);
                searchFacetValue.setCount(facetValue.getInteger("count"));
                facet.getValues().add(searchFacetValue);
            }
            // A facet left with no values after blanks are skipped is not added to the results.
            if (CollectionUtils.isNotEmpty(facet.getValues()))
            {
                searchResults.getDrillDowns().add(facet);
            }
        }
    }
}
