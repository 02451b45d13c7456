/*
 * A SyncException that reports a sequence number parsed from the error key parameters of its
 * ServiceException cause.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class SyncSequenceTooOldException extends SyncException {
    private static final long serialVersionUID = 1L;
    
    public SyncSequenceTooOldException() {
    }

    public SyncSequenceTooOldException(Exception cause) {
        super(cause);
    }

    public SyncSequenceTooOldException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Parses the second key parameter as a long, e.g. ["x", "1500"] gives 1500. No cause, fewer
     * than two parameters, or a non-numeric value each give 0.
     */
    public long getEarliestStartSequence() {
        ServiceException cause = (ServiceException)this.getCause();
        if (cause == null) return 0;

        IdcExceptionMapper.ErrorDetails details = new IdcExceptionMapper.ErrorDetails(cause);
        if (details.getErrorKeyParams().length < 2) return 0;

        try {
            return Long.parseLong(details.getErrorKeyParams()[1]);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
}
