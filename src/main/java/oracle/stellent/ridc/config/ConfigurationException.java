package oracle.stellent.ridc.config;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.i18n.locale.LocaleMessage;

/**
 * A generic configuration class to show that an error occurred in the
 * configuration process.
 */
public class ConfigurationException
    extends IdcClientException
{
    public ConfigurationException()
    {
    }

    public ConfigurationException(LocaleMessage message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so the original error stays reachable through
     * getCause.
     */
    public ConfigurationException(LocaleMessage message, Throwable cause)
    {
        super(message, cause);
    }

    public ConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
