// Stand-in for the vendor's SOAP 1.1 message class; never put in a request context outside the vendor's runtime.
package oracle.j2ee.ws.saaj.soap.soap11;

import javax.xml.soap.MimeHeaders;

public class Message11 {
    public MimeHeaders getMimeHeaders() {
        return new MimeHeaders();
    }
}
