/*
 * Presents one row of a DataResultSetImpl as a map from field names to values, without copying.
 * The row keeps the result set, to look up field indexes by name, and the value list it was given,
 * where position i holds the value of field i. DataResultSetImpl.getRows builds these rows over
 * its own row lists, so put changes the result set itself. The row's keys are fixed by the result
 * set's fields, so put only replaces the values of existing fields, while remove, putAll and clear
 * throw.
 */
package oracle.stellent.ridc.model.impl;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

public class DataResultSetRow
implements DataObject
{
	private DataResultSetImpl m_resultSet;
	private List<String> m_values;

	public DataResultSetRow(DataResultSetImpl resultSet, List<String> values)
	{
		m_resultSet = resultSet;
		// The list is kept, not copied. Its length must match the result set's field count for get
		// and entrySet to line up.
		m_values = values;
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		return DataObjectEncodingUtils.getBoolean(this, key, defaultValue);
	}

	public void setBoolean(String key, boolean value)
	{
		// Goes through put, so setting a field that the result set lacks throws
		// IllegalArgumentException.
		DataObjectEncodingUtils.setBoolean(this, key, value);
	}

	public void setDate(String key, Date date)
	{
		DataObjectEncodingUtils.setDate(this, key, date);
	}

	public Date getDate(String key)
	{
		Calendar cal = getCalendar(key);
		return cal != null? cal.getTime() : null;
	}

	public Calendar getCalendar(String key)
	{
		return DataObjectEncodingUtils.getCalendar(this, key);
	}
	
	public int getInteger(String key)
	{
		return DataObjectEncodingUtils.getInteger(this, key, -1);
	}

	public int size()
	{
		// Counts values rather than fields; the two agree as long as the row list and the field
		// list stay the same length.
		return m_values.size();
	}

	public boolean isEmpty()
	{
		return (m_values.size() == 0);
	}

	public boolean containsKey(Object key)
	{
		if (!(key instanceof String))
		{
			return false;
		}

		// True whenever the field exists, even if this row's value for it is empty or null.
		return m_resultSet.hasField((String)key);
	}

	public boolean containsValue(Object value)
	{
		if (!(value instanceof String))
		{
			return false;
		}

		return m_values.contains((String)value);
	}

	public String get(Object key)
	{
		if (key instanceof String)
		{
			int fieldIndex = m_resultSet.getFieldIndex((String)key);
			// An unknown field name, or a key that is not a String, gives null rather than an
			// exception.
			if (fieldIndex != -1)
			{
				return m_values.get(fieldIndex);
			}
		}
		return null;
	}

	public String put(String key, String value)
	{
		// Look up the field index associated with the specified key
		int fieldIndex = m_resultSet.getFieldIndex(key);
		// Unlike get, an unknown field name throws here, because the row has no slot to hold it.
		// The old value is returned, as Map.put does.
		if (fieldIndex == -1)
		{
			throw new IllegalArgumentException(
					RIDCMessages.model_resultset_row_invalid_key(key).toString());
		}

		// Change the value
		return m_values.set(fieldIndex, value);
	}

	public String remove(Object value)
	{
		throw new UnsupportedOperationException(
				RIDCMessages.model_resultset_rows_cannot_remove_data().toString());
	}

	public void putAll(Map<? extends String, ? extends String> values)
	{
		throw new UnsupportedOperationException(
				RIDCMessages.model_resultset_rows_not_modifiable().toString());
	}

	public void clear()
	{
		throw new UnsupportedOperationException(
				RIDCMessages.model_resultset_rows_not_modifiable().toString());
	}

	public Set<String> keySet()
	{
		// Get the fields that are available for this result set
		List<DataResultSet.Field> fields = m_resultSet.getFields();

		// Create a set of names
		HashSet<String> fieldNames = new HashSet<String>(fields.size());

		// Add the field names
		for (DataResultSet.Field field : fields)
		{
			fieldNames.add(field.getName());
		}

		// A fresh set is built on each call, so editing it leaves both the row and the result set
		// unchanged.
		return fieldNames;
	}

	public Collection<String> values()
	{
		// A read-only view of the live list, so later put calls show through it.
		return Collections.unmodifiableList(m_values);
	}

	public Set<Map.Entry<String, String>> entrySet()
	{
		// Get the fields that are available for this result set
		List<DataResultSet.Field> fields = m_resultSet.getFields();

		// Create the set
		HashSet<Map.Entry<String, String>> entries =
			new HashSet<Map.Entry<String, String>>();

		// Add the field entries
		for (int i = 0; i < fields.size(); i++)
		{
			final String name  = fields.get(i).getName();
			final String value = m_values.get(i);
			// Each entry captures the name and value at call time and has no equals or hashCode of
			// its own. The set therefore holds one entry per field and does not follow later put
			// calls.
			entries.add(new Map.Entry<String, String>() {
				public String getKey()
				{ return name; }
				
				public String getValue()
				{ return value; }

				public String setValue(String value)
				{
					throw new UnsupportedOperationException(
							RIDCMessages.model_resultset_rows_not_modifiable().toString());
				}
			});
		}

		return entries;
	}

}
