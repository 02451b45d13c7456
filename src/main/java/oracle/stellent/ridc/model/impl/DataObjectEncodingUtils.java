/*
 * Converts between the string values stored in a DataObject and booleans, integers, longs and
 * dates, and reads binder settings such as the null-handling strategy. Dates are written in
 * "yyyy-MM-dd HH:mm:ss" form in GMT. They are read back through the ISO 8601 parser after any ODBC
 * "{ts '...'}" wrapper has been stripped.
 */
package oracle.stellent.ridc.model.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oracle.stellent.ridc.common.util.ISO8601;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.protocol.Protocol;

public abstract class DataObjectEncodingUtils
{
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_STRING = "iso8601";
	public static final String ODBC_PREFIX = "{ts '";
	public static final String ODBC_POSTFIX = "'}";

	/**
	 * Adds the user locale, specifically:
	 * - the user date format (iso8601)
	 * - the user time zone (UTC).
	 * 
	 * @param dBinder the binder to add the locale info to
	 */
	public static void addLocaleInfo(DataBinder dBinder)
	{
      dBinder.putLocal("UserDateFormat", DATE_STRING);          
      dBinder.putLocal("UserTimeZone", "UTC");
	}

	/**
	 * With remove set, the setting is taken out of the binder's local data as it is read. Matching
	 * ignores case: a missing value or "empty" gives NULL_TREAT_EMPTY, "omit" gives NULL_OMIT,
	 * "null" gives NULL_TREAT_LOWERCASENULL, and any other text, such as "none", falls back to
	 * NULL_TREAT_EMPTY.
	 */
	public static Protocol.NullHandlingStrategy getNullHandlingStrategyFromBinder(DataBinder binder, boolean remove)
	{
		String value;
		if(remove)
		{
			value = binder.getLocalData().remove("ridc:null-handling");
		} else
		{
			value = binder.getLocalData().get("ridc:null-handling");
		}
		
		boolean emptyOrOmittedStrategy = value == null || "empty".equalsIgnoreCase(value);
		
		boolean omitStrategy = !emptyOrOmittedStrategy 
			&& "omit".equalsIgnoreCase(value);
		
		boolean nullStrategy = !omitStrategy 
			&& "null".equalsIgnoreCase(value);
		
	   if (emptyOrOmittedStrategy) {
			return Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY;
      }
	   if (omitStrategy) {
			return Protocol.NullHandlingStrategy.NULL_OMIT;
      }
	   if (nullStrategy) {
			return Protocol.NullHandlingStrategy.NULL_TREAT_LOWERCASENULL;
      }
	   
		// default strategy		
	   return Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY;
	}
	
	public static boolean getBoolean(DataObject dObject, String key, boolean defaultValue)
	{
		String val = dObject.get(key);
		// Blank or whitespace-only values give the default. Otherwise only "1", or "true" in any
		// case, counts as true, so "yes", or " true" with a leading space, gives false.
		if (val != null && (val.trim()).length() > 0)
		{
			return "1".equals(val) || "true".equalsIgnoreCase(val);
		}
		return defaultValue;
	}

	public static void setBoolean(DataObject dObject, String key, boolean value)
	{
		dObject.put(key, String.valueOf(value));
	}

	public static int getInteger(DataObject dObject, String key, int defaultValue)
	{
		String val = dObject.get(key);
		if (val != null)
		{
			try
			{
				// An unparsable value such as "12a" or " 12" yields the default rather than an
				// exception.
				return Integer.parseInt(val);
			} catch (NumberFormatException e) { }
		}
		return defaultValue;
	}

	public static long getLong(DataObject dObject, String key, long defaultValue)
	{
		String val = dObject.get(key);
		if (val != null)
		{
			try
			{
				return Long.parseLong(val);
			} catch (NumberFormatException e) { }
		}
		return defaultValue;
	}

	public static void setDate(DataObject dObject, String key, Date date)
	{
		dObject.put(key, encodeDate(date));
	}

	public static Calendar getCalendar(DataObject dObject, String key)
	{
		String val = dObject.get(key);
		if (!StringTools.isEmpty(val))
		{
			try
			{
				return decodeDate(val);
			} catch (ParseException e)
			{
				// A non-empty value that cannot be parsed comes out as an unchecked exception
				// wrapping the ParseException.
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	public static String encodeDate(Date date)
	{
		StringBuffer text = new StringBuffer();
		// A new formatter is built on each call because SimpleDateFormat holds mutable state. Its
		// GMT calendar makes the text independent of the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		sdf.setCalendar(cal);
		text.append(sdf.format(date));
		return text.toString();
	}

	public static Calendar decodeDate(String dateStr)
	throws ParseException
	{
		TimeZone tz = TimeZone.getTimeZone("GMT");
		String maybeTrimmedDate = dateStr;
		// The ODBC form drops its five-character "{ts '" prefix and its two-character "'}" suffix.
		// Any other text, including plain ISO 8601, is parsed as given.
		if (dateStr.startsWith(ODBC_PREFIX))
		{
			maybeTrimmedDate = dateStr.substring(ODBC_PREFIX.length(),
					dateStr.length() - ODBC_POSTFIX.length());
		}
		return ISO8601.parseISO8601(maybeTrimmedDate, tz);
	}
}
