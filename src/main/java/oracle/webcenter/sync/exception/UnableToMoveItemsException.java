/*
 * A SyncException whose Reason is worked out on each call from its ServiceException cause through
 * IdcExceptionMapper.ErrorDetails.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class UnableToMoveItemsException extends SyncException {
    private static final long serialVersionUID = 1L;

    public enum Reason {
        UNABLE_TO_MOVE_ITEM_INTO_ITSELF,
        UNPRIVILEGED_SYSTEM_ERROR,
        UNKNOWN,
    }

    public UnableToMoveItemsException() {
    }

    public UnableToMoveItemsException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The into-itself check runs first, so a cause that matches both checks reports
     * UNABLE_TO_MOVE_ITEM_INTO_ITSELF. No cause, or no match, gives UNKNOWN.
     */
    public Reason getReason() {
        ServiceException cause = (ServiceException)getCause();
        if (cause != null) {
            IdcExceptionMapper.ErrorDetails details = new IdcExceptionMapper.ErrorDetails(cause);
            if (details.isUnableToMoveItemIntoItself()) return Reason.UNABLE_TO_MOVE_ITEM_INTO_ITSELF;
            if (details.isUnprivilegedSystemError()) return Reason.UNPRIVILEGED_SYSTEM_ERROR;
        }

        return Reason.UNKNOWN;
    }
}
