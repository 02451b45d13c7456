/*
 * Authenticates RIDC HTTP requests through a browser-style OAuth2 login and then sends a Bearer
 * token on the service requests. isAuthSupported picks this handler when basic credentials are set
 * and a redirect points at the oauth2/v1/authorize path. sendAuthenticatedRequest calls
 * handleLogin when the user context has no Authorization header, and once more after a 401 or
 * redirect. handleLogin runs four HTTP exchanges in a fixed order: fetch the sign-in page and read
 * its access token, post JSON credentials to the login service, post the returned callback
 * parameters, then fetch the GET_OAUTH_TOKEN JSON. Each later exchange uses a new client seeded
 * with the previous client's cookies, and the final cookies and token are written into the shared
 * IdcContext; the nested classes hold the parsed token and login JSON.
 */
package oracle.stellent.ridc.protocol.http.auth;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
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
import oracle.stellent.ridc.common.util.JsonProperty;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.common.util.Tuples;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.HttpProtocolException;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConnection;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

/**
 * <p>
 *    Authentication handler for OAuth2 login against IDCS. The login reads an access token from the
 *    IDCS sign-in page, posts the basic credentials to the IDCS login service, submits the returned
 *    callback parameters and finally retrieves the DOCS OAuth token, which is then sent as a Bearer
 *    Authorization header on the following requests.
 * </p>
 */
public class OAuth2IDCSAuthHandler implements AuthenticationHandler {
    /**
     * Service request used to obtain the DOCS OAuth token.
     */
    public static final String DOCS_OAUTH_TOKEN_REQUEST_SERVICE =
        "?IdcService=GET_OAUTH_TOKEN&functionName=getTokenHere&scope=DOCS&IsJson=1";

    /**
     * Path of the IDCS authorize endpoint, used to detect a redirect to the OAuth2 login.
     */
    public static final String OAUTH2_AUTHORIZE_PATH = "oauth2/v1/authorize";


    /**
     * cached result of the javax.json availability check
     */
    private static Boolean s_jsonSupportFound;


    /**
     * the logger
     */
    private ILog m_log = LogFactory.getLog(this.getClass());

    /**
     * cached instance of the HttpClient
     */
    private RIDCHttpClient m_httpClient = null;


    /**
     * the ServiceLog cached. The ServiceLog is also accessed via the HttpProtocol instance. Using the cached
     * instance avoid to access the HttpProtocol to fetch it every time it is needed.
     */
    protected ServiceLog m_serviceLog = null;

    /**
     * the serviceRequest logId
     */
    protected String m_logId = null;

    /**
     * the associated Http Protocol instance.
     */
    private IdcHttpProtocol m_httpProtocol;




    /**
     * <p>
     * Checks whether the javax.json classes needed by this handler are available at runtime.
     * The result is cached.
     * </p>
     *
     * @return true if javax.json.JsonObject can be loaded
     */
    public static boolean isJsonSupportClassesPresent() {
        // Null means not yet checked; the result is computed once per class load and reused by
        // every later call.
        if (s_jsonSupportFound == null) {
            try {
               // Class.forName either returns a class or throws, so this is true whenever the
               // class loads; catching Throwable also turns linkage errors into false.
               s_jsonSupportFound = (Class.forName("javax.json.JsonObject") != null);
            } catch (Throwable e) {
                s_jsonSupportFound = false;
            }
        }

        return Boolean.valueOf(s_jsonSupportFound).booleanValue();
    }

    /**
     * Constructor.
     * @param httpProtocol The HttpProtocol instance
     */
    public OAuth2IDCSAuthHandler(IdcHttpProtocol httpProtocol) {
        super();
        // Every other method reads the service request, user context, client and configs through
        // this protocol, so it must be non-null.
        m_httpProtocol = httpProtocol;
    }

    /**
     * Returns the HttpProtocol instance associated to this handler.
     * @return the HttpProtocol instance associated to this handler.
     */
    public IdcHttpProtocol getHttpProtocol() {
        return m_httpProtocol;
    }

    /**
     * Sets the logId to be used in the logged RIDC messages.
     * @param logId the logId to be used in the logged RIDC messages.
     */
    protected void setLogId(String logId) {
        // An id set here is used as is; getLogId only derives one while this field is null.
        m_logId = logId;
    }

    /**
     * Sets the ServiceLog to be used to log the RIDC messages.<p>
     * The ServiceLog passed in argument is also used to read the logId. So that we do not need to call setLogId also.
     * @param serviceLog the ServiceLog to be used to log RIDC messages.
     */
    protected void setServiceLog(ServiceLog serviceLog) {
        // Replaces the lazily fetched instance, but getLogId keeps any id it has already cached.
        m_serviceLog = serviceLog;
    }

    /**
     * Returns the ServiceLog to be used for RIDC logging.
     * @return the ServiceLog to be used for RIDC logging.
     */
    protected ServiceLog getServiceLog() {
        if (m_serviceLog == null) {
            // Fetched from the protocol's current service request on first use; later calls return
            // this cached instance without reading the protocol again.
            m_serviceLog = m_httpProtocol.getServiceRequest().getServiceLog();
        }
        return m_serviceLog;
    }

    /**
     * Returns the logId to ged used in the RIDC messages.
     * @return the logId to ged used in the RIDC messages.
     */
    protected String getLogId() {
        if (m_logId == null) {
            // Uses the service log's id when a service log exists, otherwise an id built from
            // System.nanoTime(); either way it is cached so all messages of this handler share one
            // id.
            m_logId = getServiceLog() != null ? m_serviceLog.getLogId() : ServiceLog.toId(System.nanoTime());
        }
        return m_logId;
    }

    @Override
    public boolean isAuthSupported(RIDCHttpClient httpClient, RIDCHttpMethod httpMethod) throws ProtocolException {
        // the IDCS login posts basic credentials
        if (!(getHttpProtocol().getServiceRequest().getUserContext().getCredentials() instanceof Credentials.BasicCredentials)) {
            return false;
        }

        // Only a redirect response can signal the OAuth2 login; any other status falls through to
        // false.
        if (RIDCHttpClientUtils.isRedirectStatus(httpMethod.getStatusCode())) {
            String location = getLocationHeaderValue(httpMethod);
            // Matches when the Location header contains the authorize path anywhere, including a
            // value followed by a query string; a missing header gives null and so false.
            boolean isOAuth2 = location != null && location.contains(OAUTH2_AUTHORIZE_PATH);

            // Token parsing needs the javax.json classes, so an OAuth2 redirect without them is
            // refused with a warning on stderr instead of failing part way through a login.
            if (isOAuth2 && !isJsonSupportClassesPresent()) {
                System.err.println("Warning: RIDC detected OAuth2 w/IDCS - but cannot use this auth approach as javax.json.* classes are not found");
                return false;
            } else {
                return isOAuth2;
            }
        }

        return false;
    }

    @Override
    public IdcContext.HttpAuthScheme getAuthScheme() {
        return IdcContext.HttpAuthScheme.OAuth2_IDCS;
    }

    @Override
    public int sendAuthenticatedRequest() throws ProtocolException {
        final ServiceRequest<IdcHttpClientConnection> serviceRequest = getHttpProtocol().getServiceRequest();
        final IdcContext userContext = serviceRequest.getUserContext();
        // Without credentials no login is attempted and the request goes out as is, so a 401
        // reaches the caller unchanged.
        if (userContext.hasCredentials()) {
            Credentials credentials = userContext.getCredentials();
            // Registers the credentials for any realm on the connection's own HTTP client, which
            // is separate from the clients handleLogin creates.
            serviceRequest.getConnection().getHttpClient().setCredentials("any", credentials);

            // log in first unless a bearer token is already present
            if (userContext.getHeader("Authorization") == null) {
                handleLogin();
            }
        }

        // Sends the service request itself through the protocol.
        int status = getHttpProtocol().sendRequest();

        if (userContext.hasCredentials()) {
            // A 401 or any redirect means the token or session was not accepted; the handler logs
            // in once more, resends once and returns the second status whatever it is.
            if ((status == 401) || RIDCHttpClientUtils.isRedirectStatus(status)) {
                if (m_log.isLogEnabled(ILog.Level.INFO)) {
                    String
                        logMessage = String.format("[<>]%s %s", getLogId(),
                                                   RIDCMessages.protocol_session_invalid_reauthorizing(userContext.getCookie(userContext.getSessionCookie())));
                    m_log.log(logMessage, ILog.Level.INFO);
                }
                // handleLogin removes the old Authorization header first, so the resend carries
                // only the newly fetched token.
                handleLogin();
                status = getHttpProtocol().sendRequest();
            }
        }

        return status;
    }

    protected void handleLogin() throws ProtocolException {
        // Any failure in the four steps, including the HttpProtocolExceptions thrown below, is
        // caught at the end and rethrown wrapped in a ProtocolException.
        try {
            IdcHttpClientConfig idcHttpClientConfig = getHttpProtocol().getClientConfig();
            IdcRequestConfig requestConfig = getHttpProtocol().getRequestConfig();
            IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
    
            // If the login then fails, the header stays absent, so the next
            // sendAuthenticatedRequest starts a login again.
            userContext.clearHeader("Authorization"); // drop any previous bearer token before logging in again
    
            int status;
            // An absolute path: resolving it against the sign-in page URL keeps scheme, host and
            // port and replaces the whole path.
            String ADF_MAF_LOGIN_SERVICE = "/sso/v1/user/secure/login";
    
            String accessToken;
            URL url;
            // request the DOCS OAuth token service, which leads to the IDCS sign-in page
            String invocation = DOCS_OAUTH_TOKEN_REQUEST_SERVICE;
            // Step 1 uses the cached client from getHttpClient, created from the protocol's client
            // config on first use; its cookies seed the step 2 client.
            RIDCHttpClient signInHttpClient = getHttpClient();
            RIDCHttpMethod httpMethod = signInHttpClient.getGetMethod(idcHttpClientConfig.getConnectionString() + invocation);
            // Redirects are followed so the final response is the end of the token service's
            // redirect chain, which isIDCSSignInPage then inspects.
            httpMethod.setFollowRedirects(true);
            httpMethod.setServiceLog(getServiceLog());
            RIDCHttpClientUtils.addRequestData(userContext, signInHttpClient, httpMethod, requestConfig, false);

            try {
                httpMethod.execute();
                // Only a 200 text/html response whose final path is /ui/v1/signin counts; anything
                // else goes to throwFailedAuthenticationException.
                if (isIDCSSignInPage(httpMethod)) {
                    status = httpMethod.getStatusCode();
                    URI
                        uri = httpMethod.getURI();

                    String
                        body = getMethodResposeHtmlBody(httpMethod);
                    // the sign-in page carries the token in javascript as accessToken: '...'
                    if (body.indexOf("accessToken") == -1) {
                        // The whole page is logged at TRACE before failing so the unexpected
                        // markup can be inspected.
                        m_log.log(String.format("[<>]%s [ERROR: accessToken not detected in IDCS Sign-In Page]\nURI: %s ; Status Code: %s\n%s",
                                                getLogId(), uri, status, body), ILog.Level.TRACE);
                        throw new HttpProtocolException(RIDCMessages.protocol_idcs_oauth2_authentication_failed(),
                                                        status, getMethodResponseHeadersAsMap(httpMethod), body, uri.toString());
                    } else {
                        // The indexOf check only proves the word occurs; the extractor needs the
                        // exact accessToken: ' form and can still return null or a blank value.
                        accessToken = extractAccessTokenFromResponseBody(body);
                        if (accessToken == null || accessToken.trim().length() == 0) {
                            m_log.log(String.format("[<>]%s [ERROR: \"accessToken\" javascript value not detected in IDCS Sign-In Page]\nURI: %s ; Status Code: %s\n%s",
                                                    getLogId(), uri, status, body), ILog.Level.TRACE);
                            throw new HttpProtocolException(RIDCMessages.protocol_idcs_oauth2_authentication_failed(),
                                                            status, getMethodResponseHeadersAsMap(httpMethod), body, uri.toString());
                        } else {
                            // the IDCS login service on the host of the sign-in page
                            url = new URL(uri.toURL(), ADF_MAF_LOGIN_SERVICE);
                        }
                    }
                } else {
                    // throwFailedAuthenticationException always throws; the two assignments below
                    // only satisfy Java's definite-assignment rule for the later uses of
                    // accessToken and url.
                    throwFailedAuthenticationException(httpMethod);
                    accessToken = null;
                    url = null;
                }
            } finally {
                // Released in finally so the connection is returned even when one of the throws
                // above leaves the block.
                httpMethod.releaseConnection();
            }
    
            // The copy leaves out the connection string, so each step points its own config at its
            // own target URL.
            IdcHttpClientConfig platformSSOLoginClientConfig = createHttpClientConfigCopy(idcHttpClientConfig);
            platformSSOLoginClientConfig.setConnectionString(url.toString());
            // Step 2 client targets the login service URL and is configured like the original
            // apart from the connection string.
            RIDCHttpClient httpClient = createHttpClient(platformSSOLoginClientConfig);
            // copy over the cookies that were returned on the Sign-In page
            for (RIDCCookie cookie : signInHttpClient.getCookies()) {
                httpClient.addCookie(cookie);
            }
            RIDCHttpPostMethod postMethod = httpClient.getPostMethod(url.toString());
            // Redirects are not followed: the login service is expected to answer directly with
            // JSON, and a redirect would fail the 200 check below.
            postMethod.setFollowRedirects(false);
            postMethod.setServiceLog(getServiceLog());
    
            String userAgent = userContext.getUserAgent();
            // The user agent is sent only when the context has a non-empty one; the callback post
            // repeats the same check.
            if (!StringTools.isEmpty(userAgent)) {
                postMethod.addRequestHeader("User-Agent", userContext.getUserAgent());
            }
    
            // The token read from the sign-in page authorizes only this login post; it is not the
            // token finally stored in the context.
            String authorizationBearerValue = "Bearer " + accessToken;
    
            postMethod.addRequestHeader("Authorization", authorizationBearerValue);
            postMethod.setCookiePolicy("idcAllCookies");
            // The cast needs BasicCredentials, the type isAuthSupported checks for; another type
            // raises ClassCastException, which is wrapped like any other failure.
            String jsEncodedBody =
                OAuth2IDCSAuthHandlerSupport.generateJsonAuthBodyString((Credentials.BasicCredentials)userContext.getCredentials());
            postMethod.setRequestEntity(jsEncodedBody, "application/json", userContext.getEncoding());
            // Filled by processCallbackJsonResponse with the name/value pairs that step 3 posts as
            // form parameters.
            List<Tuples.Pair<String, String>> callbackSubmissionValues = new ArrayList<>();
            try {
                if (m_log.isLogEnabled(ILog.Level.DEBUG)) {
                    String
                        logMessage = String.format("[>>]%s %s", getLogId(), RIDCMessages.protocol_attempting_form_login(postMethod.getURI()));
                    m_log.log(logMessage, ILog.Level.DEBUG);
                }
                postMethod.execute();
                status = postMethod.getStatusCode();
                URI uri = postMethod.getURI();
    
                status = postMethod.getStatusCode();
                // Success needs status 200 and a JSON content type; an HTML error page or a
                // redirect goes to throwFailedAuthenticationException instead.
                if ((status == 200) &&
                    (postMethod.getResponseHeader("Content-Type") != null) &&
                    postMethod.getResponseHeader("Content-Type").getValue().startsWith("application/json")) {
                    String charset = getCharsetFromContentType(postMethod);
                    String responseBody = null;
                    try {
                        // Read with the charset named in Content-Type, or UTF-8 when none is
                        // named; an IOException leaves the body null so the check below fails.
                        responseBody = StreamUtil.getStringFromStream(postMethod.getResponseBodyAsStream(), charset);
                    } catch (IOException e) {
                        // continue to throw error below...
                    }
    
                    // now try to extract the next operation key
                    if ((responseBody == null) || (responseBody.trim().length() == 0) || (responseBody.indexOf("nextOp") == -1)) {
                        // Without a nextOp key the response cannot be turned into a callback, so
                        // the body is logged at TRACE and the login fails.
                        m_log.log(String.format("[<>]%s [ERROR: \"nextOp\" json key not detected in IDCS Login Response]\nURI: %s ; Status Code: %s\n%s",
                                                getLogId(), uri, status, responseBody), ILog.Level.TRACE);
                        throw new HttpProtocolException(RIDCMessages.protocol_idcs_oauth2_authentication_failed(),
                                                        status, getMethodResponseHeadersAsMap(postMethod), responseBody, uri.toString());
                    } else {
                        // Returns the callback URL and adds its parameters to
                        // callbackSubmissionValues; a null URL fails the login with the JSON body
                        // attached.
                        url = OAuth2IDCSAuthHandlerSupport.processCallbackJsonResponse(responseBody, callbackSubmissionValues);
                        if(url == null) {
                            throwFailedAuthenticationException(postMethod, responseBody);
                        }
                    }
                } else {
                    throwFailedAuthenticationException(postMethod);
                }
            } finally {
                postMethod.releaseConnection();
            }
    
            // post the callback parameters returned by the login service to the callback location
            platformSSOLoginClientConfig = createHttpClientConfigCopy(idcHttpClientConfig);
            // Step 3 client targets the callback URL and receives the cookies gathered by the
            // login post.
            platformSSOLoginClientConfig.setConnectionString(url.toString());
            RIDCHttpClient callbackHttpClient = createHttpClient(platformSSOLoginClientConfig);
    
            // carry over the cookies of the login request
            for (RIDCCookie cookie : httpClient.getCookies()) {
                callbackHttpClient.addCookie(cookie);
            }
    
            RIDCHttpPostMethod callbackPostMethod = callbackHttpClient.getPostMethod(url.toString());
            callbackPostMethod.setFollowRedirects(false);
            callbackPostMethod.setServiceLog(getServiceLog());
    
            userAgent = userContext.getUserAgent();
            if (!StringTools.isEmpty(userAgent)) {
                callbackPostMethod.addRequestHeader("User-Agent", userContext.getUserAgent());
            }
    
            // The form is posted with the content type of the original client config rather than a
            // fixed value.
            callbackPostMethod.setRequestHeader("Content-Type", idcHttpClientConfig.getContentType());
            callbackPostMethod.setCookiePolicy("idcAllCookies");
    
            // Set only when the callback redirects to the token service; otherwise
            // throwFailedAuthenticationException leaves the method first.
            String location = null;
    
            for(Tuples.Pair<String, String> pair : callbackSubmissionValues) {
                // Pairs are added in the order processCallbackJsonResponse stored them in the
                // list.
                callbackPostMethod.addParameter(pair.getValue0(), pair.getValue1());
            }
    
            try {
                if (m_log.isLogEnabled(ILog.Level.DEBUG)) {
                    String
                        logMessage = String.format("[>>]%s Connecting to callback location %s", getLogId(), callbackPostMethod.getURI());
                    m_log.log(logMessage, ILog.Level.DEBUG);
                }
                callbackPostMethod.execute();
    
                // expect a redirect to the DOCS OAuth token service
                if (isRedirectLocationSetToDocsOAuthTokenRequestService(callbackPostMethod)) {
                    // Step 4's target is the Location value with ^ and | percent-encoded by
                    // getLocationHeaderValue.
                    location = getLocationHeaderValue(callbackPostMethod);
                } else {
                    throwFailedAuthenticationException(callbackPostMethod);
                }
            } finally {
                callbackPostMethod.releaseConnection();
            }
    
            // request the DOCS OAuth token from the redirect location
            platformSSOLoginClientConfig = createHttpClientConfigCopy(idcHttpClientConfig);
            // Step 4 client targets the redirect location and receives the cookies gathered by the
            // callback post.
            platformSSOLoginClientConfig.setConnectionString(location);
            RIDCHttpClient tokenHttpClient = createHttpClient(platformSSOLoginClientConfig);
    
            // carry over the cookies of the callback request
            for (RIDCCookie cookie : callbackHttpClient.getCookies()) {
                tokenHttpClient.addCookie(cookie);
            }
    
            RIDCHttpMethod requestAccessToken = tokenHttpClient.getGetMethod(location);
            // Redirects are followed here, but the final URI must still end with the token service
            // query for the response to be accepted.
            requestAccessToken.setFollowRedirects(true);
            requestAccessToken.setServiceLog(getServiceLog());
            RIDCHttpClientUtils.addRequestData(userContext, tokenHttpClient, requestAccessToken, requestConfig, false);
    
            // Declared outside the try so the null-token failure after the finally block can
            // attach the last body read.
            String responseBody = null;
            try {
                requestAccessToken.execute();
    
                status = requestAccessToken.getStatusCode();
                URI uri = requestAccessToken.getURI();
    
                // Requires status 200, a final URI ending in the GET_OAUTH_TOKEN query and a JSON
                // content type.
                if (isDocsOAuthTokenRequestResponseRendered(requestAccessToken)) {
                    String charset = getCharsetFromContentType(requestAccessToken);
                    try {
                        responseBody = StreamUtil.getStringFromStream(requestAccessToken.getResponseBodyAsStream(), charset);
                    } catch (IOException e) {
                        // continue to throw error below...
                    }
    
                    // now try to extract the token value
                    if ((responseBody == null) || (responseBody.trim().length() == 0) || (responseBody.indexOf("tokenValue") == -1)) {
                        m_log.log(String.format("[<>]%s [ERROR: \"tokenValue\" json key not detected in GET_OAUTH_TOKEN Response]\nURI: %s ; Status Code: %s\n%s",
                                                getLogId(), uri, status, responseBody), ILog.Level.TRACE);
                        throw new HttpProtocolException(RIDCMessages.protocol_idcs_oauth2_authentication_failed(),
                                                        status, getMethodResponseHeadersAsMap(requestAccessToken), responseBody, uri.toString());
                    } else {
                        // Maps the JSON to a GetOAuthTokenObject; a null result leaves accessToken
                        // null, which fails the login once the connection is released.
                        GetOAuthTokenObject oAuthTokenResponseContent = OAuth2IDCSAuthHandlerSupport.processJsonOAuthServiceResponseBody(responseBody);
                        if (oAuthTokenResponseContent != null) {
                            accessToken = oAuthTokenResponseContent.getTokenValue();
                            if (m_log.isLogEnabled(ILog.Level.DEBUG)) {
                                String logMessage =
                                    "Retrieved (masked) tokenValue %s with expiration %s, and (masked) refreshTokenValue %s associated with dUser %s";
                                // Both tokens pass through maskToken so only their first and last
                                // characters reach the log.
                                m_log.log(String.format(logMessage, maskToken(accessToken), oAuthTokenResponseContent.getExpiration(),
                                                        maskToken(oAuthTokenResponseContent.getRefreshTokenValue()),
                                                        oAuthTokenResponseContent.getDUser()), null, ILog.Level.DEBUG);
                            }
                        } else {
                            accessToken = null;
                        }
                    }
                } else {
                    throwFailedAuthenticationException(requestAccessToken);
                }
            } finally {
                requestAccessToken.releaseConnection();
            }
    
            // Also covers a parsed response without tokenValue, since that field starts null and
            // getTokenValue then returns null.
            if (accessToken == null) {
                throwFailedAuthenticationException(requestAccessToken, responseBody);
            }
    
    
            // keep the session cookies and the bearer token for the following requests
            Map<String, RIDCCookie> properties = new HashMap<>();
            // Cookies are keyed by name, so when two share a name only the later one returned by
            // getCookies is kept.
            for (RIDCCookie cookie : tokenHttpClient.getCookies()) {
                properties.put(cookie.getName(), cookie);
            }
    
            // The whole cookie map goes to the context; the Bearer header added next is what
            // sendAuthenticatedRequest checks to skip later logins.
            userContext.setCookies(properties);
            userContext.addHeader("Authorization", "Bearer " + accessToken);
        } catch(Exception ex) {
            if(m_log.isLogEnabled(ILog.Level.TRACE)) {
                // The stack trace goes to stderr only when TRACE logging is on; the exception is
                // rethrown either way.
                ex.printStackTrace();
            }
            throw new ProtocolException(ex);
        }

    }

    /**
     * returns the HttpClient
     * @return the HttpClient
     * @throws ProtocolException
     */
    public RIDCHttpClient getHttpClient() throws ProtocolException {
        // Created on first use and reused for every later login; setHttpClient can supply a
        // different one.
        if (m_httpClient == null) {
            m_httpClient = createHttpClient();
        }
        return m_httpClient;
    }

    /**
     * Creates a new Instance of the RIDCHttpClient.
     * @return the HttpClient created
     * @throws ProtocolException
     */
    protected RIDCHttpClient createHttpClient() throws ProtocolException {
        try {
            // Built from the protocol's own client config, so this cached client targets the
            // service connection string used in step 1.
            return createHttpClient(getHttpProtocol().getClientConfig());
        } catch (IdcClientException e) {
            // IdcClientException is converted so callers only deal with ProtocolException.
            throw new ProtocolException(e);
        }
    }

    /**
     * Creates the RIDCHttpclient given a client config
     * @param clientConfig the configuration to be associated to the client
     * @return the resulting client
     * @throws IdcClientException
     */
    private RIDCHttpClient createHttpClient(IdcHttpClientConfig clientConfig) throws IdcClientException {
        return RIDCHttpClientUtils.createHttpClient(getHttpProtocol().getClient().getHttpClientProvider(), clientConfig, false);
    }

    /**
     * Sets the httpClient to be used to connect to the server
     * @param httpClient the httpClient to be used to connect to the server
     */
    public void setHttpClient(RIDCHttpClient httpClient) {
        m_httpClient = httpClient;
    }

    /**
     * Returns a copy of the IdcClientConfig
     * @param httpClientConfig the IdcClientConfig to be copied
     * @return the resulting httpClientConfig copy
     */
    private IdcHttpClientConfig createHttpClientConfigCopy(IdcHttpClientConfig httpClientConfig) {
        // Copies library, content type, realm, proxy and admin settings plus the post-auth
        // connection string; the main connection string is not copied, so callers must set it.
        IdcHttpClientConfig idcHttpClientConfig = new IdcHttpClientConfig();

        idcHttpClientConfig.setHttpLibrary(httpClientConfig.getHttpLibrary());
        idcHttpClientConfig.setContentType(httpClientConfig.getContentType());
        idcHttpClientConfig.setSecurityRealm(httpClientConfig.getSecurityRealm());
        idcHttpClientConfig.setNonProxyHosts(httpClientConfig.getNonProxyHosts());
        idcHttpClientConfig.setUseSystemProxy(httpClientConfig.isUseSystemProxy());
        idcHttpClientConfig.setProxyHost(httpClientConfig.getProxyHost());
        idcHttpClientConfig.setProxyPort(httpClientConfig.getProxyPort());
        idcHttpClientConfig.setProxyRealm(httpClientConfig.getProxyRealm());
        idcHttpClientConfig.setProxyUsername(httpClientConfig.getProxyUsername());
        idcHttpClientConfig.setProxyPassword(httpClientConfig.getProxyPassword());
        idcHttpClientConfig.setConnectionStringPostAuth(httpClientConfig.getConnectionStringPostAuth());
        idcHttpClientConfig.setIsAdminServer(httpClientConfig.isAdminServer());

        // copy the HttpURLConnection factory property if set
        String
            factoryClass = httpClientConfig.getProperty("httpurlconnection.httpURLConnectionFactory");
        // The factory property is copied only when present, so an unset property stays unset on
        // the copy.
        if(factoryClass != null) {
            idcHttpClientConfig.setProperty("httpurlconnection.httpURLConnectionFactory", factoryClass);
        }
        return idcHttpClientConfig;
    }

    /**
     * Extracts the value of the javascript accessToken: '...' entry from the IDCS sign-in page.
     * @param idcsLoginPageHtml the sign-in page html
     * @return the access token, or null if not found
     */
    private String extractAccessTokenFromResponseBody(String idcsLoginPageHtml) {
        // The key is 14 characters long; for a page containing accessToken: 'abc' the start moves
        // just past the quote and substring returns abc, stopping at the next single quote.
        String key = "accessToken: '";
        String accessToken;
        int start = idcsLoginPageHtml.indexOf(key);
        if (start != -1) {
            // 14 equals the length of the key, so start points at the first character after the
            // opening quote.
            start += 14;// key.length();
            int end = idcsLoginPageHtml.indexOf("'", start);
            accessToken = idcsLoginPageHtml.substring(start, end);
        } else {
            // No key gives null, which handleLogin treats the same as a blank token.
            accessToken = null;
        }
        return accessToken;
    }

    private boolean isIDCSSignInPage(RIDCHttpMethod httpMethod) throws ProtocolException, URISyntaxException {
        // Called after redirects were followed, so status, path and headers belong to the final
        // page.
        if (httpMethod.getStatusCode() == 200) {
            String path = httpMethod.getURI().getPath();
            RIDCHttpHeader contentType = httpMethod.getResponseHeader("Content-Type");
            boolean okContentType = ((contentType != null) && contentType.getValue().startsWith("text/html"));
            // The path must be exactly /ui/v1/signin; a trailing slash or an extra segment does
            // not match.
            return okContentType && "/ui/v1/signin".equals(path);
        } else {
            return false;
        }
    }

    private boolean isRedirectLocationSetToDocsOAuthTokenRequestService(RIDCHttpMethod httpMethod) throws ProtocolException,
                                                                                                          URISyntaxException {
       // Only 302 is accepted, not other redirect codes such as 303 or 307.
       if (httpMethod.getStatusCode() == 302) { // redirect
           String
               location = getLocationHeaderValue(httpMethod);
           // endsWith compares with the whole ?IdcService=GET_OAUTH_TOKEN query, so its parameters
           // must appear in exactly this order and spelling.
           return( location != null && location.endsWith(DOCS_OAUTH_TOKEN_REQUEST_SERVICE));
       } else {
           return false;
       }
    }


    private boolean isDocsOAuthTokenRequestResponseRendered(RIDCHttpMethod httpMethod) throws ProtocolException, URISyntaxException {
        // The URI is trimmed before comparing so trailing whitespace does not break the endsWith
        // match.
        return ((httpMethod.getStatusCode() == 200) &&
                (httpMethod.getURI().toString().trim().endsWith(DOCS_OAUTH_TOKEN_REQUEST_SERVICE))  &&
                httpMethod.getResponseHeader("Content-Type").getValue().startsWith("application/json"));
    }

    private String getLocationHeaderValue(RIDCHttpMethod httpMethod) throws ProtocolException {
        // The returned value has ^ and | percent-encoded, characters java.net.URI does not accept
        // unencoded; for example a|b becomes a%7Cb.
        RIDCHttpHeader locationHeader = httpMethod.getResponseHeader("Location");
        // A missing Location header gives null, which every caller treats as no match.
        if (locationHeader == null) {
            return null;
        }

        // escape ^ and | in the location
        return locationHeader.getValue().replace("^", "%5E").replace("|", "%7C");
    }

    /**
     * Always throws; it reads the body itself, which is null unless the response is text/html.
     */
    protected void throwFailedAuthenticationException(RIDCHttpMethod httpMethod) throws ProtocolException, URISyntaxException {
        int
            status = httpMethod.getStatusCode();
        URI
            uri = httpMethod.getURI();
        Map<String, String>
            headers = getMethodResponseHeadersAsMap(httpMethod);
        String
            responseBody = getMethodResposeHtmlBody(httpMethod);

        // The response is logged only at TRACE; the exception always carries status, headers, body
        // and URI.
        if (m_log.isLogEnabled(ILog.Level.TRACE)) {
            m_log.log(String.format("[<>]%s [ERROR: Unexpected Authentication Response]\nURI: %s ; Status Code: %s\n%s",
                                    getLogId(), uri, status, responseBody), ILog.Level.TRACE);
        }
        throw new HttpProtocolException(RIDCMessages.protocol_idcs_oauth2_authentication_failed(),
                                        status, headers, responseBody, uri.toString());
    }

    /**
     * Variant for callers that already read the body, such as the JSON login and token responses,
     * and pass the text in.
     */
    protected void throwFailedAuthenticationException(RIDCHttpMethod httpMethod, String responseBody) throws ProtocolException, URISyntaxException {
        int
            status = httpMethod.getStatusCode();
        URI
            uri = httpMethod.getURI();
        Map<String, String>
            headers = getMethodResponseHeadersAsMap(httpMethod);

        if (m_log.isLogEnabled(ILog.Level.TRACE)) {
            m_log.log(String.format("[<>]%s [ERROR: Failed Authentication Response]\nURI: %s ; Status Code: %s\n%s",
                                    getLogId(), uri, status, responseBody), ILog.Level.TRACE);
        }
        throw new HttpProtocolException(RIDCMessages.protocol_idcs_oauth2_authentication_failed(),
                                        status, headers, responseBody, uri.toString());
    }

    /**
     * Returns null for any non-HTML response or when reading fails, so JSON bodies are never read
     * here.
     */
    private String getMethodResposeHtmlBody(RIDCHttpMethod httpMethod) throws ProtocolException {
        RIDCHttpHeader contentType = httpMethod.getResponseHeader("Content-Type");
        boolean okContentType = ((contentType != null) && contentType.getValue().startsWith("text/html"));

        if (okContentType) {
            String charset = getCharsetFromContentType(httpMethod);

            try {
                return (StreamUtil.getStringFromStream(httpMethod.getResponseBodyAsStream(), charset));
            } catch (IOException ex) {
                // fall through and return null
            }
        }
        return null;
    }

    /**
     * For Content-Type text/html; charset=ISO-8859-1; x=y this gives ISO-8859-1; a missing header,
     * no charset= or an empty value after it gives UTF-8.
     */
    private String getCharsetFromContentType(RIDCHttpMethod httpMethod) throws ProtocolException {
        RIDCHttpHeader contentType = httpMethod.getResponseHeader("Content-Type");
        String ct = contentType == null ? null : contentType.getValue();
        int cs = ct == null ? -1 : ct.indexOf("charset=");
        String charset  = "UTF-8";
        if (cs != -1) {
            // 8 is the length of charset=, so cs moves to the first character of the value.
            cs += 8;
            ct = ct.substring(cs);
            if (ct != null) {
                cs = ct.indexOf(";");
                if (cs != -1) {
                    ct = ct.substring(0, cs);
                }
                ct = ct.trim();
                if (ct.length() > 0) {
                    charset = ct;
                }
            }
        }
        return charset;
    }

    private Map<String, String> getMethodResponseHeadersAsMap(RIDCHttpMethod method) {
        Map<String, String> retVal = new HashMap<>();
        // Any exception while reading headers ends the loop and returns what was collected, so
        // building an error never fails at this step.
        try {
            // A header repeated under one name keeps only its last value.
            List<RIDCHttpHeader> headers = method.getResponseHeaders();
            for (RIDCHttpHeader header : headers) {
                retVal.put(header.getName(), header.getValue());
            }
        } catch (Exception e) {/* no need to do more than return results as we have now.*/ }
        return retVal;
    }

    /**
     * Masks a token for use in a log file (naive approach)
     * @param tokenToMask token to mask
     * @return masked token (empty string for null or zero length input)
     */
    public static String maskToken(final String tokenToMask) {
        // Example: abcd becomes a**d; a one-character token is returned unchanged and a
        // two-character token stays fully visible, since both ends are kept.
        if (tokenToMask == null || tokenToMask.length() == 0) {
            return "";
        }
        final int length = tokenToMask.length();
        final char[] maskString = new char[length];
        Arrays.fill(maskString, '*');
        maskString[0] = tokenToMask.charAt(0);
        maskString[length - 1] = tokenToMask.charAt(length - 1);
        return new String(maskString);
    }

    /** class to store the response of the GET_OAUTH_TOKEN service */
    public static class GetOAuthTokenObject {
        /**
         * All fields start null and stay null unless the matching setter is called.
         */
        private String
            idcService = null;
        private String
            statusCode = null;
        private String
            statusMessage = null;
        private String
            statusMessageKey = null;
        private String
            dUser = null;
        private String
            dUserFullName = null;
        private String
            expiration = null;
        private String
            refreshTokenValue = null;
        private String
            tokenValue = null;

        /**
         * constructor
         */
        public GetOAuthTokenObject() {
            super();
        }

        /**
         * IdcService
         * @param idcService
         */
        @JsonProperty(key = "IdcService")
        public void setIdcService(String idcService) {
            // The JsonProperty key above names the JSON member this setter receives, here
            // IdcService; the other annotated setters follow the same pattern.
            this.idcService = idcService;
        }

        public String getIdcService() {
            return idcService;
        }

        /**
         * StatusCode
         * @param statusCode
         */
        @JsonProperty(key = "StatusCode")
        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        public String getStatusCode() {
            return statusCode;
        }

        /**
         * StatusMessage
         * @param statusMessage
         */
        @JsonProperty(key = "StatusMessage")
        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        /**
         * StatusMessageKey json value
         * @param statusMessageKey
         */
        @JsonProperty(key = "StatusMessageKey")
        public void setStatusMessageKey(String statusMessageKey) {
            this.statusMessageKey = statusMessageKey;
        }

        public String getStatusMessageKey() {
            return statusMessageKey;
        }

        /**
         * dUser
         * @param dUser
         */
        @JsonProperty(key = "dUser")
        public void setDUser(String dUser) {
            this.dUser = dUser;
        }

        public String getDUser() {
            return dUser;
        }

        /**
         * dUserFullName
         * @param dUserFullName
         */
        @JsonProperty(key = "dUserFullName")
        public void setDUserFullName(String dUserFullName) {
            this.dUserFullName = dUserFullName;
        }

        public String getDUserFullName() {
            return dUserFullName;
        }

        /**
         * expiration
         * @param expiration
         */
        @JsonProperty(key = "expiration")
        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getExpiration() {
            return expiration;
        }

        /**
         * refreshTokenValue
         * @param refreshTokenValue
         */
        @JsonProperty(key = "refreshTokenValue")
        public void setRefreshTokenValue(String refreshTokenValue) {
            this.refreshTokenValue = refreshTokenValue;
        }

        public String getRefreshTokenValue() {
            return refreshTokenValue;
        }

        /**
         * This setter carries no JsonProperty annotation, unlike the other setters of this class.
         */
        public void setTokenValue(String tokenValue) {
            this.tokenValue = tokenValue;
        }

        public String getTokenValue() {
            return tokenValue;
        }
    }

    /** class to store the response of a succcessful IDCS login */
    public static class IDCSLoginSuccessObject {
        private String
            nextOp = null;
        /**
         * success starts false and stays false unless setSuccess is called.
         */
        private boolean
            success = false;
        private String
            redirectUrl = null;
        private String
            postParams = null;

        /**
         * constructor
         */
        public IDCSLoginSuccessObject() {
            super();
        }

        /**
         * Each annotated setter of this class takes the JSON member whose name its key gives.
         */
        @JsonProperty(key = "nextOp")
        public void setNextOp(String nextOp) {
            this.nextOp = nextOp;
        }

        public String getNextOp() {
            return nextOp;
        }

        @JsonProperty(key = "success")
        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        @JsonProperty(key = "redirectUrl")
        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        @JsonProperty(key = "postParams")
        public void setPostParams(String postParams) {
            this.postParams = postParams;
        }

        public String getPostParams() {
            return postParams;
        }
    }
}
