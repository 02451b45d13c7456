/*
 * Adapts the form login handler to an OAM SSO front end. It is chosen only when the parent form
 * check passes and the cached client holds an ObSSOCookie. Before the form login, a ping GET is
 * run when no ping method is stored, and the executed method is kept. After the form response, a
 * fresh ping is sent; a 200 copies the client's cookies into the user context, and the session
 * cookie must then be among them.
 */
package oracle.stellent.ridc.protocol.http.auth;

import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpGetMethod;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

public class OAMSSOAuthHandler extends FormAuthHandler {

	private ILog m_log = null;
	public static final String OBSSO_COOKIE = "ObSSOCookie";

	public OAMSSOAuthHandler(IdcHttpProtocol httpProtocol) {
		super(httpProtocol);
		m_log = LogFactory.getLog(getClass());
	}

	public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method) throws ProtocolException {

		boolean supported = super.isAuthSupported(client, method);

		if (supported) {
			// Checks the handler's own cached client, not the client argument.
			for (RIDCCookie cookie : getHttpClient().getCookies()) {
				if (cookie.getName().equals(OBSSO_COOKIE)) {
					// Clearing the stored ping method makes handleFormLogin run a fresh ping
					// before the next form login.
					setPingMethod(null);
					return true;
				}
			}
		}
		return false;
	}

	public IdcContext.HttpAuthScheme getAuthScheme() {
		return IdcContext.HttpAuthScheme.OAM_SSO;
	}

	protected IdcContext.LoginForm getLoginForm() {
		IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
		// A login form set on the user context takes precedence over the OAM SSO default.
		if (userContext.getLoginForm() != null) {
			return userContext.getLoginForm();
		}
		return IdcContext.OAM_SSO_FORM;
	}

	protected void handleFormLogin() throws ProtocolException {

		if (getPingMethod() == null) {
			RIDCHttpMethod pingMethod = createPingMethod();
			try {
				pingMethod.execute();
			} catch (Exception e) {
				throw new ProtocolException(e);
			} finally {
				pingMethod.releaseConnection();
				// The method is stored after its connection is released, even when execute failed
				// and the exception is rethrown.
				setPingMethod(pingMethod);
			}
		}
		super.handleFormLogin();
	}

	protected void handleFormResponse(RIDCHttpMethod method, int code) throws ProtocolException {
		super.handleFormResponse(method, code);

		int pingStatus = 0;
		RIDCHttpMethod pingMethod = null;
		try {
			pingMethod = createPingMethod();
			pingStatus = pingMethod.execute();
		} catch (Exception e) {
			throw new ProtocolException(e);
		} finally {
			if (pingMethod != null) {
				pingMethod.releaseConnection();
			}
		}

		// Only a 200 ping transfers cookies and checks the session; any other status returns
		// without an error.
		if (pingStatus == 200) {
			IdcContext userContext = getHttpProtocol().getServiceRequest().getUserContext();
			Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>();
			for (RIDCCookie cookie : getHttpClient().getCookies()) {
				cookies.put(cookie.getName(), cookie);
			}
			userContext.setCookies(cookies);

			String sessionCookie = getHttpProtocol().getServiceRequest().getUserContext().getSessionCookie();
			// A 200 ping without the session cookie means the form login did not establish a
			// session, so a form validation error is raised.
			if (getHttpProtocol().getServiceRequest().getUserContext().getCookie(sessionCookie) == null) {
				// no session cookie after the ping - login failed
				throwFormValidateException(method);
			}
		}
	}

	protected RIDCHttpMethod createPingMethod() throws ProtocolException {
		// Appends a fixed query, e.g. a connection string ending in /idcplg gives
		// /idcplg?IdcService=PING_SERVER&IsJava=1.
		String pingUrl = getHttpProtocol().getClientConfig().getConnectionString() + "?IdcService=PING_SERVER&IsJava=1";
		RIDCHttpGetMethod getMethod = getHttpClient().getGetMethod(pingUrl);
		IdcRequestConfig requestConfig = getHttpProtocol().getRequestConfig();
		
		RIDCHttpClientUtils.addRequestData(getHttpProtocol().getServiceRequest().getUserContext(), getHttpClient(), getMethod, requestConfig,
				false);
		return getMethod;
	}
}
