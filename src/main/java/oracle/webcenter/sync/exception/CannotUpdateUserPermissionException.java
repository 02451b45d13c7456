/*
 * Adds no fields or logic; its three constructors only forward to SyncException, and the
 * one-argument form accepts an Exception rather than any Throwable.
 */
package oracle.webcenter.sync.exception;

public class CannotUpdateUserPermissionException extends SyncException {
    private static final long serialVersionUID = 1L;

    public CannotUpdateUserPermissionException() {
        super();
    }

    public CannotUpdateUserPermissionException(Exception cause) {
        super(cause);
    }

    public CannotUpdateUserPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

}
