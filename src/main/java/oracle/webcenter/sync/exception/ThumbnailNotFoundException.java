/*
 * A ResourceNotFoundException subtype with no extra state, created through its (message, cause)
 * constructor.
 */
package oracle.webcenter.sync.exception;

public class ThumbnailNotFoundException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    public ThumbnailNotFoundException() {
    }

    public ThumbnailNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
