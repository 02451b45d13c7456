/*
 * An InvalidRequestException subtype with no extra state, created through its (message, cause)
 * constructor by the factory.
 */
package oracle.webcenter.sync.exception;

public class SourceInDestinationException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public SourceInDestinationException() {
    }

    public SourceInDestinationException(String message, Throwable cause) {
        super(message, cause);
    }
}
