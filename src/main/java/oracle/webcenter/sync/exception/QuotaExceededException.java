/*
 * A SyncException subtype without extra state; it can be built from a message and a cause, or from
 * a cause alone with a null message.
 */
package oracle.webcenter.sync.exception;

public class QuotaExceededException extends SyncException {
    private static final long serialVersionUID = 1L;

    public QuotaExceededException() {
    }

    public QuotaExceededException(String message, Throwable cause) {
        super(message, cause);
    }

    public QuotaExceededException(Exception cause) {
        super(cause);
    }
}
