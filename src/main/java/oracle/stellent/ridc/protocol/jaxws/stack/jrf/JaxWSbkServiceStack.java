/*
 * Adds no behavior of its own: login, the request ports and cookie handling come from the JRF
 * stack, and only the names the two calls are logged under differ.
 */
package oracle.stellent.ridc.protocol.jaxws.stack.jrf;

import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConnection;
import oracle.stellent.ridc.protocol.jaxws.JaxWSProtocol;

/**
 * The "bk" stack: the JRF stack's calls and cookie handling, logged under its own name.
 */
public class JaxWSbkServiceStack extends JaxWSjrfServiceStack {

    public JaxWSbkServiceStack(ServiceRequest<JaxWSClientConnection> serviceRequest, DataFactory dataFactory,
            JaxWSClientConfig clientConfig, JaxWSProtocol protocol) throws ProtocolException {
        super(serviceRequest, dataFactory, clientConfig, protocol);
    }

    /**
     * Login calls are logged as BK-LOGIN and requests as BK, so log lines show which configured
     * stack ran.
     */
    @Override
    public String getLoginStackNameForLog() {
        return "BK-LOGIN";
    }

    @Override
    public String getRequestStackNameForLog() {
        return "BK";
    }
}
