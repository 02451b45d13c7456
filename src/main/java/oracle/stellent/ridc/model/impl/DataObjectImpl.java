/*
 * A DataObject that is simply a HashMap of strings, whose typed getters and setters all delegate
 * to DataObjectEncodingUtils.
 */
package oracle.stellent.ridc.model.impl;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import oracle.stellent.ridc.model.DataObject;

public class DataObjectImpl
extends HashMap<String,String>
implements DataObject
{

	public boolean getBoolean(String key, boolean defaultValue)
	{
		return DataObjectEncodingUtils.getBoolean(this, key, defaultValue);
	}

	public void setBoolean(String key, boolean value)
	{
		DataObjectEncodingUtils.setBoolean(this, key, value);
	}

	public void setDate(String key, Date date)
	{
		DataObjectEncodingUtils.setDate(this, key, date);
	}

	public Date getDate(String key)
	{
		// A missing or empty value gives null.
		Calendar cal = getCalendar(key);
		return cal != null? cal.getTime() : null;
	}

	public Calendar getCalendar(String key)
	{
		return DataObjectEncodingUtils.getCalendar(this, key);
	}
	
	public int getInteger(String key)
	{
		// A missing or unparsable value returns -1, which cannot be told apart from a stored "-1".
		return DataObjectEncodingUtils.getInteger(this, key, -1);
	}
}
