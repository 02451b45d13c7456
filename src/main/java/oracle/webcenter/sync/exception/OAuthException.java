/*
 * An InvalidRequestException that carries a Reason, fixed when the exception is built. The
 * (message, cause) constructor works out the Reason by wrapping a ServiceException cause in
 * IdcExceptionMapper.ErrorDetails and testing its OAuth checks in turn. Any other cause, including
 * none, gives UNKNOWN. The Reason constructor sets the value directly instead.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class OAuthException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public enum Reason {
        UNKNOWN,
        MISSING_AUTHID,
        REVOKED_AUTHID,
        INVALID_DEVICEID,
        MISSING_DEVICEID,
        MISSING_USER,
        INACTIVE_USER,
        NOT_DEVICE_OWNER,
        CANNOT_GET_CLIENTID,
        CANNOT_FIND_TOKEN_URL,
        INTERNAL_ERROR,
    }

    private Reason reason;

    /**
     * No cause is set when this runs, so the reason here is always UNKNOWN.
     */
    public OAuthException() {
        this.reason = getReason(getCause());
    }

    public OAuthException(Reason reason) {
        this.reason = reason;
    }

    public OAuthException(String message, Throwable cause) {
        super(message, cause);
        this.reason = getReason(getCause());
    }

    public Reason getReason() {
        return reason;
    }

    /**
     * The checks run in a fixed order and the first match wins, so a cause that passes both the
     * missing auth id and revoked checks maps to MISSING_AUTHID. INTERNAL_ERROR is never produced
     * here; only the Reason constructor can set it.
     */
    private static Reason getReason(Throwable cause) {
        if (cause instanceof ServiceException) {
            ServiceException serviceException = (ServiceException)cause;
            if (serviceException != null) {
                IdcExceptionMapper.ErrorDetails details = new IdcExceptionMapper.ErrorDetails(serviceException);
                if (details.isOAuthMissingAuthId()) return Reason.MISSING_AUTHID;
                if (details.isOAuthInvalidDeviceID()) return Reason.INVALID_DEVICEID;
                if (details.isOAuthRevokedAuthId()) return Reason.REVOKED_AUTHID;
                if (details.isOAuthMissingUser()) return Reason.MISSING_USER;
                if (details.isOAuthInactiveUser()) return Reason.INACTIVE_USER;
                if (details.isOAuthNotDeviceOwner()) return Reason.NOT_DEVICE_OWNER;
                if (details.isOAuthCannotGetClientID()) return Reason.CANNOT_GET_CLIENTID;
                if (details.isOAuthCannotFindTokenURL()) return Reason.CANNOT_FIND_TOKEN_URL;
                if (details.isOAuthMissingDeviceID()) return Reason.MISSING_DEVICEID;
            }
        }

        return Reason.UNKNOWN;
    }
}
