package oracle.webcenter.sync.exception;

/**
 * Exception type that indicates a rename attempted to change the file extension.
 */
public class CannotChangeExtensionWhenRenamingException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    /**
     * Extends InvalidRequestException, so generic invalid-request handlers catch rename extension
     * changes too.
     */
    public CannotChangeExtensionWhenRenamingException() {
        super();
    }

    public CannotChangeExtensionWhenRenamingException(String message, Throwable cause) {
        super(message, cause);
    }

}
