package oracle.stellent.ridc.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * m_rows stays null until the first row is inserted. Every row holds one value per field, in field
 * order, and m_fieldIndexes maps each field name to its position.
 */
public class DataResultSetImpl
implements DataResultSet
{
	private List<Field> m_fields;
	private Map<String,Integer> m_fieldIndexes;
	private List<List<String>> m_rows;

	public DataResultSetImpl()
	{
		m_fields = new ArrayList<Field>();
		m_fieldIndexes = new HashMap<String,Integer>();
		m_rows = null;
	}

	public boolean hasField(String name)
	{
		return getFieldIndex(name) != -1;
	}

	public Field getField(String name)
	{
		int index = getFieldIndex(name);
		return getField(index);
	}

	public Field getField(int index)
	{
		return m_fields.get(index);
	}

	public List<Field> getFields()
	{
		if (m_fields != null)
		{
			return Collections.unmodifiableList(m_fields);
		}
		return Collections.emptyList();
	}

	/**
	 * Existing rows are cleared because their values would no longer line up with the new columns.
	 */
	public void setFields(List<Field> fields)
	{
		// Erase existing fields
		if (m_rows != null)
		{
			m_rows.clear();
		}
		m_fields.clear();

		// Add new fields
		m_fields.addAll(fields);

		// Index new fields
		m_fieldIndexes.clear();
		for (int i = 0; i < m_fields.size(); i++)
		{
			Field field = m_fields.get(i);
			m_fieldIndexes.put(field.getName(), i);
		}
	}

	/**
	 * Every existing row gets the given value in the new column, so rows keep the same width as
	 * the field list.
	 */
	public void addField(Field field, String value)
	{
		// Make sure that the field name doesn't already exist
		if (hasField(field.getName()))
		{
			throw new IllegalArgumentException(
					RIDCMessages.model_resultset_cannot_add_field(field.getName()).toString());
		}

		// Add the specified field
		int index = m_fields.size();
		m_fields.add(field);
		m_fieldIndexes.put(field.getName(), index);

		// If rows already exist, add the specified column data
		if (m_rows != null)
		{
			for (List<String> row : m_rows)
			{
				row.add(value);
			}
		}
	}

	public void addRow(List<String> row)
	{
		insertRow(row, -1);
	}

	/**
	 * A negative position appends the row. A position above the row count throws
	 * IndexOutOfBoundsException. The row is copied, so later changes to the caller's list do not
	 * reach the result set.
	 */
	public void insertRow(List<String> row, int position)
	{
		// Ensure the column count matches
		if (row.size() != m_fields.size())
		{
			throw new IllegalArgumentException(
					RIDCMessages.model_resultset_cannot_add_row_col_mismatch().toString());
		}

		// Create the row list
		if (m_rows == null)
		{
			m_rows = new ArrayList<List<String>>();
		}

		// Create a copy of the row
		ArrayList<String> rowCopy = new ArrayList<String>(row);

		// Add the copied row to the target list
		if (position >= 0)
		{
			m_rows.add(position, rowCopy);
		}
		else
		{
			m_rows.add(rowCopy);
		}
	}

	public void addRow(DataObject row)
	{
		insertRow(row, -1);
	}

	/**
	 * Keys that are not fields are ignored, and fields missing from the row are stored as "".
	 */
	public void insertRow(DataObject row, int position)
	{
		// We can only add a row if there's already some column fields
		if (m_fields.isEmpty())
		{
			throw new IllegalArgumentException(
					RIDCMessages.model_resultset_cannot_add_row_no_fields().toString());
		}

		// Add the empty-value row
		ArrayList<String> rowData = new ArrayList<String>(m_fields.size());
		for (int i = 0; i < m_fields.size(); i++)
		{
			rowData.add("");
		}

		// Go through the keys of the specified row, and use those to fill
		// in the appropriate data
		for (String key : row.keySet())
		{
			// Get the field index associated with the specified key
			int fieldIndex = getFieldIndex(key);
			if (fieldIndex == -1 || !row.containsKey(key))
			{
				// That key was not in the specified row's data object
				//  -or-
				// The specified column field does not exist
				continue;
			}

			// Add the specified data to the row number at that specified index
			String value = row.get(key);
			rowData.set(fieldIndex, value);
		}

		// Add the specified row
		insertRow(rowData, position);
	}

	/**
	 * Out-of-range indexes are ignored silently.
	 */
	public void removeRow(int index)
	{
		if (m_rows != null && index >= 0 && index < m_rows.size())
		{
			m_rows.remove(index);
		}
	}

	public void removeField(String name)
	{
		// Ensure that the field exists
		if (!hasField(name))
		{
			return;
		}

		// Remove the requested field
		int index = m_fieldIndexes.remove(name);
		// index is a primitive int, so List.remove(int) removes by position. Passing an Integer
		// would remove by value instead.
		m_fields.remove(index);

		// Shift the indexes of the fields that followed the removed one
		for (int i = index; i < m_fields.size(); i++)
		{
			m_fieldIndexes.put(m_fields.get(i).getName(), i);
		}

		// Remove any column data for each row
		if (m_rows != null)
		{
			for (List<String> row : m_rows)
			{
				// Rows must lose the same column position, or their values shift out of line with
				// the fields.
				row.remove(index);
			}
		}
	}
	
	/**
	 * Each returned row wraps the stored value list, so put on a returned row changes the result
	 * set.
	 */
	public List<DataObject> getRows()
	{
		// Return an empty list if no rows exist
		if (m_rows == null)
		{
			return Collections.emptyList();
		}

		ArrayList<DataObject> rowList = new ArrayList<DataObject>(m_rows.size());
		for (List<String> row : m_rows)
		{
			rowList.add(new DataResultSetRow(this, row));
		}

		return rowList;
	}

	/**
	 * Returns -1 for an unknown name.
	 */
	protected int getFieldIndex(String name)
	{
		if (m_fieldIndexes != null)
		{
			Integer index = m_fieldIndexes.get(name);
			if (index != null)
			{
				return index.intValue();
			}
		}
		return -1;
	}

}
