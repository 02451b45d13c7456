/*
 * Plain SyncException subtype with no state; both constructors hand message and cause straight to
 * SyncException.
 */
package oracle.webcenter.sync.exception;

public class ConfigurationException extends SyncException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException() {
        super();
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

}
