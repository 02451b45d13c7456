package oracle.stellent.ridc.protocol.jaxws.stack.wls;

import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConnection;
import oracle.stellent.ridc.protocol.jaxws.JaxWSProtocol;
import oracle.stellent.ridc.protocol.jaxws.stack.jrf.JaxWSjrfServiceStack;

/**
 * The application server's own stack. On the standard JAX-WS client API its calls and cookie
 * handling are those of the JRF stack; it is logged under its own name.
 */
public class JaxWSwlsServiceStack extends JaxWSjrfServiceStack {

    public JaxWSwlsServiceStack(ServiceRequest<JaxWSClientConnection> serviceRequest, DataFactory dataFactory,
            JaxWSClientConfig clientConfig, JaxWSProtocol protocol) throws ProtocolException {
        super(serviceRequest, dataFactory, clientConfig, protocol);
    }

    @Override
    public String getLoginStackNameForLog() {
        return "WLS-LOGIN";
    }

    @Override
    public String getRequestStackNameForLog() {
        return "WLS";
    }
}
