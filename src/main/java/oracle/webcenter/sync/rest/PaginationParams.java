/*
 * Holds a validated offset and page size for list requests; the no-argument constructor gives
 * offset 0 and limit 10, matching the string defaults, and the other constructor rejects bad
 * values with InvalidRequestException.
 */
package oracle.webcenter.sync.rest;

import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;

public final class PaginationParams
{
    public static final String DEFAULT_LIMIT = "10";
    public static final String DEFAULT_OFFSET = "0";

    private final int offset;
    private final int limit;

    private static final SyncExceptionFactory exceptionFactory =
        new SyncExceptionFactory(null);

    public PaginationParams()
    {
        offset = 0;
        limit = 10;
    }

    public PaginationParams(int offset, int limit)
        throws InvalidRequestException
    {
        // Offset zero is allowed but limit must be at least 1; each message names the query
        // parameter from QueryParams and the rejected value.
        if (offset < 0)
            throw exceptionFactory.createException(
                InvalidRequestException.class,
                "Invalid value for query parameter, {0}: {1}",
                QueryParams.offset, offset);

        if (limit <= 0)
            throw exceptionFactory.createException(
                InvalidRequestException.class,
                "Invalid value for query parameter, {0}: {1}",
                QueryParams.limit, limit);

        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLimit()
    {
        return limit;
    }
}
