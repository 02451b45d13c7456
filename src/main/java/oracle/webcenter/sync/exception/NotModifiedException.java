/*
 * A plain SyncException subtype that takes all its behaviour from its parent and from the
 * factory's (message, cause) constructor.
 */
package oracle.webcenter.sync.exception;

public class NotModifiedException extends SyncException {
    private static final long serialVersionUID = 1L;

    public NotModifiedException() {
    }

    public NotModifiedException(String message, Throwable cause) {
        super(message, cause);
    }
}
