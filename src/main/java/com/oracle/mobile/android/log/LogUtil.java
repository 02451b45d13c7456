package com.oracle.mobile.android.log;

import android.content.Context;
import android.util.Log;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.mobile.android.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * This utility holds loggers and can initialize the Java logging that resides within the Oracle packages.  This is
 * a simple way to setup all your logging in a central location.
 */
public final class LogUtil {

    /**
     * Two rotating files of 102400 bytes each, application-0.log and application-1.log; %g is
     * FileHandler's generation number.
     */
    private static final int LOG_COUNT = 2;
    private static final String LOG_FILENAME = "application-%g.log";
    private static final int KB = 1024;
    private static final int LOG_SIZE_BYTES = (100 * KB);
    private static final String TAG = "OrclLogUtil";

    /**
     * Parent of MOBILE_LOGGER by name, so records logged to MOBILE_LOGGER reach the handlers
     * attached here.
     */
    private static final Logger ORACLE_LOGGER = Logger.getLogger("oracle");
    private static final Logger MOBILE_LOGGER = Logger.getLogger("oracle.content.mobile");

    /**
     * Returns a {@link Logger} for a class.
     */
    public static Logger getLogger(Class<?> clazz) {
        // All classes share a single logger.
        return MOBILE_LOGGER;
    }

    /**
     * Performs all set-up work for the current app session.
     */
    public static void initializeLogging(ContentApplication aplication) {
        // NOTE: order matters here, so beware!
        initializeAndroidLogBridge(aplication.isDebugBuild());
        // Must follow the Android bridge, because initializeHandler removes every handler on
        // ORACLE_LOGGER. In the reverse order, the file handler would be dropped.
        addLogFileHandler(aplication);
        Diagnostics.initLogHandler(MOBILE_LOGGER);
    }

    private static void clearAllHandlers(Logger logger) {
        Handler[] handlers = logger.getHandlers();
        if (handlers != null) {
            for (Handler handler : handlers) {
                logger.removeHandler(handler);
            }
        }
        // Keeps records from also going to the root logger's handlers.
        logger.setUseParentHandlers(false);
    }

    private static void initializeAndroidLogBridge(boolean isDebug) {
        AndroidLogHandler androidLogHandler = AndroidLogHandler.getInstance();
        androidLogHandler.setDebug(isDebug);
        initializeHandler(ORACLE_LOGGER, androidLogHandler, isDebug);
    }

    private static void initializeHandler(Logger logger, Handler handler, boolean isDebug) {
        clearAllHandlers(logger);                    // Reset the current handlers so we can use our own.
        logger.addHandler(handler);                  // Add the new handler.
        logger.setUseParentHandlers(false);
        // Only debug builds lower the level, to FINE; FINER and FINEST are still filtered by the
        // logger.
        if (isDebug) {
            logger.setLevel(Level.FINE);
        }
    }

    private static void addLogFileHandler(Context c) {
        // This creates a rotating log file from 0...n in the log directory.
        File f = FileSystemUtil.getLogDirectory(c);
        if (!f.exists()) {
            // A failed mkdirs is only logged. The FileHandler constructor then throws, and logging
            // continues without a file.
            if (!f.mkdirs()) {
                Log.e(TAG, "Could not create log directory: "  + f.getAbsolutePath());
            }
        }
        String logpath = f.getAbsolutePath() + "/" + LOG_FILENAME;
        FileHandler logHandler = null;
        try {
            // With append=true, earlier sessions are kept until the size limit triggers rotation.
            logHandler = new AsyncFileHandler(logpath, LOG_SIZE_BYTES, LOG_COUNT, true);
            logHandler.setFormatter(new SimpleFormatter());
            logHandler.setLevel(Level.FINEST);
            logHandler.setEncoding("UTF-8");
            Log.i(TAG, "Successfully able to create logger at: " + logpath);
        } catch (IOException e) {
            Log.e(TAG, "Unable to create file handler for logging.", e);
        }
        // Also runs when construction failed: logHandler is then null, and existing file handlers
        // are still removed.
        addFileHandlerToLogger(ORACLE_LOGGER, logHandler);
        // Generation 0 is the file currently being written.
        Diagnostics.setLogFile(logpath.replace("%g", "0"));
    }

    private static void addFileHandlerToLogger(Logger loggerToAddTo, FileHandler fileHandler) {
        Handler[] handlers = loggerToAddTo.getHandlers();
        if (handlers != null) {
            for (Handler handler : handlers) {
                // Only file handlers are replaced, so the Android bridge stays attached.
                if (handler instanceof FileHandler) {
                    loggerToAddTo.removeHandler(handler);
                }
            }
        }
        if (fileHandler != null) {
            loggerToAddTo.addHandler(fileHandler);
        }
        loggerToAddTo.setUseParentHandlers(false);
    }

}
