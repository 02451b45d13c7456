package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

/**
 * Invalid request: current user does not have permission to perform the requested
 * operation on the specified resource.
 */
public class AccessDeniedException extends SyncException {
    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The cause must be a ServiceException or null. No cause, or details that are not a
     * change-of-owner error, give ACCESS_DENIED.
     */
    public Reason getReason() {
        ServiceException cause = (ServiceException) getCause();
        if (cause != null && new IdcExceptionMapper.ErrorDetails(cause).isChangeOfOwnerNotAllowed()) {
            return Reason.CHANGE_OF_OWNER;
        }
        return Reason.ACCESS_DENIED;
    }

    public enum Reason {

        ACCESS_DENIED,
        CHANGE_OF_OWNER,
    }
}
