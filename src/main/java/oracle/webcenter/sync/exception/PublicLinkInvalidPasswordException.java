/*
 * An InvalidRequestException whose Reason is worked out on each call from its ServiceException
 * cause through IdcExceptionMapper.ErrorDetails, not stored.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class PublicLinkInvalidPasswordException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public enum Reason {
        PASSWORD_TOO_SHORT,
        PASSWORD_TOO_LONG,
        INVALID_PASSWORD,
    }

    public PublicLinkInvalidPasswordException() {
    }

    public PublicLinkInvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The too-short check runs before the too-long check. With no cause, or a cause that matches
     * neither check, the result is INVALID_PASSWORD. The cause is cast to ServiceException, so it
     * must be one or null.
     */
    public Reason getReason() {
        ServiceException cause = (ServiceException)getCause();
        if (cause != null) {
            IdcExceptionMapper.ErrorDetails details = new IdcExceptionMapper.ErrorDetails(cause);

            if (details.isPublicLinkInvalidPasswordTooShort()) {
                return Reason.PASSWORD_TOO_SHORT;
            } else if (details.isPublicLinkInvalidPasswordTooLong()) {
                return Reason.PASSWORD_TOO_LONG;
            }
        }

        return Reason.INVALID_PASSWORD;
    }
}
