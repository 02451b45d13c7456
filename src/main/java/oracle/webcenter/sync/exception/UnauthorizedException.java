package oracle.webcenter.sync.exception;

/**
 * The server did not accept the user's credentials or session: HTTP 401, 403 or a redirect to a
 * login page, or a failed security validation.
 */
public class UnauthorizedException extends SyncException {
    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
