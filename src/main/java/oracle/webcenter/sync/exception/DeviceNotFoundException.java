/*
 * Specializes ResourceNotFoundException with no added state; its no-argument, cause-only and
 * message-with-cause constructors each forward to the matching parent constructor.
 */
package oracle.webcenter.sync.exception;

public class DeviceNotFoundException extends ResourceNotFoundException {
    private static final long serialVersionUID = 1L;

    public DeviceNotFoundException() {
        super();
    }

    public DeviceNotFoundException(Throwable cause) {
        super(cause);
    }

    public DeviceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
