package oracle.webcenter.sync.rest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts between Calendar and the HTTP date format of RFC 1123, as in
 * "Sun, 06 Nov 1994 08:49:37 GMT", used by Last-Modified and If-Modified-Since.
 */
public final class HttpDateConverter {
    private static final String RFC1123_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private HttpDateConverter() {
    }

    /**
     * A fresh format per call, because SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat createFormat() {
        SimpleDateFormat format = new SimpleDateFormat(RFC1123_PATTERN, Locale.US);
        format.setTimeZone(GMT);
        return format;
    }

    /**
     * Returns null for a missing (null) or unparseable date.
     */
    public static Calendar convertStringToCalendar(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        try {
            Calendar result = Calendar.getInstance(GMT, Locale.US);
            result.setTime(createFormat().parse(httpDate));
            return result;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertCalendarToString(Calendar calendar) {
        return createFormat().format(calendar.getTime());
    }
}
