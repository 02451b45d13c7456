package oracle.wcc.ridc.adfca.framework;

import java.util.logging.Level;

import oracle.adf.share.logging.ADFLogger;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.protocol.ServiceException;

/**
 * Helpers shared by the connection framework, the session pool and the proxy service.
 */
public class RidcConnectionUtils {

    private RidcConnectionUtils() {
    }

    /**
     * Null for null, empty or blank text, e.g. "  " gives null; other text is returned as given.
     */
    public static String normalizeEmptyStringToNull(String value) {
        return nonEmptyPostTrim(value) ? value : null;
    }

    /**
     * True when the text has something other than white space.
     */
    public static boolean nonEmptyPostTrim(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * The logger's bundle text for key, with args filled in.
     */
    public static String getMessage(ADFLogger logger, String key, Object[] args) {
        return logger.getFormattedMessage(key, args);
    }

    public static String getMessage(ADFLogger logger, String key, String arg) {
        return getMessage(logger, key, new Object[] {arg});
    }

    /**
     * Logs a client failure of an operation on a connection at WARNING: a service error with its
     * status as SERVICE_EXCEPTION, any other failure as RIDC_EXCEPTION.
     */
    public static void logIdcClientException(ADFLogger logger, String className, String methodName, IdcClientException e,
            String connectionName, String operation) {
        if (e instanceof ServiceException) {
            ServiceException se = (ServiceException) e;
            String service = se.getBinder() != null ? se.getBinder().getLocal("IdcService") : null;
            String user = se.getBinder() != null ? se.getBinder().getLocal("dUser") : null;
            logger.logp(Level.WARNING, className, methodName, "SERVICE_EXCEPTION",
                    new Object[] {connectionName, service, se.getStatusCode(), se.getStatusMessage(), user, operation}, e);
        } else {
            logger.logp(Level.WARNING, className, methodName, "RIDC_EXCEPTION",
                    new Object[] {connectionName, operation, e.getMessage()}, e);
        }
    }
}
