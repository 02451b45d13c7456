/*
 * SyncException subtype carrying no extra data; both constructors just forward message and cause
 * to the parent.
 */
package oracle.webcenter.sync.exception;

public class FileUnscannedException extends SyncException {
    private static final long serialVersionUID = 1L;

    public FileUnscannedException() {
        super();
    }

    public FileUnscannedException(String message, Throwable cause) {
        super(message, cause);
    }

}
