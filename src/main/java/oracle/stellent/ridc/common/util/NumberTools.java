package oracle.stellent.ridc.common.util;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;

/**
 * Utility methods for converting strings to numbers
 */
public class NumberTools 
{
	private static ILog log = LogFactory.getLog(NumberTools.class); 
	
	/**
	 * Parse a string as an int without exceptions
	 * If the string is not a valid number, the default value will be returned
	 * @param number the string to parse
	 * @param defaultValue the default value to return
	 * @return the integer value
	 */
	public static int parseInteger(String number, int defaultValue)
	{
		try
		{
		    // Null or blank input returns the default without logging; padding is not trimmed
		    // before parsing, so " 5" also falls back.
		    if (number != null && number.trim().length() > 0)
		    {
		        defaultValue = Integer.parseInt(number);
		    }
		}
		catch (Exception e)
		{
		    // Parse failures are logged only at DEBUG level.
		    log.log(RIDCMessages.util_numbertools_cannot_parse_string(number), ILog.Level.DEBUG);
		}
		return defaultValue;
	}
}
