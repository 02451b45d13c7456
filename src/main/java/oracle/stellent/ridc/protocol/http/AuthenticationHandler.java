package oracle.stellent.ridc.protocol.http;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * An authentication scheme for the HTTP protocol. isAuthSupported decides whether this handler
 * applies to the given client and method. sendAuthenticatedRequest takes no arguments, so it works
 * only on state the handler already holds.
 */
public interface AuthenticationHandler {

    /**
     *
     * This method is used to handle a authentication and specifies if the handler can handle authentication for the request.
     *
     * @param httpClient
     * @param httpMethod
     * @return true if the AuthenticationHandler support authentication for the following request.
     * @throws oracle.stellent.ridc.protocol.ProtocolException
     */
    boolean isAuthSupported(final RIDCHttpClient httpClient, final RIDCHttpMethod httpMethod) throws ProtocolException;

    /**
     * This method is used to provide an authenticated request.
     *
     * @throws ProtocolException
     */
    public abstract int sendAuthenticatedRequest() throws ProtocolException;

    /**
     * This method returns the auth scheme
     */
    public IdcContext.HttpAuthScheme getAuthScheme();

}
