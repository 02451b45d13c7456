/*
 * Holds one request or response as local name/value pairs plus named result sets, option lists and
 * files, each kept in a map that is created only when first needed. Field types live in two forms:
 * the comma-separated "blFieldTypes" local value and the m_fieldTypes map. synchronizeData(IN)
 * parses the string into the map and synchronizeData(OUT) writes the map back to the string, so
 * the map must be loaded before setFieldType has any effect and written out before the string is
 * read elsewhere. merge combines another binder into this one and then reloads the field-type map.
 * Java serialization is refused in both directions.
 */
package oracle.stellent.ridc.model.impl;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;

public class DataBinderImpl
implements DataBinder
{
	/**
	 * Created by getLocalData on first access and seeded with locale keys, so a binder that has
	 * been touched at all carries UserDateFormat and UserTimeZone.
	 */
	private DataObject m_localData = null;
	/**
	 * Stays null until synchronizeData(IN) or merge runs; while it is null, the field-type getters
	 * report nothing, and setFieldType and removeFieldType do nothing.
	 */
	private Map<String, String> m_fieldTypes = null;
	/**
	 * Created by the first addResultSet; the readers treat null as having no result sets.
	 */
	private Map<String, DataResultSet> m_resultSets = null;
	private Map<String, List<String>> m_optionLists = null;
	private Map<String, TransferFile> m_files = null;

	/**
	 * Creates the map on the first call and returns the live map, so callers can add option lists
	 * through it directly.
	 */
	public Map<String, List<String>> getOptionLists() {
		if (m_optionLists == null)
		{
			m_optionLists = new HashMap<String, List<String>>();
		}
		return m_optionLists;
	}

	/**
	 * Same lazy creation as getOptionLists; both addFile overloads store their files through this
	 * map.
	 */
	public Map<String, TransferFile> getFiles() {
		if (m_files == null)
		{
			m_files = new HashMap<String, TransferFile>();
		}
		return m_files;
	}

	/**
	 * IN replaces the map with one parsed from the current blFieldTypes value, dropping any
	 * setFieldType changes that were not yet written out. OUT rewrites blFieldTypes from the map,
	 * and does nothing if the map was never loaded.
	 */
	public void synchronizeData(DataFactory.Direction direction)
	{
		switch (direction)
		{
			case IN :
				m_fieldTypes = loadFieldTypes();
				break;
			case OUT :
				serializeFieldTypes();
				break;
		}
	}

	public DataObject getLocalData() {
		if (m_localData == null)
		{
          // The field is assigned before addLocaleInfo runs because that call writes through
          // putLocal, which calls back into this method and must find the object already set.
          m_localData = new DataObjectImpl(); 
		  DataObjectEncodingUtils.addLocaleInfo(this);          
		}
		return m_localData;
	}

	public String getFieldType(String name)
	{
		if (m_fieldTypes != null) {
			return m_fieldTypes.get(name);
		}
		return null;
	}

	public void setFieldType(String name, String type)
	{
		if (m_fieldTypes != null) {
			m_fieldTypes.put(name, type);
		}
	}

	public Collection<String> getFieldTypeNames()
	{
		if (m_fieldTypes == null) {
			return Collections.emptySet();
		}
		// Returns the map's live key set, so removing a name from it also removes that field type.
		return m_fieldTypes.keySet();
	}

	public void removeFieldType(String name)
	{
		if (m_fieldTypes != null) {
			m_fieldTypes.remove(name);
		}
	}

	public String getLocal(String key)
	{
		return getLocalData().get(key);
	}

	public void putLocal(String key, String value)
	{
		getLocalData().put(key, value);
	}

	public DataResultSet getResultSet(String name)
	{
		if (m_resultSets != null) {
			return m_resultSets.get(name);
		}
		return null;
	}

	public Map<String, DataResultSet> getResultSets()
	{
		if (m_resultSets == null) {
			return Collections.emptyMap();
		}
		// The map is wrapped read-only here, whereas getResultSetNames hands out the live key set,
		// through which removals do reach the binder.
		return Collections.unmodifiableMap(m_resultSets);
	}

	public void removeResultSet(String name)
	{
		if (m_resultSets != null) {
			m_resultSets.remove(name);
		}
	}

	public Collection<String> getResultSetNames()
	{
		if (m_resultSets != null) {
			return m_resultSets.keySet();
		}
		return Collections.emptyList();
	}

	public void addResultSet(String name, DataResultSet resultSet)
	{
		if (m_resultSets == null)
		{
			m_resultSets = new HashMap<String, DataResultSet>();
		}

		// A result set added under an existing name replaces the earlier one.
		m_resultSets.put(name, resultSet);
	}

	public List<String> getOptionList(String name)
	{
		if (m_optionLists != null) {
			return m_optionLists.get(name);
		}
		return null;
	}

	public Collection<String> getOptionListNames()
	{
		if (m_optionLists != null) {
			return m_optionLists.keySet();
		}
		return Collections.emptyList();
	}

	public void addOptionList(String name, List<String> optionList)
	{
		getOptionLists().put(name, optionList);
	}

	public void removeOptionList(String name)
	{
		if (m_optionLists != null) {
			m_optionLists.remove(name);
		}
	}

	public Collection<String> getFileNames()
	{
		if (m_files != null) {
			return m_files.keySet();
		}
		return Collections.emptyList();
	}

	public TransferFile getFile(String name)
	{
		if (m_files != null) {
			return m_files.get(name);
		}
		return null;
	}

	public void addFile(String name, File file)
	throws IOException
	{
		// The TransferFile constructor may throw IOException, and in that case nothing is stored.
		getFiles().put(name, new TransferFile(file));
	}

	public void addFile(String name, TransferFile file)
	{
		getFiles().put(name, file);
	}

	public void removeFile(String name)
	{
		if (m_files != null) {
			m_files.remove(name);
		}
	}

	public boolean containsFiles()
	{
		if (m_files == null) {
			return false;
		}
		// False both when no file was ever added and when every added file has since been removed.
		return !m_files.isEmpty();
	}

	/**
	 * Local values from the other binder overwrite this binder's values for the same keys. Result
	 * sets and option lists with the same name are replaced, and files are not carried over. For
	 * example, "a int" here and "b date" there combine to "a int,b date"; if this binder had none,
	 * the result is "b date".
	 */
	public void merge(DataBinder binder)
	{      
      // Persist field types from the binder being merged in 
      String fieldTypes = getLocal("blFieldTypes"); 
      // A null here means the other binder has no field types, and this binder's own string is
      // kept unchanged.
      String newFieldTypes = binder.getLocal("blFieldTypes");
      if (newFieldTypes != null)
      {
        // Append new field types to the ones from this binder
        if (StringTools.isEmpty(fieldTypes))
        {
          fieldTypes = newFieldTypes; 
        }
        else
        {
          fieldTypes += "," + newFieldTypes; 
        }
      } 
      
      // Copy over the local parameters from the binder being merged in
		getLocalData().putAll(binder.getLocalData());
		
      // Store the combined field types
      if (!StringTools.isEmpty(fieldTypes))
      {
        // The putAll above overwrote blFieldTypes with the other binder's value alone, so the
        // combined string has to be written back after it.
        putLocal("blFieldTypes", fieldTypes);
      }
      // Rebuilds m_fieldTypes from the combined string so that field-type lookups see both
      // binders' types. On a repeated name the later pair wins, because loadFieldTypes puts the
      // pairs in string order.
      synchronizeData(DataFactory.Direction.IN);

      // Add the Resultsets 
		for (String name : binder.getResultSetNames())
		{
			// Result sets are stored by reference, so both binders then share the same objects.
			addResultSet(name, binder.getResultSet(name));
		}

      // Add the OptionLists 
		for (String name : binder.getOptionListNames())
		{
			addOptionList(name, binder.getOptionList(name));
		}

	}

	protected Map<String, String> loadFieldTypes()
	{
		Map<String, String> map = new HashMap<String,String>();

		String fieldTypes = getLocal("blFieldTypes");
		if (!StringTools.isEmpty(fieldTypes)) {
			// Splits on commas and then on the single space, so "a int,b date" maps a to int and b
			// to date. A pair with no space makes nameType[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] nameTypePairs = fieldTypes.split(",");
			for (String pair : nameTypePairs)
			{
				String[] nameType = pair.split(" ");
				map.put(nameType[0], nameType[1]);
			}
		}
		return map;
	}

	protected void serializeFieldTypes()
	{
		if (m_fieldTypes != null)
		{
			// Builds "name type" pairs joined by commas, in the iteration order of the map, which
			// a HashMap does not fix. An empty map writes an empty string.
			StringBuffer buffer = new StringBuffer();
			Iterator<String> iterator = m_fieldTypes.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				String type = m_fieldTypes.get(key);
				buffer.append(key).append(" ").append(type);
				if (iterator.hasNext()) {
					buffer.append(",");
				}
			}
			putLocal("blFieldTypes", buffer.toString());
		}
	}

	@Override
	public String toString()
	{
      String localDataStr = "";

      String idcServiceStr = null;
      
     	// Copying into a TreeMap sorts the local entries by key, so the output order is stable.
     	for (Map.Entry<String, String> entry : new TreeMap<String, String>(getLocalData()).entrySet())
			{
        // IdcService is held aside so it can head the text; for example, locals b=2, IdcService=X
        // and a=1 give "  IdcService: X\n  a: 1\n  b: 2\n".
        if (idcServiceStr == null && "IdcService".equals(entry.getKey()))
        {
          idcServiceStr = String.format("  IdcService: %s\n", entry.getValue());
        }          
        else 
        { 
  				localDataStr += String.format("  %s: %s\n", entry.getKey(), entry.getValue());
        }
			}

      // Insert IdcService first, if it was found
      if (idcServiceStr != null)
      {
        localDataStr = idcServiceStr + localDataStr;
      }        
      
      localDataStr.trim();

      // Summarize ResultSets and Files, if present
          
      if (!getResultSetNames().isEmpty())
      {
        String resultSetNames = "";
        // Names are sorted and each one is quoted with a leading space, as in " 'A' 'B'". The
        // summaries follow the last local line without a newline of their own.
        for (Iterator<String> resultSetIter = new TreeSet<String>(getResultSetNames()).iterator(); resultSetIter.hasNext();)
        {
            resultSetNames += String.format(" '%s'", resultSetIter.next());
        }

        localDataStr += String.format("    embedded ResultSets: %s", resultSetNames);
      }

      if (!getFileNames().isEmpty())
      {
        String fileNames = "";
        for (Iterator<String> fileNameIter = new TreeSet<String>(getFileNames()).iterator(); fileNameIter.hasNext();)
        {
          fileNames += String.format(" '%s'", fileNameIter.next());
        }

        localDataStr += String.format("    embedded Files: %s", fileNames);
      }
      
      return localDataStr;
	}
	
	
	/**
	 * Throws an exception in order to prevent serialization of this class.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
		throw new java.io.NotSerializableException(
				RIDCMessages.serialize_not_serializable(this.getClass().getName()).toString());
	}
	
	/**
	 * Throws an exception in order to prevent deserialization of this class.
	 */
	private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		throw new java.io.NotSerializableException(
				RIDCMessages.serialize_not_serializable(this.getClass().getName()).toString());
	}
	
	/**
	 * Throws an exception in order to prevent deserialization of this class.
	 */
	private void readObjectNoData()
	throws ObjectStreamException
	{
		throw new java.io.NotSerializableException(
				RIDCMessages.serialize_not_serializable(this.getClass().getName()).toString());
	}
	
}
