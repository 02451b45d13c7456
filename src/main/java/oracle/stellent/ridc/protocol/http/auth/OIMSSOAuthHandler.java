package oracle.stellent.ridc.protocol.http.auth;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpGetMethod;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;

/**
 * The OIM SSO authentication handler.
 */
public class OIMSSOAuthHandler extends FormAuthHandler
{
    public static final String SITE_FORM_TOKEN = "site2pstoretoken";
    /**
     * The query parameter is matched case-sensitively and includes the '=', so only
     * "Site2pstoreToken=" in exactly this case is found. The form field in SITE_FORM_TOKEN uses a
     * different case.
     */
    public static final String SITE_QUERY_PARAM_TOKEN = "Site2pstoreToken=";

    private ILog m_log = LogFactory.getLog(getClass());
    /**
     * The pstore site token returned after a successful pre-authentication attempt.
     */
    protected String m_strSiteToken;

    /**
     * The authentication location returned after a successful pre-authentication attempt.
     */
    protected String m_strAuthLocation;

    /**
     * Default c-tor for the OIMSSO auth protocol.
     * @param protocol The Content Server Protocol for this session.
     */
    public OIMSSOAuthHandler(IdcHttpProtocol protocol)
    {
        super(protocol);
        // Both values stay null until isAuthSupported finds a non-empty site token.
        m_strSiteToken = null;
        m_strAuthLocation = null;
    }

    /**
     * Checks the response from the Ping Message to determine if this authentication source
     * type is supported by this login protocol and if so, parses the response to determine
     * the appropriate parameters to add.
     * @throws ProtocolException if errors occur.
     */
    @Override
    public boolean isAuthSupported(RIDCHttpClient client, RIDCHttpMethod method) throws ProtocolException
    {
        // If the superclass rejects the ping, no header is parsed and no token or location is
        // stored.
        if (!super.isAuthSupported(client, method))
        {
            return false;
        }

        boolean bAuthenticationSuccessful = false;

        // On success the site token is stored in m_strSiteToken and the Location header value
        // in m_strAuthLocation.
        RIDCHttpHeader locationHeader = getPingMethod().getResponseHeader("Location");
        if (locationHeader != null)
        {
            String strLocationHeaderValue = locationHeader.getValue();
            if (!StringTools.isEmpty(strLocationHeaderValue))
            {
                int nTokenPos = strLocationHeaderValue.indexOf(SITE_QUERY_PARAM_TOKEN);
                // Only a token found after the start of the location is accepted
                if (nTokenPos > 0) {
                    String strSiteToken = strLocationHeaderValue.substring(nTokenPos + SITE_QUERY_PARAM_TOKEN.length());
                    int nAmpersandPos = strSiteToken.indexOf('&');
                    if (nAmpersandPos >= 0) {
                        strSiteToken = strSiteToken.substring(0, nAmpersandPos);
                    }

                    // Be careful not to use a Site Token that was set with a zero-length string
                    if (!StringTools.isEmpty(strSiteToken)) {
                        // The full Location value, query string included, is stored.
                        // getLoginFormPath later uses only its scheme, user info, host and port.
                        setAuthLocation(strLocationHeaderValue);
                        setSiteToken(strSiteToken);
                        setPingMethod(null);
                        bAuthenticationSuccessful = true;
                    }
                }
            }
        }

        return bAuthenticationSuccessful;
    }

    /**
     * Returns the authentication scheme supported by this class.
     */
    @Override
    public IdcContext.HttpAuthScheme getAuthScheme()
    {
        return IdcContext.HttpAuthScheme.OIM_SSO;
    }

    /**
     * Returns the login form configured in the User Context, or the OIM SSO form if an override has not
     * been configured.
     */
    @Override
    protected IdcContext.LoginForm getLoginForm()
    {
        IdcContext userCtx = getHttpProtocol().getServiceRequest().getUserContext();
        IdcContext.LoginForm loginForm = userCtx.getLoginForm() != null ? userCtx.getLoginForm() : IdcContext.OIM_SSO_FORM;

        return loginForm;
    }

    /**
     * Gets the login form path from the Login Form.
     * @param loginForm The login form associated with the current login attempt.
     * @return The URL that the login form will POST to; a relative action URL is resolved against the
     * authentication location.
     * @throws ProtocolException if errors occur.
     */
    @Override
    protected String getLoginFormPath(IdcContext.LoginForm loginForm) throws ProtocolException
    {
        URI loginActionURI = null;
        String loginFormUrl = null;
        try {
            // An action URL with a scheme is used as is. A relative or unparsable one is built
            // against the authentication location below.
            URI loginFormURI = new URI(loginForm.getActionUrl());
            if (loginFormURI.getScheme() != null) {
                loginFormUrl = loginForm.getActionUrl();
            }
        } catch (URISyntaxException e) {
            // Just set the URL to null to easily check if we'd like to keep it.
            loginFormUrl = null;
        }

        if (loginFormUrl == null) {
            // Relative path specified, need to construct
            String strLoginURISeg;
            // A path starting with "/" is used as given. Any other path is resolved against the
            // directory of the ping request, so a ping path of "/cs/idcplg" and an action of
            // "login" give "/cs/login".
            if (loginForm.getActionUrl().startsWith("/")) {
                strLoginURISeg = loginForm.getActionUrl();
            } else {
                if (getPingMethod() != null) {
                    try {
                        loginActionURI = new URI(getPingMethod().getURI().toString());
                    } catch (Exception ex) {
                        // Ignored
                    }
                } else {
                    try {
                        loginActionURI = new URI(getHttpProtocol().getClientConfig().getConnectionString());
                    } catch (Exception ex) {
                        // Ignored
                    }
                }
                String strPingPath = loginActionURI.getPath();
                int nPathSep = strPingPath.lastIndexOf('/');
                if (nPathSep != -1) {
                    // We'll just append a relative path to the ping path.
                    strPingPath = strPingPath.substring(0, nPathSep);
                }
                strLoginURISeg = strPingPath + '/' + loginForm.getActionUrl();
            }

            // Build the URL on the scheme, host and port of the authentication location
            try {
                URI authLocURI = new URI(getAuthLocation());
                // Only the scheme, user info, host and port of the stored Location are kept; its
                // path and query are replaced. A null auth location makes new URI throw
                // NullPointerException, which is wrapped as a ProtocolException.
                loginFormUrl = new URI(authLocURI.getScheme(), authLocURI.getUserInfo(), authLocURI.getHost(), authLocURI.getPort(), strLoginURISeg, null, null).toString();
            } catch (Exception ex) {
                throw new ProtocolException(ex);
            }
        }

        // The superclass path is used only when no URL could be built here.
        return StringTools.isEmpty(loginFormUrl) ? super.getLoginFormPath(loginForm) : loginFormUrl;
    }

    /**
     * Creates a login method with the site token pstore parameter set as a parameter.
     * @return The login method.
     * @throws ProtocolException if the method cannot be created.
     */
    @Override
    protected RIDCHttpPostMethod createLoginMethod() throws ProtocolException
    {
        RIDCHttpPostMethod loginMethod = super.createLoginMethod();
        // The token parameter is added only when isAuthSupported stored one.
        if (!StringTools.isEmpty(getSiteToken())) {
            loginMethod.addParameter(SITE_FORM_TOKEN, getSiteToken());
        }

        return loginMethod;
    }

    @Override
    protected void handleFormResponse(RIDCHttpMethod method, int statusCode) throws ProtocolException
    {
        super.handleFormResponse(method, statusCode);

        // Follow the redirect given in the Location header of the login response,
        // then ping the server to check for a session cookie.

        RIDCHttpMethod postAuthMethod = null;
        try {
            // This step requires a Location header on the login response. Without one it ends in a
            // ProtocolException.
            postAuthMethod = createRedirectMethod(method);
            postAuthMethod.execute();
            // The body is read to the end before the connection is released, so nothing is left
            // pending on it.
            readUnusedResponseBody(postAuthMethod);
        } catch (Exception ex) {
            throw new ProtocolException(ex);
        } finally {
            // The connection is released even when execute or the drain throws. The variable is
            // reset so the ping block starts from null.
            if (postAuthMethod != null) {
                postAuthMethod.releaseConnection();
                postAuthMethod = null;
            }
        }

        // Issue the Ping method to pick up the session cookie
        int nPingStatus;
        try {
            postAuthMethod = createPingMethod();
            nPingStatus = postAuthMethod.execute();
            readUnusedResponseBody(postAuthMethod);
        } catch (Exception ex) {
            throw new ProtocolException(ex);
        } finally {
            if (postAuthMethod != null) {
                postAuthMethod.releaseConnection();
                postAuthMethod = null;
            }
        }

        // The session cookie is checked only on a 200 ping. Any other status returns without
        // error.
        if (nPingStatus == 200)
        {
            // The user context's cookies are replaced by the client's current cookies, keyed by
            // name. A later cookie with the same name overwrites an earlier one.
            Map<String, RIDCCookie> cookieMap = new HashMap<String, RIDCCookie>();

            for (RIDCCookie c : getHttpClient().getCookies())
            {
                cookieMap.put(c.getName(), c);
            }
            getHttpProtocol().getServiceRequest().getUserContext().setCookies(cookieMap);

            // Got a 200 response - make sure we got the cookie
            String sessionCookie = getHttpProtocol().getServiceRequest().getUserContext().getSessionCookie();
            RIDCCookie idcSessionCookie = getHttpProtocol().getServiceRequest().getUserContext().getCookie(sessionCookie);

            //Check if session cookie exists, if not throw exception...
            if (idcSessionCookie == null)
            {
                // A 200 reply that did not bring the session cookie is reported as a failed form
                // login.
                throwFormValidateException(method);
            }
        }
    }

    /**
     * Creates the default ping method necessary to get cookie information.
     * @return The un-executed ping method.
     * @throws ProtocolException Upon any errors.
     */
    protected RIDCHttpMethod createPingMethod() throws ProtocolException
    {
        String strServicePath = getHttpProtocol().getClientConfig().getConnectionString();
        StringBuilder sbURI = new StringBuilder();
        sbURI.append(strServicePath);

        // The service query is appended to the connection string as is, for example
        // "<connection>?IdcService=PING_SERVER&IsJava=1".
        sbURI.append("?IdcService=PING_SERVER&IsJava=1");

        RIDCHttpGetMethod getMethod = getHttpClient().getGetMethod(sbURI.toString());
        IdcRequestConfig config = getHttpProtocol().getRequestConfig();
        RIDCHttpClientUtils.addRequestData(getHttpProtocol().getServiceRequest().getUserContext(), getHttpClient(), getMethod, config, false);

        return getMethod;
    }

    /**
     * Creates a method based on the redirect path found in the prior method response.
     * @param priorMethod The method with a redirect location.
     * @return The method to execute, or null if the prior response has no redirect location.
     * @throws ProtocolException if the method cannot be created.
     */
    protected RIDCHttpMethod createRedirectMethod(RIDCHttpMethod priorMethod) throws ProtocolException
    {
        RIDCHttpMethod redirectMethod = null;
        RIDCHttpHeader locationHeader = priorMethod.getResponseHeader("Location");

        if (locationHeader != null)
        {
            String strRedirectUrl = locationHeader.getValue();
            // A Location header without a value also yields a null method.
            if (strRedirectUrl != null)
            {
                RIDCHttpGetMethod postAuthPingMth = getHttpClient().getGetMethod(strRedirectUrl);
                IdcRequestConfig config = getHttpProtocol().getRequestConfig();
                RIDCHttpClientUtils.addRequestData(getHttpProtocol().getServiceRequest().getUserContext(), getHttpClient(), postAuthPingMth, config, false);
                redirectMethod = postAuthPingMth;
            }
        }

        return redirectMethod;
    }

    /**
     * Sets the site token/pstore token returned during initial authentication.
     * @param strSiteToken The site token.
     */
    protected void setSiteToken(String strSiteToken) {
        m_strSiteToken = strSiteToken;
    }

    /**
     * Returns the site token returned during initial authentication, if available.
     * @return The site token, or null.
     */
    protected String getSiteToken() {
        return m_strSiteToken;
    }

    /**
     * Sets the authentication location returned during initial authentication.
     * @param strAuthLocation The authentication location.
     */
    protected void setAuthLocation(String strAuthLocation) {
        m_strAuthLocation = strAuthLocation;
    }

    /**
     * Returns the authentication location returned during initial authentication.
     * @return The authentication location, or null.
     */
    protected String getAuthLocation() {
        return m_strAuthLocation;
    }

    /**
     * Reads the unused response body out of the specified method.
     * @throws IOException if reading the body fails.
     */
    protected void readUnusedResponseBody(RIDCHttpMethod method) throws IOException, ProtocolException {
        InputStream mthRspBd = method.getResponseBodyAsStream();
        if (mthRspBd != null) {

            byte[] aBuf = new byte[512];
            // Reads in 512-byte chunks until read reports end of stream with -1.
            while (mthRspBd.read(aBuf) > 0) {
                // Discard the remaining body
            }

            mthRspBd.close();
        }
    }
}
