/*
 * Holds the per-client state that an RIDC connection carries: credentials, an optional
 * impersonated user, character encoding, user agent, extra HTTP headers, cookies, login form and
 * HTTP authentication scheme, session cookie name and free-form parameters. Constructors fix the
 * credentials, and setters can replace any of these values later. Headers and parameters live in
 * concurrent maps that callers can also reach directly. Cookies are swapped as whole read-only
 * maps through a volatile field, so a reader sees either the old set or the new one. The nested
 * LoginForm describes the fields and target of an HTML login form.
 */
package oracle.stellent.ridc;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.impl.BasicCredentials;
import oracle.stellent.ridc.auth.impl.UserNameOnlyCredentials;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;

public class IdcContext
{
  public static final String DEFAULT_ENCODING = "UTF-8";

  public static final String DEFAULT_USER = "anonymous";

  public static final String JSESSION_ID = "JSESSIONID";

  public static final String RIDC_INTERNAL_PARAM_PREFIX = "__RIDC__INTERNAL__PARAM__";

  public static final String UCM_SESSION_ID = "IDCCS_SESSIONID";

  public static final String USER_AGENT = "Java; Stellent CIS 11g";
  /**
   * Ready-made form descriptions giving the username field, password field, action URL and HTTP
   * method; any of them can be passed to setLoginForm.
   */
  public static LoginForm JAAS_FORM =
    new LoginForm("j_username", "j_password", "j_security_check", "POST");

  public static LoginForm OAM_SSO_FORM = new LoginForm("userid", "password", "/access/sso", "POST");

  public static LoginForm OIM_SSO_FORM =
    new LoginForm("ssousername", "password", "/sso/auth", "POST");
  private Credentials m_credentials = null;
  private String m_encoding = null;
  private String m_userAgent = "Java; Stellent CIS 11g";

  /**
   * As a ConcurrentHashMap it rejects null names and values, so addHeader with a null value throws
   * NullPointerException instead of storing a blank header.
   */
  private final Map<String, String> m_headers = new ConcurrentHashMap<String, String>(4, 0.9F, 1);

  /**
   * Stays null until setCookies or clearCookies runs or getCookies installs an empty map; volatile
   * so a map swapped in by one thread is seen whole by others.
   */
  private volatile Map<String, RIDCCookie> m_cookies = null;
  private LoginForm m_loginForm = null;
  private HttpAuthScheme m_authScheme = null;
  private String m_sessionCookie = "JSESSIONID";
  private final Map<String, Object> m_parameters =
    new ConcurrentHashMap<String, Object>(4, 0.9F, 1);

  private String m_impersonatee = null;

  public IdcContext(String userName)
  {
    this.m_credentials = new UserNameOnlyCredentials(userName);
  }

  /**
   *
   * @deprecated
   */
  @Deprecated
  public IdcContext(String userName, String password)
  {
    this.m_credentials = new BasicCredentials(userName, password);
  }

  public IdcContext(String userName, char[] password)
  {
    this.m_credentials = new BasicCredentials(userName, password);
  }

  public IdcContext(Credentials credentials)
  {
    this.m_credentials = credentials;
  }

  public IdcContext()
  {
    this("anonymous");
  }

  /**
   *
   * @deprecated
   */
  @Deprecated
  public IdcContext(String userName, Credentials credentials)
  {
    // Credentials take priority: null credentials fall back to username-only ones, a null userName
    // keeps the credentials as given, and otherwise the two names must match or construction fails
    // with IllegalArgumentException, for example userName "bob" with credentials for "alice".
    this(credentials);

    if (credentials == null) {
      this.m_credentials = new UserNameOnlyCredentials(userName);
    }

    else if (userName == null) {
      this.m_credentials = credentials;
    }

    else if (!userName.equals(getCredentials().getUserName()))
      throw new IllegalArgumentException(
        RIDCMessages.context_construction_error()
          .toString());
  }

  public String getUser()
    throws IllegalArgumentException
  {
    // Reads the field once into a local, so the null check and the getUserName call use the same
    // object even if setCredentials runs in between.
    Credentials credentials = this.m_credentials;
    if (credentials == null) {
      throw new IllegalArgumentException(RIDCMessages.null_credentials()
        .toString());
    }
    return credentials.getUserName();
  }

  /**
   *
   * @deprecated
   */
  @Deprecated
  public void setUser(String userName) {
    // Always throws: the user name comes from the credentials, so it can only change through
    // setCredentials.
    throw new IllegalArgumentException(RIDCMessages.invalid_method("IdcContext.setUserName()")
      .toString());
  }

  public String retrieveImpersonatee()
  {
    return this.m_impersonatee;
  }

  public void recordImpersonatee(String impersonatee)
  {
    this.m_impersonatee = impersonatee;
  }

  public boolean hasCredentials() {
    return this.m_credentials != null;
  }

  public Credentials getCredentials() {
    return this.m_credentials;
  }

  public void setCredentials(Credentials credentials)
  {
    this.m_credentials = credentials;
  }

  public String getEncoding() {
    // Lazy default: a null encoding, including one left by setEncoding(null), reads back as UTF-8.
    if (this.m_encoding == null) {
      this.m_encoding = "UTF-8";
    }
    return this.m_encoding;
  }

  public void setEncoding(String encoding) {
    this.m_encoding = encoding;
  }

  public String getUserAgent() {
    return this.m_userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.m_userAgent = userAgent;
  }

  public LoginForm getLoginForm() {
    return this.m_loginForm;
  }

  public void setLoginForm(LoginForm loginForm) {
    this.m_loginForm = loginForm;
  }

  public HttpAuthScheme getAuthScheme() {
    return this.m_authScheme;
  }

  public void setAuthScheme(HttpAuthScheme authScheme) {
    this.m_authScheme = authScheme;
  }

  public String getSessionCookie() {
    return this.m_sessionCookie;
  }

  public void setSessionCookie(String sessionCookie) {
    this.m_sessionCookie = sessionCookie;
  }

  public void addHeader(String name, String value) {
    this.m_headers.put(name, value);
  }

  public String getHeader(String name) {
    return this.m_headers.get(name);
  }

  public Set<String> getHeaderNames() {
    // Read-only view over the live key set, so names added later appear in it; getHeaders, by
    // contrast, returns the map itself for direct edits.
    return Collections.unmodifiableSet(this.m_headers.keySet());
  }

  public void clearHeaders() {
    this.m_headers.clear();
  }

  public void clearHeader(String name) {
    this.m_headers.remove(name);
  }

  public Map<String, String> getHeaders() {
    return this.m_headers;
  }

  public void setCookies(Map<String, RIDCCookie> cookies) {
    // Wraps the caller's map as a read-only view instead of copying it, so later changes the
    // caller makes to that map still show through; a null map throws NullPointerException.
    this.m_cookies = Collections.unmodifiableMap(cookies);
  }

  public Map<String, RIDCCookie> getCookies() {
    // Double-checked lazy initialisation: the second read under the lock stops two threads from
    // each installing an empty map, and callers always get a non-null map.
    Map cookies = this.m_cookies;
    if (cookies == null) {
      synchronized (this) {
        cookies = this.m_cookies;
        if (cookies == null) {
          cookies = Collections.emptyMap();
          this.m_cookies = cookies;
        }
      }
    }
    return cookies;
  }

  public RIDCCookie getCookie(String name) {
    // Unlike getCookies this never creates the map, so it returns null both for a missing name and
    // when no cookies were ever set.
    return this.m_cookies != null ? this.m_cookies.get(name) : 
      null;
  }

  public Set<String> getCookieNames()
  {
    if (this.m_cookies != null) {
      return Collections.unmodifiableSet(this.m_cookies.keySet());
    }
    return Collections.emptySet();
  }

  public void clearCookies()
  {
    this.m_cookies = Collections.emptyMap();
  }

  public void setParameter(String name, Object value) {
    // The same null rule as for headers applies: a null name or value throws NullPointerException
    // from the concurrent map.
    this.m_parameters.put(name, value);
  }

  public Object getParameter(String name) {
    return this.m_parameters.get(name);
  }

  public String getParameterAsString(String name) {
    Object obj = getParameter(name);
    // A String is returned unchanged, a Boolean becomes "true" or "false", an Integer goes through
    // String.valueOf and anything else through toString; for example a stored Boolean.TRUE returns
    // "true", and a missing name returns null.
    return obj != null ? obj instanceof String ? (String)obj : 
      obj instanceof Boolean ? 
      (((Boolean)obj).booleanValue() ? "true" : "false") : 
      obj instanceof Integer ? String.valueOf(obj) : obj.toString() : 
      null;
  }

  public Set<String> getParameterNames()
  {
    return Collections.unmodifiableSet(this.m_parameters.keySet());
  }

  public void clearParameters() {
    this.m_parameters.clear();
  }

  public Map<String, Object> getParameters() {
    return this.m_parameters;
  }

  public enum HttpAuthScheme
  {
    BasicAuth, 
    LoginForm, 
    OAM_SSO, 
    OAM_11G_WG, 
    OIM_SSO, 
    BearerToken, 
    Generic, 
    OAuth2_IDCS, 
    CUSTOM;
  }

  public static class LoginForm
  {
    private String m_usernameField;
    private String m_passwordField;
    private String m_actionUrl;
    private String m_httpMethod;
    private Map<String, String> m_parameters;

    public LoginForm(String usernameField, String passwordField, String actionUrl, String httpMethod)
    {
      this(usernameField, passwordField, actionUrl, httpMethod, null);
    }

    public LoginForm(String usernameField, String passwordField, String actionUrl, String httpMethod, Map<String, String> additionalParams)
    {
      this.m_usernameField = usernameField;
      this.m_passwordField = passwordField;
      this.m_actionUrl = actionUrl;
      this.m_httpMethod = httpMethod;
      this.m_parameters = additionalParams;
      // A null map of additional parameters is replaced by an immutable empty map, so
      // getParameters never returns null; a supplied map is kept by reference.
      if (this.m_parameters == null) {
        this.m_parameters = Collections.emptyMap();
      }
    }

    public String getActionUrl() {
      return this.m_actionUrl;
    }

    public String getHttpMethod() {
      return this.m_httpMethod;
    }

    public String getUsernameField() {
      return this.m_usernameField;
    }

    public String getPasswordField() {
      return this.m_passwordField;
    }

    public Map<String, String> getParameters() {
      return this.m_parameters;
    }
  }
}
