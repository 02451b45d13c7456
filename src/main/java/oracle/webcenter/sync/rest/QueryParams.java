/*
 * Names of the query parameters the REST layer reads; PaginationParams quotes offset and limit in
 * its error messages.
 */
package oracle.webcenter.sync.rest;

public interface QueryParams
{

    public static final String q = "q";

    public static final String type = "type";

    public static final String filter = "filter";

    public static final String filterFavorites = "filterFavorites";

    public static final String offset = "offset";

    public static final String limit = "limit";

    public static final String orderBy = "orderBy";

}
