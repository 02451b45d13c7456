package oracle.webcenter.sync.exception;

/**
 * <p>Exception type that indicates an attempt to access or release a reservation on an item that is not reserved by the
 * current user.</p>
 *
 */
public class ItemNotReservedException extends ReservationException {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves message and cause unset; the no-argument ReservationException constructor runs
     * implicitly.
     */
    public ItemNotReservedException() {
    }

    public ItemNotReservedException(String message, Throwable cause) {
        super(message, cause);
    }
}
