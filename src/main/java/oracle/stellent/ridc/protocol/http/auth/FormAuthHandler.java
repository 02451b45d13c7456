/*
 * Logs in through an HTML login form and stores the resulting session cookies on the user context.
 * Detection treats a redirect status on the ping as a sign of form login and caches the ping
 * client and method. These later supply the client that posts the form and the base URI for
 * resolving the form's action. sendAuthenticatedRequest logs in only when credentials exist and no
 * session cookie is present, then sends the request. If that request gets a redirect status, it
 * logs in again and resends once. A login counts as successful only on a redirect reply; any other
 * reply raises HttpProtocolException with status 401 and the response headers.
 */
package oracle.stellent.ridc.protocol.http.auth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.HttpProtocolException;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

public class FormAuthHandler implements AuthenticationHandler
{
  private IdcHttpProtocol m_httpProtocol;
  private ILog m_log = LogFactory.getLog(getClass());

  /**
   * Set by isAuthSupported, or created lazily by getHttpClient when the handler was built without
   * detection. Login posts go through this client, and cookies are read back from it.
   */
  private RIDCHttpClient m_httpClient = null;
  /**
   * The ping method cached from detection. It stays null when the handler is constructed directly,
   * as GenericAuthHandler does, and getLoginFormPath then resolves against the connection string.
   */
  private RIDCHttpMethod m_pingMethod = null;

  public FormAuthHandler(IdcHttpProtocol httpProtocol)
  {
    m_httpProtocol = httpProtocol;
  }

  public IdcHttpProtocol getHttpProtocol()
  {
    return m_httpProtocol;
  }

  public RIDCHttpClient getHttpClient() throws ProtocolException
  {
    // Creates the client only on first use and reuses it afterwards, so login cookies accumulate
    // on one client.
    if (m_httpClient == null)
    {
      m_httpClient = createHttpClient();
    }
    return m_httpClient;
  }

  public void setHttpClient(RIDCHttpClient client)
  {
    m_httpClient = client;
  }

  public RIDCHttpMethod getPingMethod()
  {
    return m_pingMethod;
  }

  public void setPingMethod(RIDCHttpMethod method)
  {
    m_pingMethod = method;
  }

  public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method) throws ProtocolException
  {
    // Cache HttpClient and HttpMethod for PING used for auth detection
    setHttpClient(client);
    // The client and method are cached even when this returns false, because caching happens
    // before the status test.
    setPingMethod(method);
    return RIDCHttpClientUtils.isRedirectStatus(getPingMethod().getStatusCode());
  }

  public IdcContext.HttpAuthScheme getAuthScheme()
  {
    return IdcContext.HttpAuthScheme.LoginForm;
  }

  public int sendAuthenticatedRequest() throws ProtocolException
  {
    IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
    // An existing session cookie means a login already happened, so the initial form post is
    // skipped.
    if (userContext.hasCredentials() && userContext.getCookie(userContext.getSessionCookie()) == null)
    {
      // Only login using our form if we havent already logged in, as denoted by session cookie
      handleFormLogin();
    }
    
    int statusCode = getHttpProtocol().sendRequest();

    // If the request requires authentication and the session has expired, re-authenticate using
    // the form and reissue the request.  We can determine that the request is being redirected
    // by the status code returned. 
    if (userContext.hasCredentials() && RIDCHttpClientUtils.isRedirectStatus(statusCode))
    {
      if (m_log.isLogEnabled(ILog.Level.INFO))
      {
        m_log.log(RIDCMessages.protocol_session_invalid_reauthorizing(userContext.getCookie(userContext.getSessionCookie())), ILog.Level.INFO);
      }
      
      handleFormLogin();

      // Reissue the original request.
      statusCode = getHttpProtocol().sendRequest();
    }
    return statusCode;
  }

  //--protected methods------------------------------------------------------------------------------------------------------------------------

  protected void handleFormLogin() throws ProtocolException
  {
    // The login method must be built first, then executed, then judged by its status.
    // handleFormResponse reads cookies from the same client that posted the form.
    RIDCHttpPostMethod method = createLoginMethod();
    int iStatus = executeLogin(method);
    handleFormResponse(method, iStatus);
  }

  protected RIDCHttpClient createHttpClient() throws ProtocolException
  {
    try
    {
      return RIDCHttpClientUtils.createHttpClient(m_httpProtocol.getClient().getHttpClientProvider(), m_httpProtocol.getClientConfig(), true);
    }
    catch (IdcClientException e)
    {
      throw new ProtocolException(e);
    }
  }

  protected int executeLogin(RIDCHttpPostMethod method) throws ProtocolException
  {
    try
    {
      if (m_log.isLogEnabled(ILog.Level.DEBUG))
      {
        m_log.log(RIDCMessages.protocol_attempting_form_login(method.getURI()), ILog.Level.DEBUG);
      }
      return method.execute();
    }
    catch (Exception e)
    {
      throw new ProtocolException(e);
    }
    finally
    {
      // The connection is released even when execution throws. handleFormResponse may still read
      // the response headers from the method afterwards.
      method.releaseConnection();
    }
  }

  protected RIDCHttpPostMethod createLoginMethod() throws ProtocolException
  {
    IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
    IdcContext.LoginForm form = getLoginForm();
    String webpath = getLoginFormPath(form);
    RIDCHttpPostMethod method = null;

    IdcRequestConfig requestConfig = getHttpProtocol().getServiceRequest().getRequestConfig();
    // The login URL shall not follow redirects.
    method = getHttpClient().getPostMethod(webpath);
    method.setFollowRedirects(false);
    method.setRequestHeader("Content-Type", getHttpProtocol().getClientConfig().getContentType());

    // Add standard headers similar to other HTTP requests
    RIDCHttpClientUtils.addRequestData(getHttpProtocol().getServiceRequest().getUserContext(), getHttpClient(), method, requestConfig, false);

    Credentials credentials = userContext.getCredentials();
    // Only basic credentials are written into the form. Any other credential type leaves the post
    // without form credentials.
    if (credentials instanceof Credentials.BasicCredentials)
    {
      Credentials.BasicCredentials basicCred = (Credentials.BasicCredentials)credentials;
      try
      {
        method.addLoginFormCredentials(form, basicCred);
      }
      catch (UnsupportedEncodingException e)
      {
        throw new ProtocolException(e);
      }
     }
    return method;
  }

  /**
   * Resolves the form's action into a full URL. An absolute action is used as is, and an action
   * starting with "/" keeps its path. Any other action is appended to the directory of the base
   * path. For example, with base path "/app/svc" and action "j_check", the slash at index 4 gives
   * "/app", then "/app/j_check". Scheme, user info, host and port come from the ping URI when
   * there is one, otherwise from the connection string. The query and fragment are dropped.
   */
  protected String getLoginFormPath(IdcContext.LoginForm loginForm) throws ProtocolException
  {
    URI baseUri = null;
    if (getPingMethod() != null)
    {
      try
      {
        // A ping URI that cannot be parsed falls back to the connection string, and that fallback
        // is logged.
        baseUri = new URI(getPingMethod().getURI().toString());
      }
      catch (Exception e)
      {
        baseUri = null;
      }
    }
    
    if ((baseUri == null))
    {
      //Log if the location would have been used, but the ping method failed
      if (getPingMethod() != null)
      {
        m_log.log(RIDCMessages.protocol_unable_to_use_location(), ILog.Level.DEBUG);
      }
      
      try
      {
        baseUri = new URI(getHttpProtocol().getClientConfig().getConnectionString());
      }
      catch (Exception e)
      {
        throw new ProtocolException(e);
      }
    }
    
    String actionUrl = null;
    try
    {
      // An action whose scheme is set is absolute. A syntax error here is ignored and leads to the
      // relative handling below.
      if ((new URI(loginForm.getActionUrl())).getScheme() != null)
      {
        actionUrl = loginForm.getActionUrl();
      }
    }
    catch (URISyntaxException e)
    {
      // Ignore
    }
    
    if (actionUrl == null)
    {
      String relativeUri = null;
      if (loginForm.getActionUrl().startsWith("/"))
      {
        relativeUri = loginForm.getActionUrl();
      }
      else
      {
        String path = baseUri.getPath();
        int idx = path.lastIndexOf('/');
        // With no slash in the path, for example an empty path, the whole path is kept, so the
        // action becomes "/" plus the action name.
        if (idx != -1)
        {
          relativeUri = path.substring(0, idx);
        }
        else 
        {
          relativeUri = path;
        }
        relativeUri += "/" + loginForm.getActionUrl();
      }
  
      try
      {
        if (getPingMethod() != null)
        {
          URI pingUri = getPingMethod().getURI();
          actionUrl = (new URI(pingUri.getScheme(), pingUri.getUserInfo(), pingUri.getHost(), pingUri.getPort(), relativeUri, null, null)).toString();
        }
        else
        {
          URI baseUrl = new URI(this.getHttpProtocol().getClientConfig().getConnectionString());
          actionUrl = (new URI(baseUrl.getScheme(), baseUrl.getUserInfo(), baseUrl.getHost(), baseUrl.getPort(), relativeUri, null, null)).toString();
        }
      }
      catch (Exception e)
      {
        throw new ProtocolException(e);
      }
    }
    return actionUrl;
  }

  protected IdcContext.LoginForm getLoginForm()
  {
    IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
    IdcContext.LoginForm loginForm = userContext.getLoginForm();
    
    // Fall back to the JAAS form when no login form is set
    if (loginForm == null)
    {
      if (m_log.isLogEnabled(ILog.Level.DEBUG))
      {
        m_log.log(RIDCMessages.protocol_no_login_form_found(), ILog.Level.DEBUG);
      }
      // Without a login form on the context, the default form from IdcContext is used.
      loginForm = IdcContext.JAAS_FORM;
    }
  
    return loginForm;
  }

  protected void handleFormResponse(RIDCHttpMethod method, int iStatus) throws ProtocolException
  {
    // A redirect response means the login succeeded; keep the cookies set by the server.
    if (RIDCHttpClientUtils.isRedirectStatus(iStatus)) 
    {
      List<RIDCCookie> cookieList = getHttpClient().getCookies();
      Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>();
      // Cookies are keyed by name, so a later cookie with the same name replaces an earlier one in
      // the map given to the context.
      for (RIDCCookie cookie : cookieList)
      {
        cookies.put(cookie.getName(), cookie);
      }
      getHttpProtocol().getServiceRequest().getUserContext().setCookies(cookies);
    }
    else
    {
      throwFormValidateException(method);
    }
  }

  // Throw an HttpProtocolException that can be used to intercept the message headers.
  protected void throwFormValidateException(RIDCHttpMethod method) throws ProtocolException 
  {
    Map<String, String> headers = new HashMap<String, String>();
    try
    {
      List<RIDCHttpHeader> hdrs = method.getResponseHeaders();
      // Duplicate header names keep only the last value. A failure while reading headers is
      // ignored, so the exception may carry a partial or empty map.
      for (RIDCHttpHeader h : hdrs)
      {
        headers.put(h.getName(), h.getValue());
      }
    }
    catch (Exception e)
    {
    }

    // Always reports status 401, whatever status the login reply actually had.
    throw new HttpProtocolException(RIDCMessages.protocol_form_validation_failed(), 401, headers);
  }
}
