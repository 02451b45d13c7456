package oracle.webcenter.sync.exception;

/**
 * <p>Exception type that indicates an item cannot be reserved because it is already reserved.</p>
 *
 */
public class ItemAlreadyReservedException extends ReservationException {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves message and cause unset; the no-argument ReservationException constructor runs
     * implicitly.
     */
    public ItemAlreadyReservedException() {
    }

    public ItemAlreadyReservedException(String message, Throwable cause) {
        super(message, cause);
    }
}
