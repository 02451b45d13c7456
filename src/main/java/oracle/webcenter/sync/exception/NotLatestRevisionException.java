/*
 * A SyncException subtype with no extra data; besides the factory's (message, cause) constructor,
 * it can wrap a cause alone, which leaves getMessage returning null.
 */
package oracle.webcenter.sync.exception;

public class NotLatestRevisionException extends SyncException {
    private static final long serialVersionUID = 1L;

    public NotLatestRevisionException() {
    }

    public NotLatestRevisionException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotLatestRevisionException(Exception cause) {
        super(cause);
    }
}
