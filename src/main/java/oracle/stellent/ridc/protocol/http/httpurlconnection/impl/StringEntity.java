/*
 * Holds a string body encoded to bytes once in the constructor, so an unknown encoding fails there
 * with UnsupportedEncodingException. The byte count sets fixed-length streaming, and writeTo sends
 * those same bytes; log prints the original text.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Formatter;

import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

public final class StringEntity implements RequestEntity {
    private final String content;
    private final byte[] data;

    StringEntity(final String content, final String encoding) throws UnsupportedEncodingException {
        this.content = content;
        data = content.getBytes(encoding);
    }

    @Override
    public void prepareOutBoundRequest(HttpURLConnection uc, IdcHttpClientConfig config) throws IOException {

        // The length is counted in bytes, not characters: "é" is one character but two bytes in
        // UTF-8.
        uc.setFixedLengthStreamingMode(data.length);
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        // The stream is neither flushed nor closed here.
        outputStream.write(data);
    }

    @Override
    public void log(StringBuilder msg, Formatter formatter) {
        msg.append("Request data: \n");
        msg.append(content).append('\n');
    }
}
