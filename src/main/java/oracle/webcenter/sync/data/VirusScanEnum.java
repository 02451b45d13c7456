package oracle.webcenter.sync.data;

import java.util.Locale;

/**
 * Virus scan status values.
 */
public enum VirusScanEnum {
    /**
     * File was scanned and detected clean.
     */
    CLEAN,
    /**
     * The virus scanner detected an infection.
     */
    INFECTED,
    /**
     * The virus scanner was in a state that precluded scanning, the state of the item was unclear, or an unknown 
     * result was returned.
     */
    UNAVAILABLE,
    /**
     * Virus scan was skipped.
     */
    SKIPPED;

    /**
     * Get VirusScanEnum from string value.
     * 
     * @param s the string to convert
     * @return enum value, UNAVAILABLE for null or unknown values
     */
    public static VirusScanEnum getVirusScanEnum(String s) {
        if (s == null) {
            return UNAVAILABLE;
        }
        // Case-insensitive under a fixed locale, so "Clean" maps to CLEAN. Unrecognized strings
        // give UNAVAILABLE instead of throwing.
        switch (s.toLowerCase(Locale.US)) {
        case "clean":
            return CLEAN;
        case "infected":
            return INFECTED;
        case "skipped":
            return SKIPPED;
        case "unavailable":
            return UNAVAILABLE;
        default:
            return UNAVAILABLE;
        }
    }
}
