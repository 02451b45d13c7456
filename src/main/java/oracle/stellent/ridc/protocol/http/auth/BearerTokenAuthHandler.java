/*
 * Handles bearer-token authentication for one protocol instance. Detection first requires the
 * user's credentials to be bearer-token credentials. It then needs a 401 ping response whose
 * WWW-Authenticate values contain a challenge starting with "Bearer". Sending registers those
 * credentials on the request connection's client, enables preemptive sending only when the context
 * selects BearerToken, and returns the status of the protocol's sendRequest.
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

public class BearerTokenAuthHandler implements AuthenticationHandler
{
  private IdcHttpProtocol m_httpProtocol;

  public BearerTokenAuthHandler(IdcHttpProtocol httpProtocol)
  {
    m_httpProtocol = httpProtocol;
  }

  public IdcHttpProtocol getHttpProtocol()
  {
    return m_httpProtocol;
  }

  public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method)
  {
    Credentials cred = getHttpProtocol().getServiceRequest().getUserContext().getCredentials();
    // Null or non-bearer credentials fail this check, so the handler declines before the response
    // is inspected.
    if (!(cred instanceof Credentials.BearerTokenCredentials))
    {
      return false;
    }

    boolean isSupported = false;
    try
    {
      // Errors reading the status or headers are swallowed and count as unsupported.
      if ((method.getStatusCode() == 401) && hasBearerTokenAuthChallenge(method))
      {
        isSupported = true;
      }
    }
    catch (ProtocolException e)
    {}

    return isSupported;
  }

  /**
   * Scans all WWW-Authenticate headers case-insensitively, ignoring null entries, and returns true
   * on the first value that holds a Bearer challenge.
   */
  boolean hasBearerTokenAuthChallenge(RIDCHttpMethod method) throws ProtocolException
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
        if (isBearerTokenAuthChallenge(authValue) == true)
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks the trimmed value, then recurses past each comma. For example, "Basic realm=a, Bearer"
   * fails the prefix test at first. The remainder after the comma, " Bearer", is trimmed and
   * matches.
   */
  private static boolean isBearerTokenAuthChallenge(String authValue)
  {
    if (authValue == null)
    {
      return false;
    }

    String trimmedValue = authValue.trim();
    if (trimmedValue.toUpperCase(Locale.US).startsWith("BEARER") == true)
    {
      return true;
    }

    // The WWW-Authenticate header may contain multiple challenges separated
    // by commas. Check if there are more challenges.
    int idx = trimmedValue.indexOf(',');
    // The recursion ends when there is no comma or the comma is the last character.
    if ((idx >= 0) && (idx + 1 < trimmedValue.length()))
    {
      String trimmedValueRest = trimmedValue.substring(idx + 1);
      if (isBearerTokenAuthChallenge(trimmedValueRest))
      {
        return true;
      }
    }

    return false;
  }

  public IdcContext.HttpAuthScheme getAuthScheme()
  {
    return IdcContext.HttpAuthScheme.BearerToken;
  }

  public int sendAuthenticatedRequest() throws ProtocolException
  {
    ServiceRequest<IdcHttpClientConnection> req = getHttpProtocol().getServiceRequest();

    Credentials credentials = req.getUserContext().getCredentials();
    if (credentials != null)
    {
      // Add credentials to current http client and make sure to use them with priority on any future requests
      req.getConnection().getHttpClient().setCredentials("any", credentials);

      // Preemptive sending is turned on only when the context explicitly chooses BearerToken.
      // Otherwise the credentials are only registered on the client.
      if (req.getUserContext().getAuthScheme() == IdcContext.HttpAuthScheme.BearerToken)
      {
        req.getConnection().getHttpClient().setAuthenticationPreemptive(true);
      }
    }

    return getHttpProtocol().sendRequest();
  }
}
