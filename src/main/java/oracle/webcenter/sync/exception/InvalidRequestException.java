/*
 * Parent of several exceptions here, such as the name, size, black-listed and infected-file ones;
 * it holds no state and only forwards constructors.
 */
package oracle.webcenter.sync.exception;

public class InvalidRequestException extends SyncException {
    private static final long serialVersionUID = 1L;

    public InvalidRequestException() {
        super();
    }

    public InvalidRequestException(Throwable cause) {
        super(cause);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
