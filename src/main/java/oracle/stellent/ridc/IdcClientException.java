/*
 * Checked exception for the client that may carry a LocaleMessage. When it does, the message's key
 * is passed to the superclass, and getMessage returns the message's own text instead.
 */
package oracle.stellent.ridc;

import oracle.stellent.ridc.i18n.locale.LocaleMessage;

/**
 * Base exception class for all checked idc client exceptions
 */
public class IdcClientException extends Exception {
    
    private LocaleMessage m_message = null;
    
    public IdcClientException() {
    }

    public IdcClientException(String string) {
        super(string);
    }

    public IdcClientException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public IdcClientException(Throwable throwable) {
        super(throwable);
    }
    
    public IdcClientException(LocaleMessage message) {
        // A null message leaves the superclass message null, and getMessage then falls back to it.
        super((message != null) ? message.getKey() : null);
        m_message = message;
    }
    
    public IdcClientException(LocaleMessage message, Throwable cause) {
        super(((message != null) ? message.getKey() : null), cause);
        m_message = message;
    }    
    
    public LocaleMessage getLocaleMessage() {
        return m_message;
    }

    /**
     * Prefers the locale message's toString over the stored key, so callers see formatted text
     * rather than the raw key.
     */
    public String getMessage() {
        if (getLocaleMessage() != null) {
            return getLocaleMessage().toString();
        }
        else {
            return super.getMessage();
        }
    }
}
