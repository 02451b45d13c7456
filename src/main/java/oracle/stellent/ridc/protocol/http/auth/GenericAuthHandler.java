/*
 * Sends the request with plain credentials first and turns to form login only when a 200 response
 * arrives from a URI other than the one requested. isAuthSupported always returns false, so the
 * detection loop never selects this handler. sendAuthenticatedRequest registers the credentials on
 * the protocol's client and keeps the "ridc:http-method" local. On a form-login redirect it runs a
 * login through a new FormAuthHandler, which has no cached ping method and so resolves the form
 * against the connection string. It then restores the local and resends once.
 */
package oracle.stellent.ridc.protocol.http.auth;

import java.net.URI;
import java.net.URISyntaxException;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConnection;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

/**
 * Provide a delayed dispatcher for regular credentials and/or the login form.
 */
public final class GenericAuthHandler implements AuthenticationHandler
{
  private final IdcHttpProtocol m_httpProtocol;

  public GenericAuthHandler(IdcHttpProtocol httpProtocol)
  {
    m_httpProtocol = httpProtocol;
  }

  public IdcHttpProtocol getHttpProtocol()
  {
    return m_httpProtocol;
  }

  public IdcContext.HttpAuthScheme getAuthScheme()
  {
    return IdcContext.HttpAuthScheme.Generic;
  }

  public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method) throws ProtocolException
  {
    // Never accepted during detection.
    return false;
  }

  public int sendAuthenticatedRequest() throws ProtocolException
  {
    // Handler defers login to the end of an initial request being sent
    setupCredentials();
    
    ServiceRequest<IdcHttpClientConnection> req = getHttpProtocol().getServiceRequest();

    // Read before the first send so the same value can be put back for the retried request.
    String localHttpMethod = req.getDataBinder().getLocal("ridc:http-method");

    int statusCode = getHttpProtocol().sendRequest(true);

    if (isFormLoginRedirect(statusCode))
    {
      // The retry happens at most once. The retry's status is returned even if it still looks like
      // a login page.
      new FormAuthHandler(getHttpProtocol()).handleFormLogin();

      // Restore the HTTP method override local for the retried request.
      if (localHttpMethod != null)
      {
        req.getDataBinder().putLocal("ridc:http-method", localHttpMethod);
      }
      
      statusCode = getHttpProtocol().sendRequest();
    }

    return statusCode;
  }

  private void setupCredentials()
  {
    Credentials credentials = getHttpProtocol().getServiceRequest().getUserContext().getCredentials();
    if (credentials != null)
    {
      getHttpProtocol().getHttpClient().setCredentials("any", credentials);
    }
  }

  private boolean isFormLoginRedirect(int statusCode) throws ProtocolException
  {
    if (statusCode != 200)
    {
      return false;
    }

    final URI lastRequestURI = getHttpProtocol().getLastRequestURI();
    final URI responseURI = getResponseURI();

    if (lastRequestURI.equals(responseURI))
    {
      return false;
    }
    return !lastRequestURI.equals(removeQuery(responseURI));

  }

  private URI getResponseURI() throws ProtocolException
  {
    try
    {
      return getHttpProtocol().getHttpMethod().getURI();
    }
    catch (URISyntaxException e)
    {
      throw new ProtocolException(e);
    }
  }

  /**
   * Rebuilds the URI from scheme, authority and path, leaving out query and fragment. If
   * rebuilding fails, or there is nothing to strip, the input is returned unchanged.
   */
  private static URI removeQuery(final URI url)
  {
    try
    {
      if ((url.getQuery() != null) || (url.getFragment() != null))
      {
        return new URI(url.getScheme(), url.getAuthority(), url.getPath(), null, null);
      }
    }
    catch (URISyntaxException e)
    {
      // Very unlikely...
    }
    return url;
  }

}
