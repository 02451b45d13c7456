/*
 * A SyncException that reports the HTTP status and headers by searching its cause chain for the
 * first HttpProtocolException.
 */
package oracle.webcenter.sync.exception;

import java.util.Map;

import oracle.stellent.ridc.protocol.http.HttpProtocolException;

public final class SyncProtocolException extends SyncException {
    private static final long serialVersionUID = 1L;

    public SyncProtocolException() {
    }

    public SyncProtocolException(Exception cause) {
        super(cause);
    }

    public SyncProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getHttpStatus() {
        return getHttpStatus(this.getCause());
    }
    
    public Map<String, String> getHeaders() {
        return getHttpHeaders(this.getCause());
    }

    /**
     * Walks getCause recursively and returns -1 when the chain ends without an
     * HttpProtocolException; e.g. SyncException, then IOException, then null gives -1.
     */
    public static int getHttpStatus(Throwable cause) {
        if (cause instanceof HttpProtocolException) {
            HttpProtocolException httpProtocolException = (HttpProtocolException)cause;
            return httpProtocolException.getStatus();
        }

        if (cause == null) return -1;
        return getHttpStatus(cause.getCause());
    }

    /**
     * Same walk as getHttpStatus; it returns the headers of the first HttpProtocolException found,
     * or null when there is none.
     */
    public static Map<String, String> getHttpHeaders(Throwable cause) {
        if (cause instanceof HttpProtocolException) {
            HttpProtocolException httpProtocolException = (HttpProtocolException)cause;
            return httpProtocolException.getHeaders();
        }

        if (cause == null) return null;
        return getHttpHeaders(cause.getCause());
    }
}
