/*
 * A SyncException subtype without state of its own; it is built from a message and a cause, or
 * from a cause alone, which leaves getMessage null.
 */
package oracle.webcenter.sync.exception;

public class UserAlreadyHasPermissionException extends SyncException {
    private static final long serialVersionUID = 1L;

    public UserAlreadyHasPermissionException() {
    }

    public UserAlreadyHasPermissionException(Exception cause) {
        super(cause);
    }

    public UserAlreadyHasPermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
