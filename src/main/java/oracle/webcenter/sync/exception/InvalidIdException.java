package oracle.webcenter.sync.exception;

/**
 * <p>
 *     Indicates an attempt to work with item that has an invalid item id.
 * </p>
 */
public class InvalidIdException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    /**
     * An InvalidRequestException, so handlers for that type also catch invalid ids.
     */
    public InvalidIdException() {
        super();
    }

    public InvalidIdException(String message, Throwable cause) {
        super(message, cause);
    }

}
