/*
 * Base for fluent list requests holding paging, ordering, keyword, a favorites flag and name-value
 * filters. Each setter returns the concrete subtype through an unchecked self cast, so a subclass
 * such as FolderBrowseRequest can keep chaining its own setters after inherited ones. Pagination
 * starts as a default PaginationParams, while filters stays null until the first non-blank filter
 * is added.
 */
package oracle.webcenter.sync.client;

import java.util.HashMap;
import java.util.Map;

import oracle.webcenter.sync.rest.OrderByParam;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang.StringUtils;

public class PaginatedFilteredRequest<T extends PaginatedFilteredRequest>
{
    public PaginationParams pagination = new PaginationParams();
    public OrderByParam orderBy;
    public Map<String, String> filters;
    public String keyword;
    public boolean filterFavorites = false;

    public T keyword(String keyword)
    {
        // Blank input becomes null, so hasKeyword is false after keyword("  ").
        this.keyword = StringUtils.trimToNull(keyword);
        return me();
    }

    public boolean hasKeyword()
    {
        return this.keyword != null;
    }

    public T orderBy(OrderByParam param)
    {
        this.orderBy = param;
        return me();
    }

    public T orderBy(String field, OrderByParam.Order order)
    {
        this.orderBy = new OrderByParam(field, order);
        return me();
    }

    public T orderBy(String param)
    {
        this.orderBy = OrderByParam.valueOf(param);
        return me();
    }

    public T pagination(PaginationParams pagination)
    {
        this.pagination = pagination;
        return me();
    }

    public T pagination(int offset, int limit)
    {
        return pagination(new PaginationParams(offset, limit));
    }

    public T filterFavorites()
    {
        this.filterFavorites = true;
        return me();
    }

    public T filter(String name, String value)
    {
        // Both parts are trimmed and a blank name or value is silently ignored: filter(" type ",
        // "file") stores type=file, filter("type", " ") stores nothing, and a repeated name
        // replaces the earlier value.
        name = StringUtils.trimToNull(name);
        value = StringUtils.trimToNull(value);
        if (name == null || value == null)
        {
            return me();
        }

        if (this.filters == null)
        {
            this.filters = new HashMap<String, String>();
        }

        this.filters.put(name, value);

        return me();
    }

    public boolean hasFilters()
    {
        return MapUtils.isNotEmpty(this.filters);
    }

    public boolean hasFilter(String name)
    {
        return MapUtils.containsKey(this.filters, name);
    }

    @SuppressWarnings("unchecked")
    private T me()
    {
        return (T) this;
    }
}
