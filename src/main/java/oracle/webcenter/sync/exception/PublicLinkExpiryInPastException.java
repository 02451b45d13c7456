/*
 * An InvalidRequestException subtype with no extra state, built by SyncExceptionFactory through
 * its (message, cause) constructor.
 */
package oracle.webcenter.sync.exception;

public class PublicLinkExpiryInPastException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public PublicLinkExpiryInPastException() {
    }

    public PublicLinkExpiryInPastException(String message, Throwable cause) {
        super(message, cause);
    }
}
