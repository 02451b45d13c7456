/*
 * A ResourceNotFoundException subtype; catching the parent also catches it, and getResourceId
 * still reads the first error key parameter of its cause.
 */
package oracle.webcenter.sync.exception;

public class RestoreParentInTrashException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    public RestoreParentInTrashException() {
    }

    public RestoreParentInTrashException(Throwable cause) {
        super(cause);
    }

    public RestoreParentInTrashException(String message, Throwable cause) {
        super(message, cause);
    }
}
