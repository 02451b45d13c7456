/*
 * A SyncException that exposes a numeric interval, parsed from the first of its message arguments.
 */
package oracle.webcenter.sync.exception;

public class ServerTooBusyException extends SyncException {
    private static final long serialVersionUID = 1L;

    public ServerTooBusyException() {
    }

    public ServerTooBusyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns 0 when there are no arguments, when the first argument is not a String, or when it
     * does not parse as a long. For example, "30" gives 30 and "abc" gives 0.
     */
    public long getBusyInterval() {
        Object[] messageArguments = this.getMessageArguments();
        if (messageArguments != null && messageArguments.length > 0) {
            Object arg0 = messageArguments[0];

            String busyInterval = arg0 instanceof String ? (String)arg0 : null;
            if (busyInterval != null) {
                try {
                    return Long.valueOf(busyInterval);
                } catch (NumberFormatException nfe) {
                }
            }
        }

        return 0;
    }
}
