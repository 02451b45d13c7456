package oracle.webcenter.sync.exception;

/**
 * Exception type that indicates upload of an item could not be processed because
 * the item contains a virus.
 */
public class InfectedFileException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    /**
     * An InvalidRequestException, so generic invalid-request handling also covers infected
     * uploads.
     */
    public InfectedFileException() {
        super();
    }

    public InfectedFileException(String message, Throwable cause) {
        super(message, cause);
    }

}
