/*
 * An InvalidRequestException subtype with no extra state, created through its (message, cause)
 * constructor.
 */
package oracle.webcenter.sync.exception;

public class ScanFailedException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public ScanFailedException() {
    }

    public ScanFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
