/*
 * A SyncException subtype with no state of its own; its (message, cause) constructor is the one
 * SyncExceptionFactory calls by reflection to create it.
 */
package oracle.webcenter.sync.exception;

public class MemberNotFoundException extends SyncException {
    private static final long serialVersionUID = 1L;

    public MemberNotFoundException() {
        super();
    }

    public MemberNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
