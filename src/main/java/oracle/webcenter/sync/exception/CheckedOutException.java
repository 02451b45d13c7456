/*
 * Subclass of AccessDeniedException, so getReason still classifies its cause; constructors only
 * forward to the parent.
 */
package oracle.webcenter.sync.exception;

public class CheckedOutException extends AccessDeniedException {
    private static final long serialVersionUID = 1L;

    public CheckedOutException() {
        super();
    }

    public CheckedOutException(String message, Throwable cause) {
        super(message, cause);
    }

}
