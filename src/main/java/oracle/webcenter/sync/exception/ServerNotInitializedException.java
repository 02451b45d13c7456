/*
 * A ResourceNotFoundException subtype with no extra state, created through its (message, cause)
 * constructor.
 */
package oracle.webcenter.sync.exception;

public class ServerNotInitializedException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    public ServerNotInitializedException() {
    }

    public ServerNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
