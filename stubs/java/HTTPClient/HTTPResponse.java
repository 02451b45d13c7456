// Stand-in for the vendor's HTTPClient library (a fork no registry serves): the response of one request, read lazily from the JDK connection.
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;

public class HTTPResponse {
    private final HTTPConnection.Exchange exchange;
    private boolean bodyPending;

    HTTPResponse(HTTPConnection.Exchange exchange, boolean bodyPending) {
        this.exchange = exchange;
        this.bodyPending = bodyPending;
    }

    void bodySent() {
        bodyPending = false;
    }

    private HTTPConnection.Exchange done() throws IOException, ModuleException {
        if (bodyPending) {
            throw new ModuleException("Request body stream not closed");
        }
        exchange.complete();
        return exchange;
    }

    public int getStatusCode() throws IOException, ModuleException {
        return done().status;
    }

    public String getReasonLine() throws IOException, ModuleException {
        return done().reason;
    }

    public String getHeader(String name) throws IOException, ModuleException {
        return done().response.getHeader(name);
    }

    public Enumeration<String> listHeaders() throws IOException, ModuleException {
        return Collections.enumeration(done().response.listHeaderNames());
    }

    public URI getEffectiveURI() throws IOException, ModuleException {
        return new URI(done().connection.getURL());
    }

    /** The body; for an error status the error body, and an empty stream when there is none. */
    public InputStream getInputStream() throws IOException, ModuleException {
        HTTPConnection.Exchange ex = done();
        InputStream in = ex.status >= 400 ? ex.connection.getErrorStream() : ex.connection.getInputStream();
        return in != null ? in : new ByteArrayInputStream(new byte[0]);
    }
}
