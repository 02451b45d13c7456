/*
 * A ResourceNotFoundException subtype; catching the parent also catches it, and getResourceId
 * still reads the first error key parameter of its cause.
 */
package oracle.webcenter.sync.exception;

public class ResourceIsInTrashException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    public ResourceIsInTrashException() {
    }

    public ResourceIsInTrashException(Throwable cause) {
        super(cause);
    }

    public ResourceIsInTrashException(String message, Throwable cause) {
        super(message, cause);
    }
}
