/*
 * Specializes AccessDeniedException to tell a missing password apart from a wrong one, by asking
 * IdcExceptionMapper.ErrorDetails about the wrapped ServiceException.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class InvalidPasswordForLinkAccessException extends AccessDeniedException {
    private static final long serialVersionUID = 1L;

    public InvalidPasswordForLinkAccessException() {
        super();
    }

    public InvalidPasswordForLinkAccessException(String message, Throwable cause) {
        super(message, cause);
    }
	
	/**
	 * Any other outcome, including a null cause, yields PASSWORD_INCORRECT; a cause that is not a
	 * ServiceException makes the cast throw.
	 */
	public PasswordIssueType getPasswordIssue() {
		ServiceException cause = (ServiceException) getCause();
        if (cause != null && new IdcExceptionMapper.ErrorDetails(cause).isPasswordRequiredForPublicLinkAccess()) {
            return PasswordIssueType.PASSWORD_REQUIRED;
        }
        return PasswordIssueType.PASSWORD_INCORRECT;
	}

    public enum PasswordIssueType {

        PASSWORD_REQUIRED,
        PASSWORD_INCORRECT,
    }
}
