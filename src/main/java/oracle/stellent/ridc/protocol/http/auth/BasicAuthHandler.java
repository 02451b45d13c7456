/*
 * Handles HTTP Basic authentication for one protocol instance. Detection accepts a ping response
 * only when its status is 401 and a WWW-Authenticate value contains a challenge beginning with
 * "Basic". Sending puts the user's credentials on the request connection's client and then
 * delegates to the protocol's sendRequest. The client sends credentials preemptively only when the
 * context explicitly selects BasicAuth.
 */
package oracle.stellent.ridc.protocol.http.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConnection;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

public class BasicAuthHandler implements AuthenticationHandler
{
  private IdcHttpProtocol m_httpProtocol;

  public BasicAuthHandler(IdcHttpProtocol httpProtocol)
  {
    m_httpProtocol = httpProtocol;
  }

  public IdcHttpProtocol getHttpProtocol()
  {
    return m_httpProtocol;
  }

  public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method)
  {
    boolean isSupported = false;
    try
    {
      // A ProtocolException while reading the status or headers is swallowed and reported as
      // unsupported, so detection moves on to the next scheme instead of failing.
      if ((method.getStatusCode() == 401) && hasBasicAuthChallenge(method))
      {
        isSupported = true;
      }
    }
    catch (ProtocolException e)
    {}

    return isSupported;
  }

  /**
   * Collects every WWW-Authenticate value, matching the header name case-insensitively and
   * skipping null headers. It returns true as soon as any value holds a Basic challenge.
   */
  boolean hasBasicAuthChallenge(RIDCHttpMethod method) throws ProtocolException
  {
    List<RIDCHttpHeader> headers = method.getResponseHeaders();
    List<String> authValues = new ArrayList<String>();

    if (headers != null)
    {
      for (RIDCHttpHeader header : headers)
      {
        if (header == null)
        {
          continue;
        }

        if ("WWW-Authenticate".equalsIgnoreCase(header.getName()) == true)
        {
          authValues.add(header.getValue());
        }
      }
    }

    if (authValues.size() > 0)
    {
      for (String authValue : authValues)
      {
        if (isBasicAuthChallenge(authValue) == true)
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Tests the trimmed value and then each comma-separated remainder. For example, "Negotiate,
   * Basic realm=x" fails the first prefix test. Splitting at the comma at index 9 leaves " Basic
   * realm=x", which is trimmed on recursion and matches.
   */
  private static boolean isBasicAuthChallenge(String authValue)
  {
    if (authValue == null)
    {
      return false;
    }

    String trimmedValue = authValue.trim();
    if (trimmedValue.toUpperCase(Locale.US).startsWith("BASIC") == true)
    {
      return true;
    }

    // The WWW-Authenticate header may contain multiple challenges separated
    // by commas. Check if there are more challenges.
    int idx = trimmedValue.indexOf(',');
    // The recursion stops when the comma is the last character.
    if ((idx >= 0) && (idx + 1 < trimmedValue.length()))
    {
      String trimmedValueRest = trimmedValue.substring(idx + 1);
      if (isBasicAuthChallenge(trimmedValueRest))
      {
        return true;
      }
    }

    return false;
  }

  public IdcContext.HttpAuthScheme getAuthScheme()
  {
    return IdcContext.HttpAuthScheme.BasicAuth;
  }

  public int sendAuthenticatedRequest() throws ProtocolException
  {
    ServiceRequest<IdcHttpClientConnection> req = getHttpProtocol().getServiceRequest();

    Credentials credentials = req.getUserContext().getCredentials();
    if (credentials != null)
    {
      // Add credentials to current http client and make sure to use them with priority on any future requests
      req.getConnection().getHttpClient().setCredentials("any", credentials);

      // Preemptive mode sends credentials with the first request instead of waiting for a
      // challenge. It is enabled only when the user context names BasicAuth as its scheme.
      if (req.getUserContext().getAuthScheme() == IdcContext.HttpAuthScheme.BasicAuth)
      {
        req.getConnection().getHttpClient().setAuthenticationPreemptive(true);
      }
    }

    // Returns the status code of the protocol's request.
    return getHttpProtocol().sendRequest();
  }
}
