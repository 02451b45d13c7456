/*
 * A ConfigurationException subtype with no extra state, created through its (message, cause)
 * constructor by the factory.
 */
package oracle.webcenter.sync.exception;

public class ServerNotExpectedTypeException extends ConfigurationException {
    private static final long serialVersionUID = 1L;

    public ServerNotExpectedTypeException() {
    }

    public ServerNotExpectedTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
