/*
 * Logs RIDC requests in through an OAM 11g webgate by replaying its browser form login with the
 * user's basic credentials. sendAuthenticatedRequest logs in when the context has no session
 * cookie, sends the request, and after a redirect logs in once more and resends. handleLogin
 * chains three requests, each on its own client: a GET of the ping service that lands either on
 * the login page or on the ping response, a credential form POST that must answer 302 to an
 * encrypted-reply URL, and a GET of that URL. Cookies are copied from each client to the next, and
 * the final set is handed to the user context. The ping client, service log and log id are
 * resolved lazily and cached.
 */
package oracle.stellent.ridc.protocol.http.auth;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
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
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.http.AuthenticationHandler;
import oracle.stellent.ridc.protocol.http.HttpProtocolException;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

public class OAM11GWebgateAuthHandler implements AuthenticationHandler {
	
	/**
	 * Prefix match only: any cookie whose name starts with either prefix, followed by any suffix,
	 * counts as a webgate cookie.
	 */
	public static final String OAM_11G_WEBGATE_COOKIE2_PREFIX = "OAMRequestContext_";
	public static final String OAM_11G_WEBGATE_COOKIE_PREFIX = "OAMAuthnCookie_";

	private ILog m_log = null;
	/**
	 * Client for the ping GET, created on first getHttpClient call unless injected through
	 * setHttpClient; its cookies seed the form-post client.
	 */
	private RIDCHttpClient m_httpClient = null;
	private IdcHttpProtocol m_httpProtocol = null;
	protected ServiceLog m_serviceLog = null;
	protected String m_logId = null;
	
	public OAM11GWebgateAuthHandler(IdcHttpProtocol httpProtocol) {
		m_httpProtocol = httpProtocol;
		m_log = LogFactory.getLog(getClass());
	}
	
	public IdcHttpProtocol getHttpProtocol() {
		return m_httpProtocol;
	}
	
	protected void setLogId(String logId) {
		m_logId = logId;
	}
	
	protected void setServiceLog(ServiceLog serviceLog) {
		m_serviceLog = serviceLog;
	}
	
	protected ServiceLog getServiceLog() {
		if(m_serviceLog == null) {
			// The result is cached only when it is not null, so while the request has no service
			// log the lookup repeats on each call.
			m_serviceLog = m_httpProtocol.getServiceRequest().getServiceLog();
		}
		return m_serviceLog;
	}
	
	protected String getLogId() {
		if(m_logId == null) {
			// Without a service log the id comes from System.nanoTime, and it is kept so that all
			// later messages from this handler share it.
			m_logId = (getServiceLog() != null) ? m_serviceLog.getLogId() : ServiceLog.toId(System.nanoTime());
		}
		return m_logId;
	}

	public boolean isAuthSupported(RIDCHttpClient httpClient, RIDCHttpMethod method) throws ProtocolException {
		boolean supported = false;
		// If the client auth is not BasicCredentials it cannot be auth-ed using webgate, return false.
		if (!(getHttpProtocol().getServiceRequest().getUserContext().getCredentials() instanceof Credentials.BasicCredentials)) {
			return supported;
		}

		// Both conditions must hold: the response is a redirect and the client already holds a
		// webgate cookie.
		supported = RIDCHttpClientUtils.isRedirectStatus(method.getStatusCode()) && hasOAM11gWebGateCookie(httpClient);
		return supported;
	}
	
	public static boolean hasOAM11gWebGateCookie(RIDCHttpClient httpClient) {
		for (RIDCCookie cookie : httpClient.getCookies()) {
			if (cookie.getName().startsWith(OAM_11G_WEBGATE_COOKIE_PREFIX) ||
				cookie.getName().startsWith(OAM_11G_WEBGATE_COOKIE2_PREFIX)) {
				return true;
			}
		}
		return false;
	}

	public IdcContext.HttpAuthScheme getAuthScheme() {
		return IdcContext.HttpAuthScheme.OAM_11G_WG;
	}

	public int sendAuthenticatedRequest() throws ProtocolException {
		IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
		int code = 0;
		
		// Logs in up front only when credentials exist and the context has no session cookie yet;
		// an existing cookie is reused until the server rejects it with a redirect.
		if (userContext.hasCredentials() && userContext.getCookie(userContext.getSessionCookie()) == null) {
			handleLogin();
		}
		
		code = getHttpProtocol().sendRequest();

		// A redirect while we have credentials means the session is invalid - log in again
		if (userContext.hasCredentials() && RIDCHttpClientUtils.isRedirectStatus(code)) {

			if (m_log.isLogEnabled(ILog.Level.INFO)) {
				String msg = String.format("[<>]%s %s", getLogId(), RIDCMessages.protocol_session_invalid_reauthorizing(userContext.getCookie(userContext.getSessionCookie())));				
				m_log.log(msg, ILog.Level.INFO);
			}
			
			// Re-login and resend happen at most once, so a redirect on the second send is
			// returned to the caller as the status code.
			handleLogin();
			code = getHttpProtocol().sendRequest();
		}

		return code;
	}
	
	protected void handleLogin() throws ProtocolException {
		try {
			
			// Generate the ping_server request url
			//
			// and perform a GET PING_SERVER request.
			// -- if the OAM login page is returned, check it contains the credential submit form
			//    and extract the "request_id" form field
			//
			// -- build the "form post" request
			//    -- set the "username", "userid", "password" and "request_id" form parameters
			//
			// -- create new temp request and send the "form post"
			// -- extract the response "Location" header
			//
			// -- use the "Location" URL and send the final temp request
			// -- extract the response cookies, and set them in the original user context
			//
			// NOTE: since we are combining multiple 'request/response'
			//       some of the settings/values/config needs to be transfered
			//       from one temp request/response to another.
			//---------------------------------------------------------------------------------------------------------------------------------------------------//
			
			// 1) Generate the ping url from the current client config PING_SERVER service call
			//---------------------------------------------------------------------------------------------------------------------------------------------------//
			IdcHttpClientConfig clientConfig = getHttpProtocol().getClientConfig();
			// The same request config is applied to all three requests of the login chain.
			IdcRequestConfig requestConfig = getHttpProtocol().getRequestConfig();
			// Plain concatenation, so any separator between the connection string and the ping
			// service must already be in one of the two values.
			String pingUrlString = clientConfig.getConnectionString()+clientConfig.getPingService();

			// 2) Send a GET request to "Ping Page URL"
			//---------------------------------------------------------------------------------------------------------------------------------------------------//
			RIDCHttpClient pingHttpCleint = getHttpClient();
			RIDCHttpMethod pingGetMethod = pingHttpCleint.getGetMethod(pingUrlString);
			// Redirects are followed so the webgate chain ends on either the login page or the
			// ping response, and the checks below classify the final URI.
			pingGetMethod.setFollowRedirects(true);
			pingGetMethod.setServiceLog(getServiceLog());
			
			IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
			// The user's credentials are set on the ping client and sent preemptively.
			pingHttpCleint.setCredentials("any", userContext.getCredentials());
			pingHttpCleint.setAuthenticationPreemptive(true);
		
			RIDCHttpClientUtils.addRequestData(userContext, pingHttpCleint, pingGetMethod, requestConfig, false);

			String pingResponseHtmlString = null;
			String requestIdValue = null;
			URL formPostUrl = null;
			try {
				pingGetMethod.execute();
				
				// 3) Review the response fetched from the GET body html - extract the (form-post-url/hidden-form-fields)
				//---------------------------------------------------------------------------------------------------------------------------------------------------//
				if (isOAMLoginPageRendered(pingGetMethod)) {
			
					// Status and URI are captured up front so that both error paths can report
					// them along with the headers and body.
					int responseStatusCode = pingGetMethod.getStatusCode();
					URI responseURI = pingGetMethod.getURI();
					pingResponseHtmlString = getMethodResposeHtmlBody(pingGetMethod);
					// The form is detected by this exact substring; without it the login cannot be
					// posted, and the full page is traced before throwing.
					int formActionUiIndex = pingResponseHtmlString.indexOf("action=\"/oam/server/auth_cred_submit\"");
					if(formActionUiIndex == -1) {
						m_log.log(String.format("[<>]%s [ERROR: OAM form not detected]\nURI: %s ; Status Code: %s\n%s", getLogId(), responseURI, responseStatusCode, pingResponseHtmlString), ILog.Level.TRACE);
						throw new HttpProtocolException(RIDCMessages.protocol_oam_authentication_failed(), responseStatusCode, getMethodResponseHeadersAsMap(pingGetMethod), pingResponseHtmlString, responseURI.toString());
					}

					// A request_id that is empty or only whitespace is rejected the same way as a
					// missing one.
					requestIdValue = extractRequestIdFromResponseBody(pingResponseHtmlString);
					if(requestIdValue == null || requestIdValue.trim().length() == 0) {
						m_log.log(String.format("[<>]%s [ERROR: OAM \"request_id\" form param not detected]\nURI: %s ; Status Code: %s\n%s", getLogId(), responseURI, responseStatusCode, pingResponseHtmlString), ILog.Level.TRACE);
						throw new HttpProtocolException(RIDCMessages.protocol_oam_authentication_failed(), responseStatusCode, getMethodResponseHeadersAsMap(pingGetMethod), pingResponseHtmlString, responseURI.toString());
					}

					formPostUrl = new URL(responseURI.toURL(), "/oam/server/auth_cred_submit");
				} else if (isPingServerResponseRendered(pingGetMethod)) {
					// The ping page was reached without a login form, so the session is already
					// valid; the ping client's cookies are keyed by name, and a later cookie with
					// the same name overwrites an earlier one.
					Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>();
					for(RIDCCookie tmpCookie : pingHttpCleint.getCookies()) {
						cookies.put(tmpCookie.getName(), tmpCookie);
					}
					userContext.setCookies(cookies);
					// Skips the POST and redirect steps entirely.
					return;
				} else {
					// This call always throws, so steps 4 and 5 run only after the login-page
					// branch has set formPostUrl, requestIdValue and the page body.
					throwFailedAuthenticationException(pingGetMethod);
				}
			} finally {
				// Released on every outcome; the body has already been read into a string by this
				// point.
				pingGetMethod.releaseConnection();
			}

			// 4) Create a new httpClient with the "form post" url as connect string
			//---------------------------------------------------------------------------------------------------------------------------------------------------//
			IdcHttpClientConfig newClientConfig = createHttpClientConfigCopy(clientConfig);
			newClientConfig.setConnectionString(formPostUrl.toString());
			RIDCHttpClient formPostHttpClient = createHttpClient(newClientConfig);

			// Perserve current httpClient cookies to new httpClient
			for(RIDCCookie tmpCookie : pingHttpCleint.getCookies()) {
				// The cookies set during the ping redirects go with the POST, so it belongs to the
				// same webgate request context as the login page.
				formPostHttpClient.addCookie(tmpCookie);
			}

			// Initialized (POST) Request
			RIDCHttpPostMethod formPostMethod = formPostHttpClient.getPostMethod(formPostUrl.toString());
			// Redirects are off so the 302 and its Location header can be inspected instead of
			// followed.
			formPostMethod.setFollowRedirects(false);
			formPostMethod.setServiceLog(getServiceLog());
			formPostMethod.setRequestHeader("Content-Type", newClientConfig.getContentType());
			RIDCHttpClientUtils.addRequestData(userContext, formPostHttpClient, formPostMethod, requestConfig, false);

			// Overwrite/Set Form Params (Username, Password, etc..)
			Credentials.BasicCredentials basicCredentials = (Credentials.BasicCredentials)userContext.getCredentials();
			    
			// Form Params: "username" , "userid" , "password" , "request_id"
			if(pingResponseHtmlString.indexOf("name=\"username\"") != -1)
			{						
				// "username" is sent only when the page declares such a field, while "userid" is
				// always sent.
				formPostMethod.addParameter("username", basicCredentials.getUserName());
			}
			
			formPostMethod.addParameter("userid", basicCredentials.getUserName());	
			// A null password is posted as an empty string; otherwise the char array is turned
			// into a String.
			formPostMethod.addParameter("password", (basicCredentials.getPassword() == null) ? "" : new String(basicCredentials.getPassword()));
			formPostMethod.addParameter("request_id", requestIdValue);

			if(pingResponseHtmlString.indexOf("name=\"buttonAction\"") != -1) {
				// "buttonAction" is set to "local" only when the page declares that field.
				formPostMethod.addParameter("buttonAction", "local");
			}
			
			String obrarcgiRedirectUrlString = null;
			try {
				if (m_log.isLogEnabled(ILog.Level.DEBUG)) {
					String msg = String.format("[>>]%s %s", getLogId(), RIDCMessages.protocol_attempting_form_login(formPostMethod.getURI()));
					m_log.log(msg, ILog.Level.DEBUG);
				}
				
				formPostMethod.execute();
				
				// Only a 302 whose Location contains /obrar.cgi?encreply= counts as success; a
				// redisplayed login form (status 200) is reported as a form validation failure.
				if(isOAMEncryptedReplyPageRequested(formPostMethod)) {
					// The Location value with ^ and | percent-encoded becomes the URL of the final
					// request.
					obrarcgiRedirectUrlString = getLocationHeaderValue(formPostMethod);
				} else {
					throwFailedAuthenticationException(formPostMethod);
				}
				
			} finally {
				formPostMethod.releaseConnection();
			}

			// 5) Generate the final "redirect" url from the "Location" header value
			//---------------------------------------------------------------------------------------------------------------------------------------------------//
			IdcHttpClientConfig newClientConfig2 = createHttpClientConfigCopy(clientConfig);
			newClientConfig2.setConnectionString(obrarcgiRedirectUrlString);
			RIDCHttpClient obrarcgiRedirectHttpClient = createHttpClient(newClientConfig2);
			
			// Preserve current httpClient cookies to new httpClient
			for(RIDCCookie tmpCookie : formPostHttpClient.getCookies()) {
				// The form client holds the ping cookies plus any set by the POST response, and
				// all of them go with the final GET.
				obrarcgiRedirectHttpClient.addCookie(tmpCookie);
			}
			
			// Initialized (GET) Request
			RIDCHttpMethod obrarcgiRedirectGetMethod = obrarcgiRedirectHttpClient.getGetMethod(obrarcgiRedirectUrlString);
			// Redirects are followed here so the encrypted reply can bounce back to the ping
			// service URL.
			obrarcgiRedirectGetMethod.setFollowRedirects(true);
			obrarcgiRedirectGetMethod.setServiceLog(getServiceLog());
			RIDCHttpClientUtils.addRequestData(userContext, obrarcgiRedirectHttpClient, obrarcgiRedirectGetMethod, requestConfig, false);
			
			// export OAM response cookies into the original/user context - a replica of the Ping Page cookies
			try {
				obrarcgiRedirectGetMethod.execute();
				// Success means the final response is a 200 whose full URI ends with the ping
				// service; anything else is turned into an exception.
				boolean isPingResponseRendered = isPingServerResponseRendered(obrarcgiRedirectGetMethod);
				
				if(isPingResponseRendered) {
					Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>();
					for(RIDCCookie tmpCookie : obrarcgiRedirectHttpClient.getCookies()) {
						cookies.put(tmpCookie.getName(), tmpCookie);
					}
					userContext.setCookies(cookies);
				} else {
					throwFailedAuthenticationException(obrarcgiRedirectGetMethod);
				}
			} finally {
				obrarcgiRedirectGetMethod.releaseConnection();
			}
		} catch (Exception e) {
			if (m_log.isLogEnabled(ILog.Level.TRACE)) {
				// The stack trace is printed only when TRACE logging is enabled.
				e.printStackTrace();
			}
			// Any exception is wrapped in a new ProtocolException, including the
			// HttpProtocolException thrown above.
			throw new ProtocolException(e);
		}
	}
	
	public RIDCHttpClient getHttpClient() throws ProtocolException {
		// Lazily created from the protocol's client config and then reused for later logins.
		if(m_httpClient == null) {
			m_httpClient = createHttpClient();
		}
		return m_httpClient;
	}
	
	protected RIDCHttpClient createHttpClient() throws ProtocolException {
		try {
			return createHttpClient(getHttpProtocol().getClientConfig());
		} catch (IdcClientException icExp) {
			// Client creation failures surface as ProtocolException to match the
			// AuthenticationHandler methods.
			throw new ProtocolException(icExp);
		}
	}

	private RIDCHttpClient createHttpClient(IdcHttpClientConfig clientConfig) throws IdcClientException {
		return RIDCHttpClientUtils.createHttpClient(getHttpProtocol().getClient().getHttpClientProvider(), clientConfig, false);
	}
	
	public void setHttpClient(RIDCHttpClient httpClient) {
		m_httpClient = httpClient;
	}
	
	private IdcHttpClientConfig createHttpClientConfigCopy(IdcHttpClientConfig sourceHttpClientConfig) {
		// Only the settings listed below are copied; the connection string, ping service and
		// credentials are not, so each caller sets the connection string itself.
		IdcHttpClientConfig httpClientConfig = new IdcHttpClientConfig();
		
		httpClientConfig.setHttpLibrary(sourceHttpClientConfig.getHttpLibrary());
		httpClientConfig.setContentType(sourceHttpClientConfig.getContentType());
		httpClientConfig.setSecurityRealm(sourceHttpClientConfig.getSecurityRealm());
		httpClientConfig.setNonProxyHosts(sourceHttpClientConfig.getNonProxyHosts());
		httpClientConfig.setUseSystemProxy(sourceHttpClientConfig.isUseSystemProxy());
		httpClientConfig.setProxyHost(sourceHttpClientConfig.getProxyHost());
		httpClientConfig.setProxyPort(sourceHttpClientConfig.getProxyPort());
		httpClientConfig.setProxyRealm(sourceHttpClientConfig.getProxyRealm());
		httpClientConfig.setProxyUsername(sourceHttpClientConfig.getProxyUsername());
		httpClientConfig.setProxyPassword(sourceHttpClientConfig.getProxyPassword());
		
		// This connection factory property is copied only when the source config has it.
		String httpUrlConnProp = sourceHttpClientConfig.getProperty("httpurlconnection.httpURLConnectionFactory");
		if(httpUrlConnProp != null) {
			httpClientConfig.setProperty("httpurlconnection.httpURLConnectionFactory", httpUrlConnProp);
		}
		return httpClientConfig;
	}
	
	private String extractRequestIdFromResponseBody(String responseBody) {
		String requestIdValue = null;
		// Finds the first value=" after name="request_id", so the value attribute must follow the
		// name attribute, e.g. <input name="request_id" value="abc"> gives "abc".
		int requestIdParamUiIndex = responseBody.indexOf("name=\"request_id\"");
		if(requestIdParamUiIndex != -1) {
			// 7 is the length of value=", so the index points at the first character of the value.
			int requestIdValueUiIndex = responseBody.indexOf("value=\"", requestIdParamUiIndex) + 7; // Get the end position of the value prefix
			String temp = responseBody.substring(requestIdValueUiIndex);
			// The value ends at the next double quote.
			requestIdValue = temp.substring(0, temp.indexOf("\"")); // fetch the substring between the rest of the html
		}
		return requestIdValue;
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------------------------//
	
	private boolean isOAMLoginPageRendered(RIDCHttpMethod httpMethod) throws ProtocolException, URISyntaxException {
		boolean isOAMLoginPage = false;
		// The login page is recognised only by a 200, a text/html Content-Type and a final path of
		// exactly /oam/server/obrareq.cgi.
		int responseStatusCode = httpMethod.getStatusCode();
		
		if (responseStatusCode == 200) {
			
			String responseUri = httpMethod.getURI().getPath();
	
			RIDCHttpHeader contentTypeHeader = httpMethod.getResponseHeader("Content-Type");
			
			if(!isOAMLoginPage && contentTypeHeader != null) {
				if(contentTypeHeader.getValue().startsWith("text/html")) {
					isOAMLoginPage = "/oam/server/obrareq.cgi".equals(responseUri);
				}
			}
		}
		
		return isOAMLoginPage;
	}
	
	private boolean isOAMEncryptedReplyPageRequested(RIDCHttpMethod httpMethod) throws ProtocolException, URISyntaxException {
		boolean isEncryptedReplyPageRequested = false;
		int responseStatusCode = httpMethod.getStatusCode();
		
		// A 302 redirect is received with a Location header containing "/obrar.cgi?encreply="
		if(!isEncryptedReplyPageRequested && responseStatusCode == 302) {
			String locationHeaderValue = getLocationHeaderValue(httpMethod);
			if(locationHeaderValue != null) {
				isEncryptedReplyPageRequested = locationHeaderValue.contains("/obrar.cgi?encreply=");
			}
		}
		
		return isEncryptedReplyPageRequested;
	}
	
	private boolean isPingServerResponseRendered(RIDCHttpMethod httpMethod) throws ProtocolException, URISyntaxException {
		boolean isPingServerRendered = false;
		IdcHttpClientConfig clientConfig = getHttpProtocol().getClientConfig();
		
		int statusCode = httpMethod.getStatusCode();
		// The whole URI string, query included, is matched, so the ping service value must be its
		// exact ending.
		String endUri = httpMethod.getURI().toString().trim();

		isPingServerRendered = statusCode == 200 && endUri.endsWith(clientConfig.getPingService());
		
		return isPingServerRendered;
	}

	private String getLocationHeaderValue(RIDCHttpMethod httpMethod) throws ProtocolException {
		String locationHeaderValue = null;
		RIDCHttpHeader locationHeader = httpMethod.getResponseHeader("Location");
		if(locationHeader != null) {
			locationHeaderValue = locationHeader.getValue();
			// ^ and | are not allowed unencoded in a URI, so they are percent-encoded before the
			// value is used as a request URL.
			locationHeaderValue = locationHeaderValue.replace("^", "%5E").replace("|", "%7C");
		}
		return locationHeaderValue;
	}

	/**
	 * Always throws: a form validation failure when a 200 page still contains the credential form,
	 * otherwise a generic authentication failure.
	 */
	protected void throwFailedAuthenticationException(RIDCHttpMethod lastGETMethod) throws ProtocolException, URISyntaxException {
		int lastMethodStatusCode = lastGETMethod.getStatusCode();
		URI lastMethodUri = lastGETMethod.getURI();
		Map<String,String> lastMethodResponseHeadersMap = getMethodResponseHeadersAsMap(lastGETMethod);
		// The body is null unless the response is text/html and can be read, so the form check
		// below guards against null.
		String lastMethodResponseHtmlBody = getMethodResposeHtmlBody(lastGETMethod);
	
		// The login form is shown again after the submit
		// (Failed on the posted form validation - main reason would be that credentials were not valid)
		if((lastMethodStatusCode == 200 && lastMethodResponseHtmlBody != null && lastMethodResponseHtmlBody.indexOf("action=\"/oam/server/auth_cred_submit\"") != -1)) {
			throw new HttpProtocolException(RIDCMessages.protocol_form_validation_failed(), lastMethodStatusCode, lastMethodResponseHeadersMap, lastMethodResponseHtmlBody, lastMethodUri.toString());
		}
		
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(String.format("[<>]%s [ERROR: Unexpected OAM Response]\nURI: %s ; Status Code: %s\n%s", getLogId(), lastMethodUri, lastMethodStatusCode, lastMethodResponseHtmlBody), ILog.Level.TRACE);
		}
		throw new HttpProtocolException(RIDCMessages.protocol_oam_authentication_failed(), lastMethodStatusCode, lastMethodResponseHeadersMap, lastMethodResponseHtmlBody, lastMethodUri.toString());
	}
	
	private String getMethodResposeHtmlBody(RIDCHttpMethod httpMethod) throws ProtocolException
	{
		String responseHtmlBody = null;
		// Only text/html bodies are read; other content types and read errors leave the result
		// null.
		RIDCHttpHeader contentTypeHeader = httpMethod.getResponseHeader("Content-Type");
		if(contentTypeHeader != null) {
			if(contentTypeHeader.getValue().startsWith("text/html")) {
				String charset = getCharsetFromContentType(httpMethod);
				try {
					responseHtmlBody = StreamUtil.getStringFromStream(httpMethod.getResponseBodyAsStream(), charset);
				} catch (IOException ioExp) {
					// body stays null
				}
			}
		}
		return responseHtmlBody;
	}
	
	/**
	 * Defaults to UTF-8; e.g. "text/html; charset=ISO-8859-1; x=y" gives "ISO-8859-1", and an
	 * empty charset value keeps the default.
	 */
	private String getCharsetFromContentType(RIDCHttpMethod method) throws ProtocolException {
		
		// Content-Type: text/html;charset=UTF-8
		RIDCHttpHeader contentHeader = method.getResponseHeader("Content-Type");
		String contentTypeHeader = (contentHeader == null) ? null : contentHeader.getValue();
		int charsetIndex = (contentTypeHeader == null) ? -1 : contentTypeHeader.indexOf("charset=");
		String charset = "UTF-8";
				
		if (charsetIndex != -1) {
			// 8 is the length of "charset=", so the substring starts at the charset name.
			charsetIndex += 8;
			String charsetString = contentTypeHeader.substring(charsetIndex);
			if (charsetString != null) {
				// cut the value at the next ";"
				charsetIndex = charsetString.indexOf(";");
				if (charsetIndex != -1) {
					charsetString = charsetString.substring(0, charsetIndex);
				}
				charsetString = charsetString.trim();
				if (charsetString.length() > 0) {
					charset = charsetString;
				}
			}
		}
		return charset;
	}
	
	private Map<String,String> getMethodResponseHeadersAsMap(RIDCHttpMethod httpMethod){
		// If a header name repeats, the last value wins.
		Map<String,String> headerMap = new HashMap<String, String>();
		
		try {
			for(RIDCHttpHeader header : httpMethod.getResponseHeaders()) {
				headerMap.put(header.getName(), header.getValue());
			}
		} catch(Exception ignoreEx) {}
		
		return headerMap;
	}
}
