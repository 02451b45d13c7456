/*
 * An InvalidRequestException subtype with no extra state, created through its (message, cause)
 * constructor.
 */
package oracle.webcenter.sync.exception;

public class SitesException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public SitesException() {
    }

    public SitesException(String message, Throwable cause) {
        super(message, cause);
    }
}
