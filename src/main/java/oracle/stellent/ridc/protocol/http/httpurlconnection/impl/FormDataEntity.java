package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

/**
 * An HTML form body, name=value pairs URL-encoded as UTF-8 and joined by '&', sent with its exact
 * length.
 */
final class FormDataEntity implements RequestEntity {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    private byte[] data;

    FormDataEntity() {
    }

    FormDataEntity param(String name, String value) {
        params.add(new NameValuePair(name, value));
        return this;
    }

    /**
     * Without a Content-Type header from the caller, the configured content type is used, by
     * default application/x-www-form-urlencoded; charset=utf-8.
     */
    @Override
    public void prepareOutBoundRequest(HttpURLConnection uc, IdcHttpClientConfig config) throws IOException {
        if (uc.getRequestProperty("Content-Type") == null) {
            uc.setRequestProperty("Content-Type", config.getContentType());
        }
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(HttpURLConnectionMethod.urlEncode(param.getName())).append('=')
                    .append(HttpURLConnectionMethod.urlEncode(param.getValue()));
        }
        // URL-encoded text is plain ASCII.
        data = form.toString().getBytes(ASCII);
        uc.setFixedLengthStreamingMode(data.length);
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(data);
    }

    /**
     * Values of fields whose name ends in "password" are masked.
     */
    @Override
    public void log(StringBuilder msg, Formatter formatter) {
        msg.append("Request form data: \n");
        for (NameValuePair param : params) {
            boolean secret = param.getName() != null && param.getName().trim().toLowerCase().endsWith("password");
            formatter.format("  %s: %s\n", param.getName(), secret ? "########" : param.getValue());
        }
    }
}
