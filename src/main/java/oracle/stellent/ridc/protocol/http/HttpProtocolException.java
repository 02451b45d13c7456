/*
 * Carries the details of a failed HTTP exchange alongside the localized message: the status code,
 * the response headers, and optionally the response body and the request URI.
 */
package oracle.stellent.ridc.protocol.http;

import java.util.Map;

import oracle.stellent.ridc.i18n.locale.LocaleMessage;
import oracle.stellent.ridc.protocol.ProtocolException;

public class HttpProtocolException extends ProtocolException {

    private int m_status;
    private Map<String, String> m_headers;
    private String m_body;
    private String m_uri;

    public HttpProtocolException(LocaleMessage message, int status,
                                 Map<String, String> headers) {
        this(message, status, headers, null);
    }

    public HttpProtocolException(LocaleMessage message, int status,
                                 Map<String, String> headers, String body) {
        this(message, status, headers, body, null);
    }

    /**
     * Both shorter constructors delegate here, passing null for the body and URI they omit; the
     * headers map is stored as given, so later changes made by the caller show through getHeaders.
     */
    public HttpProtocolException(LocaleMessage message, int status,
                                 Map<String, String> headers, String body, String uri) {
        super(message);
        this.m_status = status;
        this.m_headers = headers;
        this.m_body = body;
        this.m_uri = uri;
    }

    public int getStatus() {
        return m_status;
    }

    public Map<String, String> getHeaders() {
        return m_headers;
    }

    public String getBody() {
        return m_body;
    }

    public String getUri() {
        return m_uri;
    }
}
