package oracle.stellent.ridc.filter.adapters;

import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;

/**
 * This {@link oracle.stellent.ridc.filter.IIdcFilter} is a JAX-WS
 * filter adapter class provided for convenience. This class implements
 * {@link IdcFilterType#beforeJaxwsServiceRequest},
 * {@link IdcFilterType#beforeJaxwsAuthenicateUser} and
 * {@link IdcFilterType#beforeJaxwsLogoutUser} methods.
 *
 *
 * @see oracle.stellent.ridc.filter.IIdcFilter
 * @see oracle.stellent.ridc.filter.IdcFilterType#beforeJaxwsServiceRequest
 * @see oracle.stellent.ridc.filter.IdcFilterType#beforeJaxwsAuthenicateUser
 * @see oracle.stellent.ridc.filter.IdcFilterType#beforeJaxwsLogoutUser
 */
public class BeforeJaxwsServiceFilter extends IdcFilterAdapter {

    /**
     * Unlike the abstract IdcFilterAdapter, this class is concrete and can be registered as it is;
     * every hook shown is a no-op until overridden.
     */
    @Override
    public void beforeJaxwsServiceRequest(IdcContext context, DataBinder binder,
                                          Map<String, Object> transportOptions) throws IdcClientException {
        //override to implement your own logic
    }

    /**
     * Reached through the beforeJaxwsAuthenicateUser filter type. transportOptions is null when
     * the filter call carried no Map.
     */
    @Override
    public void beforeJaxwsAuthenticateUser(IdcContext context,
                                               DataBinder binder,
                                               Map<String, Object> transportOptions) throws
            IdcClientException {
        //override to implement your own logic
    }

    @Override
    public void beforeJaxwsLogoutUser(IdcContext context, DataBinder binder,
                                       Map<String, Object> transportOptions) throws
            IdcClientException {
        //override to implement your own logic
    }

}
