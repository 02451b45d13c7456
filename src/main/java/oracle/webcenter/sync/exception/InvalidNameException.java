/*
 * Extends InvalidRequestException with one extra value, the specific reason a name was rejected,
 * chosen from InvalidNameCauseEnum.
 */
package oracle.webcenter.sync.exception;

/**
 * <p>Exception type that indicates the specified name value is invalid.</p>
 *
 */
public class InvalidNameException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public enum InvalidNameCauseEnum{
        INVALID_NAME_TOO_LONG,
        INVALID_NAME_INVALID_CHARS,
        INVALID_NAME_START_WITH_SPACE,
        INVALID_NAME_END_WITH_SPACE,
        INVALID_NAME_INTERNAL_WORD,
        INVALID_NAME_EMPTY,
        INVALID_NAME_UNKNOWN
    }

    /**
     * The two constructors that take no issue leave this default, so getInvalidNameIssue is
     * non-null for them; the three-argument constructor overwrites it, and passing null there
     * makes the getter return null.
     */
    private InvalidNameCauseEnum issue = InvalidNameCauseEnum.INVALID_NAME_UNKNOWN;

    public InvalidNameException() {
        super();
    }

    public InvalidNameException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidNameException(String message, InvalidNameCauseEnum issue, Throwable cause) {
        super(message, cause);
        this.issue = issue;
    }

    public InvalidNameCauseEnum getInvalidNameIssue() {
        return issue;
    }
}
