// Stand-in for the ADF logging of the host application server: a java.util.logging Logger whose messages are keys of its resource bundle.
package oracle.adf.share.logging;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ADFLogger extends Logger {
    public static final Level ERROR = new ADFLevel("ERROR", 1000);
    public static final Level NOTIFICATION = new ADFLevel("NOTIFICATION", 800);
    public static final Level TRACE = new ADFLevel("TRACE", 500);

    private static final Map<String, ADFLogger> s_loggers = new ConcurrentHashMap<String, ADFLogger>();

    private ADFLogger(String name, String bundleName) {
        super(name, bundleName);
    }

    /** One logger per class, registered with the JDK's LogManager so its configuration applies. */
    public static ADFLogger createADFLogger(Class clazz, String bundleName) {
        return s_loggers.computeIfAbsent(clazz.getName(), name -> {
            ADFLogger logger = new ADFLogger(name, bundleName);
            LogManager.getLogManager().addLogger(logger);
            return logger;
        });
    }

    public boolean isFine() {
        return isLoggable(Level.FINE);
    }

    public boolean isWarning() {
        return isLoggable(Level.WARNING);
    }

    /** The bundle text for key with args filled in; a key the bundle lacks is used as the text. */
    public String getFormattedMessage(String key, Object[] args) {
        ResourceBundle bundle = getResourceBundle();
        String text = (bundle != null && key != null && bundle.containsKey(key)) ? bundle.getString(key) : key;
        return (args == null || args.length == 0 || text == null) ? text : MessageFormat.format(text, args);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String key, Object[] args, Throwable thrown) {
        if (isLoggable(level)) {
            logp(level, sourceClass, sourceMethod, getFormattedMessage(key, args), thrown);
        }
    }

    public void finest(String sourceClass, String sourceMethod, String key) {
        logp(Level.FINEST, sourceClass, sourceMethod, key);
    }

    public void finest(String sourceClass, String sourceMethod, String key, Object[] args) {
        logp(Level.FINEST, sourceClass, sourceMethod, key, args);
    }

    public void fine(String sourceClass, String sourceMethod, String key) {
        logp(Level.FINE, sourceClass, sourceMethod, key);
    }

    public void fine(String sourceClass, String sourceMethod, String key, Object[] args) {
        logp(Level.FINE, sourceClass, sourceMethod, key, args);
    }

    public void info(String sourceClass, String sourceMethod, String key, Object arg) {
        logp(Level.INFO, sourceClass, sourceMethod, key, arg);
    }

    public void warning(String sourceClass, String sourceMethod, String key) {
        logp(Level.WARNING, sourceClass, sourceMethod, key);
    }

    public void warning(String sourceClass, String sourceMethod, String key, Object[] args) {
        logp(Level.WARNING, sourceClass, sourceMethod, key, args);
    }

    public void severe(String sourceClass, String sourceMethod, String key, Object[] args) {
        logp(Level.SEVERE, sourceClass, sourceMethod, key, args);
    }

    private static final class ADFLevel extends Level {
        ADFLevel(String name, int value) {
            super(name, value);
        }
    }
}
