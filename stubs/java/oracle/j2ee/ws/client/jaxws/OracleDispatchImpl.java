// Stand-in for the vendor's JAX-WS client dispatch object; never put in a request context outside the vendor's runtime.
package oracle.j2ee.ws.client.jaxws;

import oracle.wsm.policy.model.IPolicySet;

public class OracleDispatchImpl {
    public IPolicySet getPolicySet() {
        return null;
    }
}
