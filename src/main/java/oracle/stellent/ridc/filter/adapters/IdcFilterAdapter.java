package oracle.stellent.ridc.filter.adapters;

import java.util.Map;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.CredentialsReference;
import oracle.stellent.ridc.auth.CredentialsType;
import oracle.stellent.ridc.filter.IIdcFilter;
import oracle.stellent.ridc.filter.IdcFilterType;
import oracle.stellent.ridc.model.DataBinder;

/**
 * This {@link IIdcFilter} helper class extracts filter execution parameters.
 * Extend this class and
 * override different filter types methods containing no-op implementation by
 * default. {@link #beforeServiceRequest(IdcClient,
 * IdcContext, DataBinder)}
 *
 * Example implementation:
 *
 * <pre>
 *
 * public class MyIdcFilter extends IdcFilterAdapter{
 *
 *     {@literal @}Override
 *      public void beforeServiceRequest(
 *                    IdcClient idcClient,
 *                    IdcContext idcContext,
 *                    DataBinder request) throws IdcClientException{
 *          request.getCredentials().setAllowCredentialsMapping(true);
 *      }
 *
 * }
 *
 * </pre>
 *
 * @see oracle.stellent.ridc.filter.IIdcFilter
 * @see oracle.stellent.ridc.filter.IdcFilterType
 *
 */
public abstract class IdcFilterAdapter implements IIdcFilter {


    /**
     * It is helper method, it extract parameters from <b>parameters</b>
     * array of {@link Object} and determine the filter type that needs
     * to be executed.
     *
     * @param filterType {@link IdcFilterType} enumeration value representing various filter types
     *
     * @param parameters Objects of specific subclasses of {@link Object} class to be passed for
     * filter execution
     *
     * @throws IdcClientException Content Server exception
     * @see oracle.stellent.ridc.filter.IIdcFilter#doFilter(IdcFilterType, Object...)
     */

    public void doFilter(IdcFilterType filterType, Object... parameters) throws
        IdcClientException {

        // Each holder stays null when no parameter of its type is passed, and the hooks receive
        // that null.
        IdcClient client = null;
        DataBinder request = null;
        Map<String, Object> map = null;
        String string = null;
        Credentials credentials = null;
        CredentialsReference credentialsReference = null;
        CredentialsType credentialsType = null;
        IdcContext idcContext = null;

        // Parameters are matched by runtime type in the order of the branches below. An object of
        // several listed types fills only the first matching holder. When two parameters share a
        // type, the later one wins. Nulls and unlisted types are ignored.
        for (Object object : parameters) {
            if(object instanceof  IdcClient){
                client = (IdcClient) object;
            }else if(object instanceof IdcContext){
                idcContext = (IdcContext) object;
            }else if(object instanceof DataBinder){
                request = (DataBinder) object;
            }else if(object instanceof Map<?, ?>){
                // The cast is unchecked: String keys are assumed but not verified, so a wrong key
                // type only shows up where the map is read.
                Map<?, ?> tempMap = (Map<?, ?>) object;
                map = (Map<String, Object>) tempMap;
            }else if(object instanceof String){
                string = (String) object;
            }else if(object instanceof Credentials){
                credentials = (Credentials) object;
            }else if(object instanceof CredentialsReference){
                credentialsReference = (CredentialsReference) object;
            }else if(object instanceof CredentialsType){
                credentialsType = (CredentialsType) object;
            }

        }

        // A null filterType throws NullPointerException here. Filter types without a case do
        // nothing, as do hooks that are not overridden.
        switch (filterType) {
        // The plain hooks get client, context and binder. The JAX-WS hooks get context, binder and
        // map, and never the client.
        case beforeServiceRequest:
            beforeServiceRequest(client, idcContext, request);
            break;
        case beforeJaxwsAuthenicateUser:
            beforeJaxwsAuthenticateUser(idcContext,request,map);
            break;
        case beforeJaxwsServiceRequest:
            beforeJaxwsServiceRequest(idcContext, request,map);
            break;
        case beforeJaxwsLogoutUser:
            beforeJaxwsLogoutUser(idcContext, request,map);
            break;
        case beforeLogout:
            beforeLogout(client, idcContext, request);
        // beforeLogout has no break and falls into default, which only breaks, so no other hook
        // runs.
        default:
            break;
        }

    }

    /**
     * Override this method to provide before service request filter logic
     *
     * @param idcClient {@link IdcClient} client associated with call
     *
     * @param idcContext {@link IdcContext} context associated with call
     *
     * @param request Request binder parameter
     *
     * @throws IdcClientException Content Server exception
     */

    public void beforeServiceRequest(IdcClient idcClient, IdcContext idcContext,
                                      DataBinder request) throws IdcClientException {
    }

    /**
     * Override this method to provide before logout request filter logic
     *
     * @param idcClient {@link IdcClient} client associated with call
     *
     * @param idcContext {@link IdcContext} context associated with call
     *
     * @param request Request binder parameter
     *
     * @throws IdcClientException Content Server exception
     */

    public void beforeLogout(IdcClient idcClient, IdcContext idcContext,
                              DataBinder request) throws IdcClientException {
    }

    /**
     * Override this method to provide before JAX-WS service request filter logic
     *
     * @param idcContext context associated with call
     * @param request Request binder parameter
     * @param headers map passed along with the call
     */
    public void beforeJaxwsServiceRequest(IdcContext idcContext,
                                          DataBinder request,
                                          Map<String, Object> headers) throws
        IdcClientException {
    }

    /**
     * Override this method to provide before JAX-WS user authentication filter logic
     *
     * @param idcContext context associated with call
     * @param request Request binder parameter
     * @param responseHeaders map passed along with the call
     */
    public void beforeJaxwsAuthenticateUser(IdcContext idcContext,
                                            DataBinder request,
                                            Map<String, Object> responseHeaders) throws
        IdcClientException {
    }

    /**
     * Override this method to provide before JAX-WS user logout filter logic
     *
     * @param idcContext context associated with call
     * @param request Request binder parameter
     * @param responseHeaders map passed along with the call
     */
    public void beforeJaxwsLogoutUser(IdcContext idcContext,
                                      DataBinder request,
                                      Map<String, Object> responseHeaders) throws
        IdcClientException {
    }

}
