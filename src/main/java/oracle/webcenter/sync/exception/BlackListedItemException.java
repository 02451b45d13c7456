/*
 * Carries no state of its own; each constructor passes its arguments up to
 * InvalidRequestException, so handlers catching that type also catch this.
 */
package oracle.webcenter.sync.exception;

/**
 * Exception type that indicates the requested item is black-listed.
 */
public class BlackListedItemException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public BlackListedItemException() {
        super();
    }

    public BlackListedItemException(String message, Throwable cause) {
        super(message, cause);
    }

    public BlackListedItemException(Throwable cause) {
        super(cause);
    }
}
