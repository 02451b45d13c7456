/*
 * Unchecked root of the sync exception types. It keeps its own log message apart from the cause,
 * along with an optional array of message arguments that subclasses read by position. getMessage
 * and getLocalizedMessage both return that log message, never text taken from the cause.
 */
package oracle.webcenter.sync.exception;

public class SyncException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    // The original log message of this exception.
    private final String logMessage;

    // The arguments to the message of this exception.
    private Object[] messageArguments = null;

    public SyncException() {
        this.logMessage = null;
    }

    public SyncException(String message) {
        this.logMessage = message;
    }

    public SyncException(String message, Throwable cause) {
        // Only the cause is passed to RuntimeException; the message is kept in logMessage and
        // returned by the getMessage override.
        super(cause);

        this.logMessage = message;
    }

    public SyncException(Throwable cause) {
        super(cause);

        this.logMessage = null;
    }

    @Override
    public String getMessage() {
        // Possibly return a null message here
        return this.logMessage;
    }

    @Override
    public String getLocalizedMessage() {
        String englishMessage = getMessage();

        return englishMessage;
    }

    /**
     * SyncExceptionFactory sets the arguments after construction; the array is stored by
     * reference.
     */
    public void setMessageArgs(Object[] messageArguments) {
        this.messageArguments = messageArguments;
    }

    public Object[] getMessageArguments() {
        return this.messageArguments;
    }
}
