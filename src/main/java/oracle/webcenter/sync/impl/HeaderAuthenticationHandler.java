/*
 * Provides a custom RIDC authentication handler that, after a 401 response, adds a header taken
 * from the request's header credentials and resends through the same HTTP protocol object.
 * `isAuthSupported` decides whether this handler applies, and `sendAuthenticatedRequest` performs
 * the retry.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConnection;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

public class HeaderAuthenticationHandler implements AuthenticationHandler
{
  private IdcHttpProtocol httpProtocol;
  
  public HeaderAuthenticationHandler(IdcHttpProtocol httpProtocol)
  {
    this.httpProtocol = httpProtocol;
  }
    
  public IdcHttpProtocol getHttpProtocol()
  {
    return this.httpProtocol;
  }
  
  @Override
  public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method) throws ProtocolException
  {
    // Stays -1 when the status cannot be read, which makes the result false.
    int code = -1;
    try
    {
      code = method.getStatusCode();
    }
    catch(ProtocolException protocolExcep) 
    {
      // status code not available; treated as not supported
    }
    return (code == 401); // WWW-Authenticate     
  }

  @Override
  public IdcContext.HttpAuthScheme getAuthScheme()
  {
    return IdcContext.HttpAuthScheme.CUSTOM;
  }

  @Override
  public int sendAuthenticatedRequest() throws ProtocolException
  {
    ServiceRequest<IdcHttpClientConnection> request = getHttpProtocol().getServiceRequest(); // get original request
    Credentials creds = request.getUserContext().getCredentials();
    // Other credential types add no header, so the request is resent unchanged.
    if(creds instanceof Credentials.HeaderCredentials)
    {
      Credentials.HeaderCredentials headerCreds = (Credentials.HeaderCredentials) creds;
      // The header is added to the user context of the pending request, so the resend below
      // carries it.
      request.getUserContext().addHeader(headerCreds.getName(), headerCreds.getValue());
    }
    
    return getHttpProtocol().sendRequest();
  }
}
