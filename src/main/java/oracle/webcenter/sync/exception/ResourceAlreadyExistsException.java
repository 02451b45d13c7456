/*
 * A SyncException subtype with no extra state, created through its (message, cause) constructor by
 * the factory.
 */
package oracle.webcenter.sync.exception;

public class ResourceAlreadyExistsException extends SyncException {
    private static final long serialVersionUID = 1L;

    public ResourceAlreadyExistsException() {
    }

    public ResourceAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
