/*
 * An AccessDeniedException subtype with no extra state, created by SyncExceptionFactory through
 * its (message, cause) constructor.
 */
package oracle.webcenter.sync.exception;

public class UploadInvalidConfigurationException extends AccessDeniedException {
    private static final long serialVersionUID = 1L;

    public UploadInvalidConfigurationException() {
    }

    public UploadInvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
