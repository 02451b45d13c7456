/*
 * A SyncException parent for not-found errors; it can report an id read from the key parameters of
 * the server error that caused it.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class ResourceNotFoundException extends SyncException {
    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException() {
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the first error key parameter of the ServiceException cause, e.g. params ["F123"]
     * give "F123". It returns an empty string when there is no cause or the parameter list is
     * empty.
     */
    public String getResourceId() {
        ServiceException cause = (ServiceException)this.getCause();
        if (cause == null) return "";

        IdcExceptionMapper.ErrorDetails details = new IdcExceptionMapper.ErrorDetails(cause);
        if (details.getErrorKeyParams().length == 0) {
            return "";
        }

        return details.getErrorKeyParams()[0];
    }
}
