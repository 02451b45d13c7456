package oracle.webcenter.sync.exception;

import java.io.IOException;

/**
 * The server could not be reached or the connection failed while talking to it.
 */
public class SyncIOException extends SyncException {
    private static final long serialVersionUID = 1L;

    public SyncIOException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Walks the cause chain, starting with t itself, to the first IOException; returns null when
     * none is found.
     */
    public static IOException getIOExceptionCause(Throwable t) {
        if (t instanceof IOException) {
            return (IOException) t;
        }

        if (t == null) return null;
        return getIOExceptionCause(t.getCause());
    }
}
