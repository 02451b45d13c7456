package oracle.wcc.ridc.adfca.http.internal;

/**
 * The HTTP statuses the proxy service answers with when a request fails.
 */
public enum HttpStatus {
    NOT_MODIFIED(304),
    BAD_REQUEST(400),
    FORBIDDEN(403),
    NOT_FOUND(404),
    NOT_ACCEPTABLE(406),
    PRECONDITION_FAILED(412),
    INTERNAL_SERVER_ERRROR(500);

    private final int m_code;

    HttpStatus(int code) {
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }
}
