/*
 * Sends java.util.logging records to Android's Log, so code that logs through java.util.logging
 * shows up in logcat. One lazily created instance is shared by all callers. isLoggable decides
 * whether a record is written: it accepts everything while the debug flag is set, and otherwise
 * asks Log.isLoggable for the matching Android priority. publish builds a "method:message" string
 * and picks the Log call from the record's level.
 */
package com.oracle.mobile.android.log;

import android.util.Log;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Implements a Handler using the Android logging system.
 * 
 */
public class AndroidLogHandler extends Handler {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AndroidLogHandler instance = null;

    /**
     * When true, isLoggable accepts every record without checking the level or Log.isLoggable.
     * setDebug sets it.
     */
    private boolean debug = false;

    private AndroidLogHandler() {
    }

    public static AndroidLogHandler getInstance() {
        if (instance == null) {
            instance = new AndroidLogHandler();
        }
        return instance;
    }

    @Override
    public void publish(LogRecord record) {
        // The overridden isLoggable below never calls the superclass version, so this handler's
        // own level and filter are not applied.
        if (!isLoggable(record)) {
            return;
        }
        String tag = record.getLoggerName();
        Level level = record.getLevel();
        Object[] params = record.getParameters();
        String msg = record.getMessage();
        String classname = record.getSourceMethodName();
        Throwable thrown = record.getThrown();
        // Parameters are applied only when both the message and a non-empty parameter array exist.
        // For example, method "save", message "Saved {0}" and parameters ["a"] give "save:Saved
        // a". A null message gives "save:null".
        msg = classname + ":" + ((msg != null && params != null && params.length > 0) ? MessageFormat.format(msg, params) : msg);
        // Levels map as follows: WARNING to w, CONFIG and INFO to i, SEVERE to e, FINE to d, FINER
        // and FINEST to v. Any other level matches no branch and writes nothing.
        if (Level.WARNING == level) {
            if (thrown != null) {
                Log.w(tag, msg, thrown);
            } else {
                Log.w(tag, msg);
            }
        } else if (Level.CONFIG == level || Level.INFO == level) {
            if (thrown != null) {
                Log.i(tag, msg, thrown);
            } else {
                Log.i(tag, msg);
            }
        } else if (Level.SEVERE == level) {
            if (thrown != null) {
                Log.e(tag, msg, thrown);
            } else {
                Log.e(tag, msg);
            }
        } else if (Level.FINE == level) {
            if (thrown != null) {
                Log.d(tag, msg, thrown);
            } else {
                Log.d(tag, msg);
            }
        } else if (Level.FINER == level || Level.FINEST == level) {
            if (thrown != null) {
                Log.v(tag, msg, thrown);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        if (debug) {
            return true;
        }
        Level level = record.getLevel();
        String tag = record.getLoggerName();
        // Tags are cut to Android's 23-character limit before calling Log.isLoggable. publish
        // still passes the full logger name.
        if (tag != null && tag.length() > 23) {
            tag = tag.substring(0, 23);
        }

        if (Level.WARNING == level) {
            return Log.isLoggable(tag, Log.WARN);
        } else if (Level.CONFIG == level || Level.INFO == level) {
            return Log.isLoggable(tag, Log.INFO);
        } else if (Level.SEVERE == level) {
            return Log.isLoggable(tag, Log.ERROR);
        } else if (Level.FINE == level) {
            return Log.isLoggable(tag, Log.DEBUG);
        } else if (Level.FINER == level || Level.FINEST == level) {
            return Log.isLoggable(tag, Log.VERBOSE);
        } else {
            // Levels outside the five mapped groups, such as ALL, are accepted unless the level is
            // OFF.
            return Level.OFF != level;
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

}
