/*
 * A ResourceNotFoundException subtype, so a handler that catches the parent also catches this one
 * and can read getResourceId from its ServiceException cause.
 */
package oracle.webcenter.sync.exception;

public class PreviewGenerationFailedException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    public PreviewGenerationFailedException() {
    }

    public PreviewGenerationFailedException(Throwable cause) {
        super(cause);
    }

    public PreviewGenerationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
