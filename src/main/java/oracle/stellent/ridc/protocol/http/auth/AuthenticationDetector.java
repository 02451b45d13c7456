/*
 * Picks an authentication handler for one HTTP protocol instance by probing the server once and
 * asking candidate handlers whether the probe response fits their scheme. It builds a fresh client
 * from the protocol's client configuration and sends a GET to the connection string plus the ping
 * service, without following redirects. It then walks the schemes from
 * IdcHttpProtocol.getAuthSchemes in order and creates a handler for each one. The first handler
 * whose isAuthSupported accepts the shared client and ping method is returned. If none accepts, a
 * warning is logged and null is returned.
 */
package oracle.stellent.ridc.protocol.http.auth;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpGetMethod;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.i18n.locale.LocaleMessage;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

public class AuthenticationDetector
{
  private ILog m_log = LogFactory.getLog(getClass());

  public AuthenticationDetector()
  {
  }

  public AuthenticationHandler determineAuthHandler(IdcHttpProtocol httpProtocol) throws ProtocolException
  {
    IdcHttpClientConfig clientConfig = httpProtocol.getClientConfig();
    IdcRequestConfig requestConfig = httpProtocol.getRequestConfig();

    RIDCHttpClient httpClient = null;
    RIDCHttpGetMethod getMethod;
    try
    {
      httpClient = RIDCHttpClientUtils.createHttpClient(httpProtocol.getClient().getHttpClientProvider(), clientConfig, false);
    }
    catch (IdcClientException e)
    {
      httpProtocol.getServiceRequest().getServiceLog().logExceptionResponse(e.getMessage());
      throw new ProtocolException(e);
    }

    getMethod = httpClient.getGetMethod(clientConfig.getConnectionString() + clientConfig.getPingService());
    // Redirects are not followed, so handlers see the ping's own status. The form handler's
    // detection depends on seeing a redirect status rather than the page it leads to.
    getMethod.setFollowRedirects(false);
    getMethod.setServiceLog(httpProtocol.getServiceRequest().getServiceLog());
    RIDCHttpClientUtils.addRequestData(httpProtocol.getServiceRequest().getUserContext(), httpClient, getMethod, requestConfig, false);

    String logId = httpProtocol.getServiceRequest().getServiceLog().getLogId();

    if (m_log.isLogEnabled(ILog.Level.TRACE))
    {
      LocaleMessage msg = RIDCMessages.protocol_auth_scheme_ping_server(clientConfig.getPingService());
      String logMsg = String.format("[>>]%s %s", logId, msg.toString());
      // Shifts the message's mnemonic index by the prefix length so the ampersand lands before the
      // same character in the full log line. With logId "42" the prefix "[>>]42 " has 7
      // characters, so a mnemonic index of 3 becomes 10.
      int idx = msg.getMnemonicCharacterIndex() + logMsg.length() - msg.toString().length();
      String m1 = logMsg.substring(0, idx);
      String m2 = logMsg.substring(idx, logMsg.length());
      m_log.log(m1 + "&" + m2, ILog.Level.TRACE);
    }

    try
    {
      getMethod.execute();
    }
    catch (Exception e)
    {
      httpProtocol.getServiceRequest().getServiceLog().logExceptionResponse(e.getMessage());
      throw new ProtocolException(e);
    }
    finally
    {
      // The connection is released on success as well as on failure. The loop below still reads
      // the status line and headers from this method after the release.
      getMethod.releaseConnection();
    }

    AuthenticationHandler authHandler = null;
    Iterable<IdcContext.HttpAuthScheme> authSchemes = IdcHttpProtocol.getAuthSchemes();
    for (IdcContext.HttpAuthScheme scheme : authSchemes)
    {
      // A scheme with no handler yields null and is skipped.
      AuthenticationHandler handler = IdcHttpProtocol.createAuthHandler(scheme, httpProtocol);
      if (handler == null)
      {
        continue;
      }

      String logMsg = String.format("[>>]%s %s", logId, RIDCMessages.protocol_auth_scheme_trying(handler.getAuthScheme()));
      m_log.log(logMsg, ILog.Level.TRACE);

      // The first accepting handler wins, so the order of getAuthSchemes decides priority when
      // several schemes would match the same response.
      if (handler.isAuthSupported(httpClient, getMethod) == true)
      {
        logMsg = String.format("[>>]%s %s", logId, RIDCMessages.protocol_auth_scheme_using(handler.getAuthScheme()));
        m_log.log(logMsg, ILog.Level.DEBUG);

        authHandler = handler;
        break;
      }
    }

    if (authHandler == null)
    {
      // Callers receive null in this case and must handle a missing handler themselves.
      m_log.log(RIDCMessages.protocol_unable_to_locate_auth_handler(getMethod.getStatusLine()), ILog.Level.WARN);
      if (m_log.isLogEnabled(ILog.Level.DEBUG))
      {
        m_log.log(RIDCMessages.protocol_ping_headers(RIDCHttpClientUtils.getResponseHeaders(getMethod.getResponseHeaders())), ILog.Level.DEBUG);
      }
    }


    return authHandler;
  }
}
