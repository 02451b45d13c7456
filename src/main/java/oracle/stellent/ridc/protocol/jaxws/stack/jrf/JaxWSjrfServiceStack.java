package oracle.stellent.ridc.protocol.jaxws.stack.jrf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClient;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConnection;
import oracle.stellent.ridc.protocol.jaxws.JaxWSProtocol;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLogin;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequest;
import oracle.stellent.ridc.protocol.jaxws.stack.JaxWSServiceStack;

/**
 * Service stack on the standard JAX-WS client API. The server session travels as cookies: the
 * login response's Set-Cookie headers are saved in the user context, and each later call sends
 * them back in a Cookie header. The client security policy named in the configuration is only
 * logged: attaching it needs the application server's policy manager.
 */
public class JaxWSjrfServiceStack extends JaxWSServiceStack {

    public JaxWSjrfServiceStack(ServiceRequest<JaxWSClientConnection> serviceRequest, DataFactory dataFactory,
            JaxWSClientConfig clientConfig, JaxWSProtocol protocol) throws ProtocolException {
        super(serviceRequest, dataFactory, clientConfig, protocol);
    }

    /**
     * Puts the context's cookies into the call's HTTP headers as one "Cookie: a=1; b=2" header.
     * Other headers already in the request context are kept.
     */
    @Override
    public void getCookiesFromUserContext(IdcContext userContext, Map<String, Object> requestContext) throws ProtocolException {
        StringBuilder cookieHeader = new StringBuilder();
        for (RIDCCookie cookie : userContext.getCookies().values()) {
            if (cookieHeader.length() > 0) {
                cookieHeader.append("; ");
            }
            cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            @SuppressWarnings("unchecked")
            Map<String, List<String>> old = (Map<String, List<String>>) requestContext.get(MessageContext.HTTP_REQUEST_HEADERS);
            Map<String, List<String>> headers = old != null ? new HashMap<String, List<String>>(old) : new HashMap<String, List<String>>();
            List<String> value = new ArrayList<String>();
            value.add(cookieHeader.toString());
            headers.put("Cookie", value);
            requestContext.put(MessageContext.HTTP_REQUEST_HEADERS, headers);
        }
    }

    /**
     * Adds the cookies of the login response to the user context, replacing same-named ones.
     * Succeeds when the context then holds its session cookie.
     */
    @Override
    public boolean saveCookiesToUserContext(IdcWebLogin idcWebLoginProxy) {
        IdcContext userContext = getServiceRequest().getUserContext();
        @SuppressWarnings("unchecked")
        Map<String, List<String>> headers = (Map<String, List<String>>) ((BindingProvider) idcWebLoginProxy).getResponseContext()
                .get(MessageContext.HTTP_RESPONSE_HEADERS);
        Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>(userContext.getCookies());
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (SET_COOKIE_HEADER.equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String value : header.getValue()) {
                        RIDCCookie cookie = new RIDCCookie(value);
                        if (cookie.getName() != null) {
                            cookies.put(cookie.getName(), cookie);
                        }
                    }
                }
            }
        }
        userContext.setCookies(cookies);
        if (userContext.getCookie(userContext.getSessionCookie()) == null) {
            logCookieWarning();
            return false;
        }
        return true;
    }

    @Override
    public IdcWebLogin getLoginPort() throws ProtocolException {
        try {
            return getClient().getLoginService().getIdcWebLoginPort(
                    new QName(JaxWSClient.NAMESPACE, JaxWSClientConfig.LOGIN_PORT_NAME));
        } catch (WebServiceException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public IdcWebRequest getRequestPort() throws ProtocolException {
        try {
            return getClient().getRequestService().getIdcWebRequestPort(
                    new QName(JaxWSClient.NAMESPACE, JaxWSClientConfig.REQUEST_PORT_NAME));
        } catch (WebServiceException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public String getLoginStackNameForLog() {
        return "JRF-LOGIN";
    }

    @Override
    public String getRequestStackNameForLog() {
        return "JRF";
    }

    protected JaxWSClient getClient() {
        return (JaxWSClient) getProtocol().getClient();
    }
}
