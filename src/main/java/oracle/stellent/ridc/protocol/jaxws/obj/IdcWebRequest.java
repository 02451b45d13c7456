/*
 * JAX-WS endpoint interface with one operation that sends a string plus binary data, wrapped as
 * ContentServerRequest with elements arg0 and arg1, and returns the binary reply as a DataHandler.
 */
package oracle.stellent.ridc.protocol.jaxws.obj;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;

@WebService(targetNamespace = "http://idcnativews.webservices.idcservlet/")
public interface IdcWebRequest {


	/**
	 * 
	 * @param arg1
	 * @param arg0
	 * @return
	 *     returns javax.activation.DataHandler
	 */
	@WebMethod
	@RequestWrapper(localName = "contentServerRequest", targetNamespace = "http://idcnativews.webservices.idcservlet/", className = "oracle.stellent.ridc.protocol.jaxws.obj.ContentServerRequest")
	public DataHandler contentServerRequest(
			@WebParam(name = "arg0")
			String arg0,
			@WebParam(name = "arg1")
			DataHandler arg1);

}
