/*
 * Plain SyncException subtype with no state; its constructors accept nothing, a cause, or a
 * message with cause, forwarding each unchanged.
 */
package oracle.webcenter.sync.exception;

public class FileNotInWorkflowException extends SyncException {

	private static final long serialVersionUID = 1L;

	public FileNotInWorkflowException() {
		super();
	}

	public FileNotInWorkflowException(Throwable cause) {
		super(cause);
	}

	public FileNotInWorkflowException(String message, Throwable cause) {
		super(message, cause);
	}
}
