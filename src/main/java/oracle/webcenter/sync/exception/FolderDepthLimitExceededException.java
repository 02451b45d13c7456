/*
 * Adds nothing to SyncException beyond its type; it offers only a no-argument and a
 * message-with-cause constructor.
 */
package oracle.webcenter.sync.exception;

public class FolderDepthLimitExceededException extends SyncException {
    private static final long serialVersionUID = 1L;

    public FolderDepthLimitExceededException() {
        super();
    }

    public FolderDepthLimitExceededException(String message, Throwable cause) {
        super(message, cause);
    }

}
