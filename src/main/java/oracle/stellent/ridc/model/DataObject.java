/*
 * Extends a string-to-string map with typed getters and setters for dates, integers, booleans and
 * calendars, keyed by field name.
 */
package oracle.stellent.ridc.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public interface DataObject extends Map<String, String> {
	Date getDate(final String key);
	
	void setDate(final String key, final Date date);

	int getInteger(final String key);
	
	boolean getBoolean(final String key, final boolean value);

	void setBoolean(final String key, final boolean value);

	Calendar getCalendar(final String key);
}
