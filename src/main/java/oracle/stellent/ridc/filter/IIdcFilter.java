package oracle.stellent.ridc.filter;

import oracle.stellent.ridc.IdcClientException;

/**
 * A hook run by IdcFilterManager at fixed points of a call. The parameters depend on the type, see
 * IdcFilterAdapter.
 */
public interface IIdcFilter {

    void doFilter(IdcFilterType filterType, Object... parameters) throws IdcClientException;
}
