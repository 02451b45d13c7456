/*
 * Describes a table whose columns are Field objects, each with a name, a Type and size settings,
 * reachable by name or by position. Rows can be added or inserted as lists of strings or as
 * DataObject maps, and are read back as DataObject maps.
 */
package oracle.stellent.ridc.model;

import java.util.List;

import oracle.stellent.ridc.i18n.locale.RIDCMessages;

public interface DataResultSet {
	void addField(final Field field, final String value);

	Field getField(final String name);

	Field getField(final int index);

	void addRow(final List<String> row);

	void insertRow(final List<String> row, final int index);
	
	List<DataObject> getRows();
	
	boolean hasField(final String key);

	void setFields(final List<Field> fields);

	List<Field> getFields();

	void removeField(final String field);

	void addRow(final DataObject row);

	void removeRow(final int index);

	void insertRow(final DataObject row, final int pos);


	class Field {
		public enum Type {
			BOOLEAN,
			CHAR,
			INT,
			FLOAT,
			DATE,
			STRING,
			BINARY,
			MEMO,
			BLOB,
			CLOB,
			DECIMAL;


			/**
			 * Maps an ordinal back to its constant by declaration order, so 0 gives BOOLEAN and 10
			 * gives DECIMAL, while -1 or 11 throws IndexOutOfBoundsException with a localized
			 * message. Reordering the constants changes this mapping.
			 */
			public static Type getTypeFromOrdinal(final int pos) {
				if (pos < 0 || pos >= Type.values().length) {
					throw new IndexOutOfBoundsException(RIDCMessages.data_resultset_invalid_ordinal(pos).toString());
				}

				return Type.values()[pos];
			}
		}

		private String m_name = null;
		/**
		 * A new Field is a variable-length STRING column with maxLen and scale of 0 until the
		 * setters change them.
		 */
		private Type m_type = Type.STRING;
		private boolean m_isFixedLen = false;
		private int m_maxLen = 0;
		private int m_scale = 0;

		public Field(final String name) {
			m_name = name;
		}

		public String getName() {
			return m_name;
		}

		public void setName(final String m_name) {
			this.m_name = m_name;
		}

		public Type getType() {
			return m_type;
		}

		public void setType(final Type m_type) {
			this.m_type = m_type;
		}

		public boolean isFixedLen() {
			return m_isFixedLen;
		}

		public void setFixedLen(final boolean m_isFixedLen) {
			this.m_isFixedLen = m_isFixedLen;
		}

		public int getMaxLen() {
			return m_maxLen;
		}

		public void setMaxLen(final int m_maxLen) {
			this.m_maxLen = m_maxLen;
		}

		public int getScale() {
			return m_scale;
		}

		public void setScale(final int m_scale) {
			this.m_scale = m_scale;
		}

		/**
		 * Equality and the hash use only the name, so fields with the same name but different
		 * types are equal. Renaming a Field held in a hash-based collection breaks its lookup.
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final Field field = (Field) o;

			if (m_name != null ? !m_name.equals(field.m_name) : field.m_name != null) return false;

			return true;
		}



		@Override
		public int hashCode() {
			return m_name != null ? m_name.hashCode() : 0;
		}
	}
}
