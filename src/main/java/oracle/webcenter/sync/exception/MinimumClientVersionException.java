/*
 * A ConfigurationException subtype with no extra data, created by SyncExceptionFactory through its
 * (message, cause) constructor.
 */
package oracle.webcenter.sync.exception;

public class MinimumClientVersionException extends ConfigurationException {
    private static final long serialVersionUID = 1L;

    public MinimumClientVersionException() {
    }

    public MinimumClientVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
