/*
 * JAX-WS endpoint interface with two no-argument operations for logging in to and out of the
 * server.
 */
package oracle.stellent.ridc.protocol.jaxws.obj;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(targetNamespace = "http://idcnativews.webservices.idcservlet/")
public interface IdcWebLogin {

    @WebMethod
    public void contentServerLogout();

    @WebMethod
    public void contentServerLogin();

}
