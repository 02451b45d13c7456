/*
 * JAX-WS Service wrapper for the request interface: it is built from a WSDL location and service
 * name, and hands out IdcWebRequest proxies for a given port name and features.
 */
package oracle.stellent.ridc.protocol.jaxws.obj;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceFeature;

public class IdcWebRequestService
    extends Service
{

    public IdcWebRequestService(URL url,QName qname) {
        super(url, qname);
    }

    /**
     * 
     * @return
     *     returns IdcWebRequest
     */
    @WebEndpoint(name = "IdcWebRequestPort")
    public IdcWebRequest getIdcWebRequestPort(QName portQName, WebServiceFeature... features) {
        return super.getPort(portQName, IdcWebRequest.class, features);
    }

}
