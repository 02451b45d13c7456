/*
 * Reports an exceeded maximum file size and exposes the received and allowed sizes, read from
 * positions 0 and 1 of the inherited message arguments.
 */
package oracle.webcenter.sync.exception;

/**
 * Exception type indicating the maximum file size was exceeded.
 *
 */
public class MaxFileSizeExceededException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;

    public MaxFileSizeExceededException() {
        super();
    }

    public MaxFileSizeExceededException(String message, Throwable cause) {
        super(message, cause);
    }

    public MaxFileSizeExceededException(Exception cause) {
        super(cause);
    }

    /**
     * <p>Gets the file size received.</p>
     */
    public long getFileSize() {
        return longArgAt(0);
    }

    /**
     * <p>Gets the maximum allowed file size.</p>
     */
    public long getMaxFileSize() {
        return longArgAt(1);
    }

    /**
     * Returns -1 when arguments are null or too few to reach index. A Number is narrowed with
     * longValue and anything else is parsed from its text, so "2048" gives 2048. Non-numeric text
     * throws NumberFormatException and a null entry throws NullPointerException.
     */
    private long longArgAt(int index) {
        Object[] messageArguments = getMessageArguments();
        if (messageArguments != null && messageArguments.length > index) {
            Object argument = messageArguments[index];
            if (argument instanceof Number) {
                return ((Number) argument).longValue();
            } else {
                return Long.parseLong(argument.toString());
            }
        }
        return -1L;
    }
}
