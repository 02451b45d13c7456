package oracle.stellent.ridc.filter;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.i18n.locale.LocaleMessage;

/**
 * General Exception for Filters
 *
 */
public class IdcFilterException extends IdcClientException {

    /**
     * Constructor
     */
    public IdcFilterException() {
        // Extends IdcClientException, so it passes through the throws IdcClientException clauses
        // of the filter methods and their callers unchanged.
        super();
    }

    /**
     * Constructor
     * @param message the localized message
     */
    public IdcFilterException(LocaleMessage message) {
        super(message);
    }

    /**
     * Constructor
     * @param message the localized message
     * @param cause the underlying cause
     */
    public IdcFilterException(LocaleMessage message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * @param cause the underlying cause
     */
    public IdcFilterException(Throwable cause) {
        super(cause);
    }

}
