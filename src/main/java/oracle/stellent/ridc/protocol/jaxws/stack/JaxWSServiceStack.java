/*
 * Runs a content-server call over JAX-WS in three steps: authenticateUser logs in through a login
 * port only when the user context has no session cookie, performServiceRequest sends the protocol
 * object as a DataHandler through a request port and hands the reply to the connection, and logout
 * closes the server session. Subclasses supply both ports and move cookies between the user
 * context and the JAX-WS request context. The login and request timers are started by the
 * request-log helpers, stopped by the response-log helpers, and cleaned up in finally blocks. At
 * TRACE level, parseJaxContext renders each request or response context as indented text for the
 * log.
 */
package oracle.stellent.ridc.protocol.jaxws.stack;

import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.xml.soap.MimeHeader;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.BindingProvider;

import oracle.j2ee.ws.client.jaxws.OracleDispatchImpl;
import oracle.j2ee.ws.saaj.soap.soap11.Message11;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.impl.AppIdClientCredentials;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.log.Timer;
import oracle.stellent.ridc.common.log.TimerProvider;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.filter.IdcFilterType;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConnection;
import oracle.stellent.ridc.protocol.jaxws.JaxWSProtocol;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLogin;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequest;
import oracle.wsm.policy.model.IPolicyAttachment;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import weblogic.wsee.jaxws.spi.ClientInstance;

public abstract class JaxWSServiceStack {

	private ILog m_log;
	private JaxWSClientConfig clientConfig = null;
	private PipedOutputStream pipedOutputStream = null;
	private ServiceRequest<JaxWSClientConnection> m_serviceRequest;
	private DataFactory m_dataFactory;
	private JaxWSClientConfig m_clientConfig;
	private JaxWSProtocol m_protocol;
	/**
	 * Both timers are keyed by the service name taken in the constructor, so their elapsed times
	 * are reported per service.
	 */
	private final Timer timerJaxwsLogin;
	private final Timer timerJaxwsRequest;
	
	public static final String SET_COOKIE_HEADER = "Set-cookie";

	
	public JaxWSServiceStack(ServiceRequest<JaxWSClientConnection> serviceRequest, DataFactory dataFactory,
			JaxWSClientConfig clientConfig, JaxWSProtocol protocol) throws ProtocolException {
		m_log = LogFactory.getLog(JaxWSServiceStack.class);
		m_serviceRequest = serviceRequest;
		m_dataFactory = dataFactory;
		m_clientConfig = clientConfig;
		m_protocol = protocol;
		m_serviceRequest.getServiceLog();
		String service = m_serviceRequest.getService();
		TimerProvider timerProvider = ServiceLog.getTimerProvider();
		timerJaxwsLogin = timerProvider.createTimer("jaxwsLoginRequest", service, "Jax-ws Login Request");
		timerJaxwsRequest = timerProvider.createTimer("jaxwsServiceRequest", service, "Jax-ws Service Request");
	}

	public ServiceRequest<JaxWSClientConnection> getServiceRequest() {
		return m_serviceRequest;
	}

	public JaxWSClientConfig getClientConfig() {
		return m_clientConfig;
	}

	public JaxWSProtocol getProtocol() {
		return m_protocol;
	}

	public void logCookieWarning() {
		
		String userName = getServiceRequest().getUserContext().getUser();
		String debugHashCode = String.format("%x", getServiceRequest().getUserContext().hashCode());
		String sessionCookie = getServiceRequest().getUserContext().getSessionCookie();
	
		Collection<String> cookieNamesSet = getServiceRequest().getUserContext().getCookieNames();
		// Joins the cookie names with ", " and then drops the trailing separator: names a and b
		// give "a, b, " and then "a, b". With no cookies the string stays empty, because its
		// length is not over 2.
		String cookies = "";
		for (String cookieName : cookieNamesSet) {
			cookies += cookieName + ", ";
		}

		if (cookies.length() > 2) {
			// remove last ", "
			cookies = cookies.substring(0, cookies.length() - 2);
		}
		
		m_log.log(RIDCMessages.protocol_jaxws_authenticate_user_cookie_not_found(userName, debugHashCode, sessionCookie, cookies), ILog.Level.WARN);
	}

	/**
	 * Returns true without a network call for the user "anonymous" or when the session cookie is
	 * already stored. Otherwise it logs in and returns whatever saveCookiesToUserContext reports.
	 */
	public boolean authenticateUser() throws ProtocolException {

		final String userName = getServiceRequest().getUserContext().getUser();

		if (null != userName && userName.equals("anonymous")) {
			return true;
		}
		RIDCCookie idcCookie = getServiceRequest().getUserContext().getCookie(getServiceRequest().getUserContext().getSessionCookie());
		
		if (m_log.isLogEnabled(ILog.Level.DEBUG)) {
			
			if (idcCookie != null) {
				
				String userName1 = getServiceRequest().getUserContext().getUser();
				String debugHashCodeOfUserContext = String.format("%x", getServiceRequest().getUserContext().hashCode());
				// Logs the hash of the cookie value wrapped in fixed text instead of the value
				// itself, so equal cookies can be matched across log lines without the value being
				// written out.
				String debugHash = String.format("%s(hash %x)", idcCookie.getName(), (("ha" + idcCookie.getValue() + "sh").hashCode()) );
				
				m_log.log(RIDCMessages.protocol_jaxws_authenticate_user_cookie_found(userName1, debugHashCodeOfUserContext, debugHash), ILog.Level.DEBUG);
			}
		}
		
		if (idcCookie == null){
			
			if (m_log.isLogEnabled(ILog.Level.DEBUG)) {
				
				String userName1 = getServiceRequest().getUserContext().getUser();
				String debugHashCodeOfUserContext = String.format("%x", getServiceRequest().getUserContext().hashCode());
				String cookieName = getServiceRequest().getUserContext().getSessionCookie();
				m_log.log(RIDCMessages.protocol_jaxws_authenticate_user_cookie_not_found(userName1, debugHashCodeOfUserContext, cookieName, null), ILog.Level.DEBUG);
			}
			IdcWebLogin idcWebLoginProxy = getLoginPort();
			Map<String, Object>requestContext = ((BindingProvider) idcWebLoginProxy).getRequestContext();
			// Tells the JAX-WS runtime to keep HTTP session cookies on this proxy, so the cookies
			// set by the login reply can be read back by saveCookiesToUserContext.
			requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

			applyCredentialsToRequest(userName, requestContext, getServiceRequest().getUserContext().getCredentials());
			try {
				// Filters run after the credentials are set, so they can read or override any
				// login property. Their IdcClientException is wrapped as a ProtocolException.
				m_protocol.getFilterManager().executeFilters(IdcFilterType.beforeJaxwsAuthenicateUser,
						getServiceRequest().getUserContext(), getServiceRequest().getDataBinder(), requestContext);
			} catch (IdcClientException e) {
				throw new ProtocolException(e);
			}

			boolean isCookiesSaved = false;
			try{
				// The login timer starts inside this call and stops only on the response log. If
				// contentServerLogin throws, stop is skipped and only the finally cleanup runs.
				logJaxWSAuthenticateUserRequest(requestContext);
				idcWebLoginProxy.contentServerLogin();
				isCookiesSaved = saveCookiesToUserContext(idcWebLoginProxy);
				logJaxWSAuthenticateUserResponse(((BindingProvider) idcWebLoginProxy).getResponseContext());
			}finally{
				this.timerJaxwsLogin.cleanup();
			}
					
			return isCookiesSaved;
		}else{
			return true;
		}
		
	}

	public abstract void getCookiesFromUserContext(IdcContext userContext, Map<String, Object> requestContext) throws ProtocolException;

	public abstract boolean saveCookiesToUserContext(IdcWebLogin idcWebLoginProxy);
	
	public abstract IdcWebLogin getLoginPort() throws ProtocolException;

	public abstract IdcWebRequest getRequestPort() throws ProtocolException;

	/**
	 * Request context setup order: stored cookies, then user headers, then the user agent, then
	 * the chunk size. Filters run last, so they see every value and may replace any of them.
	 */
	public void performServiceRequest() throws ProtocolException {
		IdcContext userContext = getServiceRequest().getUserContext();
		
		IdcWebRequest idcWebRequestProxy = getRequestPort();
		Map<String, Object>requestContext = ((BindingProvider) idcWebRequestProxy).getRequestContext();
		requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
		
		getCookiesFromUserContext(userContext, requestContext);
		
		if (userContext.getHeaders().size() > 0) {
	          for (Map.Entry<String,String> header : userContext.getHeaders().entrySet()) {
	              String headerName = header.getKey();
	              String headerVal = header.getValue();
	              // Headers with null values are skipped, so they never clear an entry that a
	              // cookie or an earlier step has already put in.
	              if (headerVal != null) {
	                requestContext.put(headerName, headerVal);
	              }
	          }
	      }
		
		if (!StringTools.isEmpty(userContext.getUserAgent())) {
			requestContext.put("User-Agent", userContext.getUserAgent());
		}

		// set chunk size
		requestContext.put("com.sun.xml.ws.transport.http.client.streaming.chunk.size", getClientConfig().getStreamingChunkSize());

		// execute filters
		try {
			m_protocol.getFilterManager().executeFilters(IdcFilterType.beforeJaxwsServiceRequest,
					getServiceRequest().getUserContext(), getServiceRequest().getDataBinder(), requestContext);
		} catch (IdcClientException e) {
			throw new ProtocolException(e);
		}
		try {
			
			logJaxWSRequest(((BindingProvider) idcWebRequestProxy).getRequestContext());
			// The protocol object is wrapped as the request attachment, so the request body is
			// produced from the protocol when the call is sent.
			DataHandler eServiceRequest = new DataHandler(getProtocol());
			DataHandler eServiceResponse = idcWebRequestProxy.contentServerRequest(getClientConfig().getServerInstanceName(), eServiceRequest);
			logJaxWSResponse(((BindingProvider) idcWebRequestProxy).getResponseContext());

			// The raw response DataHandler is stored on the connection for reading later; nothing
			// is parsed here.
			JaxWSClientConnection responeConnection = getServiceRequest().getConnection();
			responeConnection.setResponse(eServiceResponse);			
		}finally{
			this.timerJaxwsRequest.cleanup();
		}
				
	}
	
	/**
	 * Credentials take precedence over the bare user name. A password is added only for basic
	 * credentials that have a non-null one, and an app-id credential adds its id under the csf-key
	 * property. With neither credentials nor a user name, the context is left untouched.
	 */
	protected void applyCredentialsToRequest( String userName, Map<String, Object> requestContext, Credentials credentials ) {
		if( credentials != null ) {
			requestContext.put(BindingProvider.USERNAME_PROPERTY, credentials.getUserName());
			if( credentials instanceof Credentials.BasicCredentials ) {
				Credentials.BasicCredentials bcredentials = (Credentials.BasicCredentials)credentials;
				if( bcredentials.getPassword() != null ) {
					requestContext.put(BindingProvider.PASSWORD_PROPERTY, new String( bcredentials.getPassword() ));
				}
			} else if( credentials instanceof AppIdClientCredentials ) {
				requestContext.put("oracle.wsm.csf-key", ((AppIdClientCredentials)credentials).getAppId());
			}
		} else if( userName != null ) {
			requestContext.put(BindingProvider.USERNAME_PROPERTY, userName);			
		}
	}

	public void logout() {
		try {
			IdcContext userContext = getServiceRequest().getUserContext();
			RIDCCookie idcCookie = null;
			
			if (userContext != null)
				idcCookie = userContext.getCookie(userContext.getSessionCookie());
			
			String userName = (userContext != null ? userContext.getUser() : null);
			// Logout is attempted only for a non-anonymous user that has both a context and a
			// stored session cookie; otherwise the method returns quietly.
			if (userContext != null && idcCookie != null && !(null != userName && userName.equals("anonymous"))){
				IdcWebLogin idcWebLoginProxy = getLoginPort();
				Map<String, Object> requestContext = ((BindingProvider) idcWebLoginProxy).getRequestContext();
				requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
				// Sends the stored cookies and headers so that the server session being closed is
				// the one this context holds.
				getCookiesFromUserContext(userContext, requestContext);
				if (userContext.getHeaders().size() > 0) {
			          for (Map.Entry<String,String> header : userContext.getHeaders().entrySet()) {
			              String headerName = header.getKey();
			              String headerVal = header.getValue();
			              if (headerVal != null) {
			                requestContext.put(headerName, headerVal);
			              }
			          }
			      }
				if (!StringTools.isEmpty(userContext.getUserAgent())) {
					requestContext.put("User-Agent", userContext.getUserAgent());
				}
				applyCredentialsToRequest(userName, requestContext, userContext.getCredentials());
				try {
					m_protocol.getFilterManager().executeFilters(IdcFilterType.beforeJaxwsLogoutUser,
							getServiceRequest().getUserContext(), getServiceRequest().getDataBinder(), requestContext);
				} catch (IdcClientException e) {
					throw new ProtocolException(e);
				}
				idcWebLoginProxy.contentServerLogout();
			}
		}
		catch(Exception e){
			//hide exceptions. try to logout.
		}
	}

	/**
	 * Labels used in the bracketed JAXWS tag of the trace lines. The login log helpers also use
	 * the request label.
	 */
	public abstract String getLoginStackNameForLog();
	public abstract String getRequestStackNameForLog();

	private String getLogId() {
		return getServiceRequest().getServiceLog().getLogId();
	}

	private void logJaxWSRequest(Map<String, Object> jaxContext) {
		// The timer starts before the level check, so elapsed time is measured even when TRACE
		// output is off.
		timerJaxwsRequest.start();
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(String.format("[+>]%s [JAXWS-%s]\n%s", getLogId(), getRequestStackNameForLog(), parseJaxContext(jaxContext)),
					ILog.Level.TRACE);
		}
	}

	private void logJaxWSResponse(Map<String, Object> jaxResponeContext) {
		timerJaxwsRequest.stop();
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(String.format("[<+]%s [JAXWS-%s] %s\n%s", getLogId(), getRequestStackNameForLog(),timerJaxwsRequest.getElapsedTimeString(), parseJaxContext(jaxResponeContext)), ILog.Level.TRACE);
		}
	}

	private void logJaxWSAuthenticateUserRequest(Map<String, Object> jaxContext) {
		timerJaxwsLogin.start();
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			String clientSecurityPolicyParam = "";
			if (!StringTools.isEmpty(m_clientConfig.getClientSecurityPolicy())) {
				clientSecurityPolicyParam = "  Local Security Policy: " + m_clientConfig.getClientSecurityPolicy() + "\n";
						
			}
			String userName = "";
			Credentials credentials = m_serviceRequest.getUserContext().getCredentials();
			// An app-id credential is shown as "APPID <id>". Otherwise the credential user name is
			// used, falling back to the context user when no credentials are set.
			if (credentials instanceof AppIdClientCredentials) {
				userName = String.format("APPID %s", ((AppIdClientCredentials)credentials).getAppId());
			}
			else {
				userName = credentials != null ? credentials.getUserName() : m_serviceRequest.getUserContext().getUser();
			}

			m_log.log(String.format("[*>]%s [JAXWS-%s] authenticate user: '%s'\n%s%s", getLogId(), getRequestStackNameForLog(), userName, clientSecurityPolicyParam, parseJaxContext(jaxContext)), ILog.Level.TRACE);
		}
	}

	private void logJaxWSAuthenticateUserResponse(Map<String, Object> jaxResponeContext) {
		// Stops the login timer started in logJaxWSAuthenticateUserRequest; the elapsed string
		// printed below comes from that interval.
		timerJaxwsLogin.stop();
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			String userName = "";
			Credentials credentials = m_serviceRequest.getUserContext().getCredentials();
			if (credentials instanceof AppIdClientCredentials) {
				userName = String.format("APPID %s", ((AppIdClientCredentials)credentials).getAppId());
			}
			else {
				userName = credentials != null ? credentials.getUserName() : m_serviceRequest.getUserContext().getUser();
			}

			m_log.log(String.format("[<*]%s [JAXWS-%s] authenticate user: '%s' %s\n%s", getLogId(), getRequestStackNameForLog(), userName , timerJaxwsLogin.getElapsedTimeString(), parseJaxContext(jaxResponeContext)), ILog.Level.TRACE);
		}
	}

	/**
	 * Appends one indented block per non-null entry, chosen by the runtime type of the value. Maps
	 * and lists print one line per item, input sources print an id, client references print the
	 * client id, dispatch objects print policy URIs, DOM elements are serialized, and SOAP 1.1
	 * messages print their MIME headers. Any other value prints through toString.
	 */
	private String parseJaxContext(Map<String, Object> jaxRequestContext) {
		String result = "";
		for (Map.Entry<String, Object> e : jaxRequestContext.entrySet()) {
			Object currentValue = e.getValue();
			if (currentValue == null)
				continue;
			
			if (currentValue instanceof Map) {
				Map<?,?> map = (Map<?, ?>) currentValue;
				if (map != null && !map.isEmpty()) {
					result += String.format("  %s:\n", e.getKey());
					for (Object mapKey : map.keySet()) {
						result += String.format("    %s: %s\n", mapKey, map.get(mapKey));
					}
				}
			} else if (currentValue instanceof InputSource) {

				InputSource inputSkeletonFile = (InputSource) currentValue;
				if (inputSkeletonFile!=null) {
					// Prefers the public id and falls back to the system id, which may itself be
					// null and is then printed as "null".
					String schemaSkeletonFileName = inputSkeletonFile.getPublicId();
					if( schemaSkeletonFileName == null )
						schemaSkeletonFileName = inputSkeletonFile.getSystemId();
					result += String.format("  %s: %s\n", e.getKey(), schemaSkeletonFileName);
				}
			} else if (currentValue instanceof List<?>) {

				List<?> list = (List<?>) currentValue;
				if (list != null) {
					result += String.format("  %s:\n", e.getKey());
					for (Object item : list) {
						result += String.format("    %s\n", item);
					}
				}
			} else if (currentValue instanceof WeakReference<?>) {
				Object weakReferenceValue = ((WeakReference<?>) currentValue).get();
				// Only client instances are printed; a cleared reference or any other referent
				// adds nothing.
				if (weakReferenceValue instanceof ClientInstance) {
					String clientID = ((ClientInstance) weakReferenceValue).getId().toString();
					if (currentValue.equals("none")) {
					} else {
						result += String.format("  %s: %s\n", e.getKey(), clientID);
					}
				}
			} else if (currentValue instanceof OracleDispatchImpl) {
				try {
					OracleDispatchImpl d = (OracleDispatchImpl) currentValue;
					// The flag is set once in the static block, so the reflective call is
					// attempted only when the lookup succeeded. Any failure during the call is
					// swallowed and drops only the policy lines.
					if( s_getPolicyAttachmentsMethodFound ) {
        					List<IPolicyAttachment> attachments = (List<IPolicyAttachment>) s_getPolicyAttachmentsMethod.invoke( d.getPolicySet() );
						for (IPolicyAttachment currentAttachment : attachments) {
							for (IPolicyReference currentReference : currentAttachment.getPolicyReferences()) {
								result += String.format("  PolicyAttachment: %s\n", currentReference.getPolicyURI());
							}
						}
					}
					
				} catch (Throwable e1) {
					// Do nothing
				}
			} else if (currentValue instanceof Element) {
				try {
					// A transformer created with no stylesheet copies its source unchanged, which
					// serializes the element as XML text.
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					DOMSource source = new DOMSource((Element) currentValue);
					StringWriter elementToString = new StringWriter();
					StreamResult result1 = new StreamResult(elementToString);
					transformer.transform(source, result1);
					result += String.format("  %s:\n%s\n", e.getKey(), elementToString.toString());
				} catch (TransformerConfigurationException e1) {
					// A serialization failure is logged in place of the element text instead of
					// stopping the rest of the context dump.
					result += String.format("  %s\nCannot display because: %s\n", e.getKey(), e1.getMessage());
				} catch (TransformerException e1) {
					result += String.format("  %s\nCannot display because: %s\n", e.getKey(), e1.getMessage());
				}
			} else if (currentValue instanceof Message11) {
				try{
					try{
						Message11 messageWithHeaders = (Message11)currentValue;
						result += String.format("  %s (headers):\n", e.getKey());
						Iterator<?> headers = messageWithHeaders.getMimeHeaders().getAllHeaders();
						while(headers.hasNext()){
							MimeHeader header = (MimeHeader) headers.next();
							result += String.format("    %s: %s\n", header.getName(), header.getValue());
						}
					}catch(LinkageError le){
						result += "Java 1.6 or greater is needed to use oracle.j2ee.ws.saaj.soap.soap11.Message11";
					}					
				}catch(Throwable t){
					//do nothing
				}
			} else if (currentValue != null) {
				// Values equal to "none" are left out of the dump.
				if (currentValue.equals("none")) {
				} else {
					// Any key containing "assword" is masked, so "Password" and "password" both
					// match. For example, a key ending in ".password" with value "secret" prints
					// as "******".
					if (e.getKey().contains("assword")) {
						currentValue = "******";
					}
					result += String.format("  %s: %s\n", e.getKey(), currentValue);
				}
			}
		}
		return result;
	}
	
	/**
	 * Cached reflective handle to IPolicySet.getPolicyAttachments, invoked for every dispatch
	 * object found in a context.
	 */
	private static Method s_getPolicyAttachmentsMethod = null;
	private static Boolean s_getPolicyAttachmentsMethodFound;
	
	static {
			try {
				// Any failure during lookup, including a missing method or class, sets the flag to
				// false, which makes parseJaxContext skip policy output instead of failing.
				s_getPolicyAttachmentsMethod = IPolicySet.class.getDeclaredMethod("getPolicyAttachments");
				if( s_getPolicyAttachmentsMethod == null ) {
					s_getPolicyAttachmentsMethodFound = false;
				}
				else {
					s_getPolicyAttachmentsMethodFound = true;
				}
			} catch (Throwable e1) {
				s_getPolicyAttachmentsMethodFound = false;
			}
	}
	
}
