/*
 * JAX-WS Service wrapper for the login interface: it is built from a WSDL location and service
 * name, and hands out IdcWebLogin proxies for a given port name and features.
 */
package oracle.stellent.ridc.protocol.jaxws.obj;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceFeature;

public class IdcWebLoginService
    extends Service
{

    public IdcWebLoginService(URL url, QName qname) {
        super(url, qname);
    }

    /**
     * 
     * @return
     *     returns IdcWebLogin
     */
    @WebEndpoint(name = "IdcWebLoginPort")
    public IdcWebLogin getIdcWebLoginPort(QName portQName, WebServiceFeature... features) {
        return super.getPort(portQName, IdcWebLogin.class, features);
    }

}
