package oracle.webcenter.sync.exception;

/**
 * Exception type that indicates preview in the specified format is not available.
 */
public class FormatNotPreviewedException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    /**
     * A ResourceNotFoundException, so callers handling missing resources also catch a preview
     * format that is not available.
     */
    public FormatNotPreviewedException() {
        super();
    }

    public FormatNotPreviewedException(Throwable cause) {
        super(cause);
    }

    public FormatNotPreviewedException(String message, Throwable cause) {
        super(message, cause);
    }
}
