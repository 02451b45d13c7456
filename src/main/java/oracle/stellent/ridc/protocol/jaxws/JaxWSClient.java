/*
 * Ties the generic client to the web service transport: pooled connections only hold a response,
 * each request gets its own JaxWSProtocol, and the stacks fetch the login and request service
 * objects from this client. Both service objects are built lazily from their port's WSDL URL under
 * the client's lock, and are reused across requests unless the config skips stack optimizations.
 */
package oracle.stellent.ridc.protocol.jaxws;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLoginService;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequestService;

/**
 * RIDC client over the server's native web services. Requests and responses keep the idc wire
 * format (HdaProtocol); they travel as the attachment of an IdcWebRequest call, after an
 * IdcWebLogin call has given the user context a session cookie.
 */
public class JaxWSClient extends IdcClient<JaxWSClientConfig, JaxWSProtocol, JaxWSClientConnection> {

    /**
     * Namespace of both the service and the port QNames, here and in the service stacks.
     */
    public static final String NAMESPACE = "http://idcnativews.webservices.idcservlet/";

    /** Built from the WSDL once and shared by all requests, unless stack optimizations are skipped. */
    private IdcWebRequestService m_requestService;
    /**
     * Kept under the same rule and lock as the request service.
     */
    private IdcWebLoginService m_loginService;

    public JaxWSClient(IdcClientManager clientManager, JaxWSClientConfig config) {
        super(clientManager, config);
    }

    @Override
    protected ConnectionManager<JaxWSClientConnection, JaxWSClientConfig> createConnectionManager() {
        // No socket is pooled: creation ignores the config, initializing has nothing to set up,
        // and cleanup only drops the held response.
        return new ConnectionManager<JaxWSClientConnection, JaxWSClientConfig>() {
            public JaxWSClientConnection createConnection(JaxWSClientConfig clientConfig) {
                return new JaxWSClientConnection();
            }

            public void initializeConnection(JaxWSClientConnection connection) {
            }

            public void cleanupConnection(JaxWSClientConnection connection) {
                connection.close();
            }
        };
    }

    @Override
    protected JaxWSProtocol createProtocol(ServiceRequest<JaxWSClientConnection> request) throws ProtocolException {
        // Passes this client so the stack can reach the shared service objects.
        return new JaxWSProtocol(this, request, getDataFactory(), getConfig());
    }

    public synchronized IdcWebRequestService getRequestService() throws ProtocolException {
        // Synchronized so concurrent first requests build a single instance; with optimizations
        // skipped, each call reads the WSDL again.
        if (m_requestService == null || getConfig().isStackOptimizationsSkipped()) {
            m_requestService = new IdcWebRequestService(getWsdlUrl(JaxWSClientConfig.REQUEST_PORT_NAME),
                    new QName(NAMESPACE, "IdcWebRequestService"));
        }
        return m_requestService;
    }

    public synchronized IdcWebLoginService getLoginService() throws ProtocolException {
        if (m_loginService == null || getConfig().isStackOptimizationsSkipped()) {
            m_loginService = new IdcWebLoginService(getWsdlUrl(JaxWSClientConfig.LOGIN_PORT_NAME),
                    new QName(NAMESPACE, "IdcWebLoginService"));
        }
        return m_loginService;
    }

    private URL getWsdlUrl(String portName) throws ProtocolException {
        try {
            // A malformed connection string shows up here, on first use, as a ProtocolException.
            return new URL(getConfig().getWsdlUrl(portName));
        } catch (MalformedURLException e) {
            throw new ProtocolException(e);
        }
    }
}
