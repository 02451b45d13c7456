/*
 * A SyncException subtype with no state of its own; the cause-only constructor leaves getMessage
 * null, while the (message, cause) constructor keeps the given message.
 */
package oracle.webcenter.sync.exception;

public class NotificationServerPostMsgException extends SyncException {
    private static final long serialVersionUID = 1L;

    public NotificationServerPostMsgException() {
    }

    public NotificationServerPostMsgException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotificationServerPostMsgException(Exception cause) {
        super(cause);
    }
}
