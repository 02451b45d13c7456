/*
 * A SyncException subtype with no extra state, created through its (message, cause) constructor by
 * the factory.
 */
package oracle.webcenter.sync.exception;

public class UnableToCopyIntoSelfException extends SyncException {
    private static final long serialVersionUID = 1L;

    public UnableToCopyIntoSelfException() {
    }

    public UnableToCopyIntoSelfException(String message, Throwable cause) {
        super(message, cause);
    }
}
