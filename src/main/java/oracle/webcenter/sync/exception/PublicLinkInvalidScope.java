/*
 * An InvalidRequestException subtype with no extra state, created through the (message, cause)
 * constructor that the factory calls.
 */
package oracle.webcenter.sync.exception;

public class PublicLinkInvalidScope extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public PublicLinkInvalidScope() {
    }

    public PublicLinkInvalidScope(String message, Throwable cause) {
        super(message, cause);
    }
}
