/*
 * Narrows ResourceAlreadyExistsException without adding state, so handlers for that parent type
 * also receive it; constructors only forward arguments.
 */
package oracle.webcenter.sync.exception;

public class DeviceIdAlreadyExistsException extends ResourceAlreadyExistsException {
    private static final long serialVersionUID = 1L;

    public DeviceIdAlreadyExistsException() {
        super();
    }

    public DeviceIdAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
