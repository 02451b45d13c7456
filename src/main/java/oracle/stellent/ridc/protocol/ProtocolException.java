/*
 * Failure in the protocol layer, carrying a localized message, an underlying cause, or both.
 */
package oracle.stellent.ridc.protocol;

import java.io.IOException;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.i18n.locale.LocaleMessage;

/**
 * Protocol exception.
 */
public class ProtocolException extends IdcClientException
{
    public ProtocolException()
    {
        super();
    }
    
    public ProtocolException(LocaleMessage message)
    {
        super(message);
    }

    public ProtocolException(LocaleMessage message, Throwable cause)
    {
        super(message, cause);
    }

    public ProtocolException(Throwable cause)
    {
        super(cause);
    }

    /**
     * True only when the direct cause is an IOException; an IOException nested deeper, or no cause
     * at all, gives false.
     */
    public boolean isIOException()
    {
        return getCause() instanceof IOException;
    }
}
