// Stand-in for the vendor's HTTPClient library (a fork no registry serves): a request body written after Post has returned.
package HTTPClient;

import java.io.IOException;
import java.io.OutputStream;

public class HttpOutputStream extends OutputStream {
    private final int length;
    private OutputStream target;
    private HTTPResponse response;

    /** A body of unknown length, sent chunked. */
    public HttpOutputStream() {
        this(-1);
    }

    public HttpOutputStream(int length) {
        this.length = length;
    }

    int getLength() {
        return length;
    }

    void bind(OutputStream out, HTTPResponse resp) {
        target = out;
        response = resp;
    }

    private OutputStream target() throws IOException {
        if (target == null) {
            throw new IOException("Stream not yet passed to HTTPConnection.Post");
        }
        return target;
    }

    @Override
    public void write(int b) throws IOException {
        target().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        target().write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        target().flush();
    }

    /** Ends the body; the response can be read from then on. */
    @Override
    public void close() throws IOException {
        target().close();
        response.bodySent();
    }
}
