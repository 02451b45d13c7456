/*
 * Builds SyncException subtypes by reflection, filling in a formatted message and keeping the raw
 * arguments. Each exception it creates is reported to an optional listener tied to one SyncClient.
 * Callers get the exception back and throw it themselves.
 */
package oracle.webcenter.sync.exception;

import java.text.MessageFormat;

import oracle.webcenter.sync.client.ExceptionListener;
import oracle.webcenter.sync.client.SyncClient;

public final class SyncExceptionFactory {
    private ExceptionListener exceptionListener = null;
    private final SyncClient syncClient;

    public SyncExceptionFactory(SyncClient syncClient) {
        this.syncClient = syncClient;
    }
    
    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public void notifyExceptionListener(Exception exception) {
        // The field is read once into a local, so a setExceptionListener(null) made between the
        // null check and the call cannot cause a null call.
        ExceptionListener exceptionListener = this.exceptionListener;
        if (exceptionListener != null) {
            exceptionListener.notifyException(this.syncClient, exception);
        }
    }

    public final <T extends SyncException> T createException(final Class<T> klass, String message, Object... messageArgs) {
        return createException(klass, null, message, messageArgs);
    }

    @SuppressWarnings("unchecked")
    public <T extends SyncException> T createException(final Class<T> klass, Throwable cause, String message, Object... messageArgs) {
        // Every target class needs a public (String, Throwable) constructor; otherwise
        // getConstructor fails and the error is rethrown wrapped in a RuntimeException.
        final Class[] parameterTypes = {String.class, Throwable.class};

        try {
            String exceptionMesssage = getMessage(cause, message, messageArgs);
            T result = klass.getConstructor(parameterTypes).newInstance(exceptionMesssage, cause);

            result.setMessageArgs(messageArgs);
            // The listener is told about the exception when it is created, before the caller
            // throws it.
            this.notifyExceptionListener(result);

            return result;

        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null message falls back to the cause's message, or null when there is no cause. With
     * arguments, the message is a MessageFormat pattern, e.g. "{0} not found" with "a.txt" gives
     * "a.txt not found". Without arguments it is returned unchanged.
     */
    public static String getMessage(Throwable cause, String message, Object... messageArgs) {
        if (message == null) {
            return cause != null ? cause.getMessage() : null;
        }

        if (messageArgs != null && messageArgs.length > 0) {
            MessageFormat form = new MessageFormat(message);
            return form.format(messageArgs);
        }

        return message;
    }
}
