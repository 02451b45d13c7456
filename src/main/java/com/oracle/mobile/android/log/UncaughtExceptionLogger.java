/*
 * Logs a thread's uncaught exception at SEVERE, flushes the handlers along the logger chain so
 * queued file records are written, and then hands the exception to the default handler that was
 * installed when this class first loaded. Diagnostics reads instanceOf before replacing the
 * default handler, so the captured handler is the earlier one.
 */
package com.oracle.mobile.android.log;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link Thread.UncaughtExceptionHandler} implementation that logs
 * to the application log file before calling the <i>real</i>
 * {@link Thread.UncaughtExceptionHandler} for the thread.
 */
public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    /**
     * The doubled quotes are MessageFormat's escape for a literal quote, so the thread's toString
     * appears inside single quotes.
     */
    private static final String MESSAGE_TEMPLATE = "An uncaught exception from thread ''{0}'' has caused this " +
            "application to Force Close";
    private static final Logger LOG = LogUtil.getLogger(UncaughtExceptionLogger.class);

    private static final UncaughtExceptionLogger instance = new UncaughtExceptionLogger();

    private final Thread.UncaughtExceptionHandler originalHandler;

    private UncaughtExceptionLogger() {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static UncaughtExceptionLogger instanceOf() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        LOG.log(Level.SEVERE, MessageFormat.format(MESSAGE_TEMPLATE, thread), e);
        flushHandlers();
        originalHandler.uncaughtException(thread, e);
    }

    private static void flushHandlers() {
        // Climbs to each parent logger while useParentHandlers is true, and stops at a logger that
        // has it turned off.
        for (Logger logger = LOG; logger != null; logger = logger.getUseParentHandlers() ? logger.getParent() : null) {
            for (Handler handler : logger.getHandlers()) {
                handler.flush();
            }
        }
    }
}
