/*
 * A ReservationException subtype, so it inherits the positional message-argument getters at
 * indexes 0, 1 and 2.
 */
package oracle.webcenter.sync.exception;

public class ReservedUserNotMatchedException extends ReservationException {
    private static final long serialVersionUID = 1L;

    public ReservedUserNotMatchedException() {
    }

    public ReservedUserNotMatchedException(String message, Throwable cause) {
        super(message, cause);
    }
}
