package oracle.stellent.ridc.common.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oracle.stellent.ridc.i18n.locale.RIDCMessages;

/**
 * Utility for parsing ISO-8601 formatted strings into Calendars, e.g.
 * <p>
 *   2003-12-31T09:59:59+10:00<br />
 *   2003-12-31T09:59:59Z<br />
 *   2003-12-31T09:59:59.123+10:00<br />
 *   2003-12-31T09:59:59.345Z<br />
 * </p>
 * A time zone given in the string overrides the time zone parameter;
 * without either, the default time zone is used.
 */
public final class ISO8601
{
    /**
     * Parses a ISO-8601 formatted String into a Calendar object
     * 
     * @param iso8601String
     * @return the parsed Calendar
     * @throws ParseException
     */
    public static Calendar parseISO8601(String iso8601String) throws ParseException
    {
        return parseISO8601(iso8601String, null);
    }

    /**
     * Parses a ISO-8601 formatted String into a Calendar object
     * 
     * @param iso8601String
     * @return the parsed Calendar
     * @throws ParseException
     */
    public static Calendar parseISO8601(String iso8601String, TimeZone tz) throws ParseException
    {
        // milliseconds
        int milliseconds = 0;
        
        // position of the '-' after the year; a signed year shifts every field by one
        int position = 5;
        int year = 0;
        // A leading sign means the year starts at index 1; the sign is not part of the four
        // digits.
        if(iso8601String.charAt(0) == '+')
        {
            year = readInt(iso8601String, 1, 4);
        }
        else if(iso8601String.charAt(0) == '-')
        {
            year = -readInt(iso8601String, 1, 4);
        }
        else
        {
            year = readInt(iso8601String, 0, 4);
            // Unsigned year: the fields start one character earlier, e.g. "2003-12-31T09:59:59Z"
            // has '-' at 4, 'T' at 10 and 'Z' at 19.
            position = 4;
        }

        readChar(iso8601String, '-', position);
        // Calendar months are zero-based, so "12" becomes 11.
        int month = readInt(iso8601String, position + 1, 2) - 1;

        readChar(iso8601String, '-', position + 3);
        int day = readInt(iso8601String, position + 4, 2);
        
        // A space is accepted in place of 'T' between date and time.
        readChar(iso8601String, 'T', ' ', position + 6);
        int hour = readInt(iso8601String, position + 7, 2);

        readChar(iso8601String, ':', position + 9);
        int minute = readInt(iso8601String, position + 10, 2);

        readChar(iso8601String, ':', position + 12);
        int second = readInt(iso8601String, position + 13, 2);

        // The first index after the seconds: 19 for an unsigned year and 20 for a signed one.
        int timeParsed = position + 15;
            
        // The fraction, if present, must be exactly three digits; e.g. ".5Z" fails.
        if (canReadChar(iso8601String, '.', timeParsed))
        {
            // milliseconds
            milliseconds = readInt(iso8601String, timeParsed + 1, 3);
            timeParsed += 1 + 3;
        }
        
        // Any trailing text must be a whole time zone; readTimeZone rejects anything else.
        if (timeParsed < iso8601String.length())
        {
            tz = readTimeZone(iso8601String, timeParsed);
        }
        
        if (tz == null)
        {
            tz = TimeZone.getDefault();  // tz specified in string (if it existed) overrides tz parameter
        }
        
        // The constructor sets milliseconds to 0; they are added below.
        Calendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
        // Set before the first getTimeInMillis, so the date and time fields are read in tz and not
        // in the default zone.
        cal.setTimeZone(tz);
        cal.setTimeInMillis(cal.getTimeInMillis() + milliseconds);
        return cal;
    }

    /**
     * Throws ParseException at position if the expected character is absent or the string ends
     * there.
     */
    private static void readChar(String s, char expectedChar, int position) throws ParseException
    {
        if(!canReadChar(s, expectedChar, position))
        {
            throw new ParseException(RIDCMessages.util_iso8601_unable_to_read_char(expectedChar).toString(), position);
        }
    }

    /**
     * Accepts either character; the error message names only the first.
     */
    private static void readChar(String s, char expectedChar, char expectedChar2, int position) throws ParseException
    {
        if(!canReadChar(s, expectedChar, position) && !canReadChar(s, expectedChar2, position))
        {
            throw new ParseException(RIDCMessages.util_iso8601_unable_to_read_char(expectedChar).toString(), position);
        }
    }

    /**
     * Returns false past the end of the string instead of throwing.
     */
    private static boolean canReadChar(String s, char c, int position)
    {
        return (position < s.length()) && (s.charAt(position) == c);
    }

    private static int readInt(String s, int position, int length) throws ParseException
    {
        // Length is checked first, so charAt below never goes out of range.
        if(s.length() < position + length)
        {
            throw new ParseException(RIDCMessages.util_iso8601_unexpected_end_of_string(s).toString(), position);
        }
        
        int value = 0;
        for(int i = position; i < position + length; i++)
        {
            int c = s.charAt(i);
            // Only ASCII digits are accepted; a sign or space fails with the offending index.
            if (c < '0' || c > '9')
            {
                throw new ParseException(RIDCMessages.util_iso8601_char_not_an_integer((char) c).toString(), i);
            }
            int number = c - (int) '0';
            value = value * 10 + number;
        }
        return value;
    }

    private static TimeZone readTimeZone(String s, int position) throws ParseException
    {
        if (s.length() <= position)
        {
            throw new ParseException(RIDCMessages.util_iso8601_unexpected_end_of_string(s).toString(), position);
        }
        else if (s.charAt(position) == 'Z' && s.length() == position + 1)
        {
            // Z = Zulu time zone = UTC
            return TimeZone.getTimeZone("GMT");
        }
        else if ((s.charAt(position) == '+' || s.charAt(position) == '-') && s.length() == position + 6)
        {
            final String javaTzFormat = "GMT" + s.substring(position);
            // TimeZone.getTimeZone returns GMT for an ID it cannot parse.
            return TimeZone.getTimeZone(javaTzFormat);
        }
        else
        {
            throw new ParseException(RIDCMessages.util_iso8601_invalid_timezone_char(s.charAt(position)).toString(), position);
        }
    }
}
