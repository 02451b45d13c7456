package oracle.stellent.ridc.model;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Container for one request or response: local string fields, attached files, field types, result
 * sets and option lists. The File overload of addFile declares IOException, because building the
 * transfer from a path can fail. The map from getResultSets is described as live, so edits to it
 * change the binder. After merge, values from the argument win on shared keys, and result sets are
 * shared by reference rather than copied.
 */
public interface DataBinder {
	/**
	 * Returns a string field value from the local data.
	 * @param fieldName specified field's name
	 * @return field value
	 */
	String getLocal(final String fieldName);

	/**
	 * Adds a new string to the local data or changes the value of an existing field.
	 * @param fieldName specified field's name
	 * @param fieldValue specified field's value
	 */
	void putLocal(final String fieldName, final String fieldValue);

	/**
	 * Returns the local data object.
	 * @return local data object
	 */
	DataObject getLocalData();

	/**
	 * Set file of the request.
	 * @param fileName specified file's name
	 * @param file specified file
	 */
	void addFile(final String fileName, final TransferFile file);
	
	/**
	 * Set file for the request.
	 * @param fieldName specified file's name
	 * @param filePath file path of the specified file
	 */
	void addFile(final String fieldName, final File filePath) throws IOException;

	/**
	 * Returns requested file from request.
	 * @param fileName specified file's name
	 * @return TransferFile object
	 */
	TransferFile getFile(final String fileName);

	/**
	 * Removes the file from request.
	 * @param fileName file's name
	 */
	void removeFile(final String fileName);

	/**
	 * Return a collection of the file included in the request
	 * @return collection of file names
	 */
	Collection<String> getFileNames();

	/**
	 * Returns true is some file are present otherwise false.
	 * @return Returns true is some file are present otherwise false
	 */
	boolean containsFiles();

	/**
	 * Adds a field to record the field type of a specified field.
	 * @param fieldName specified field's name
	 * @param fieldType specified field's type
	 */
	void setFieldType( String fieldName, String fieldType);
	
	/**
	 * Gets the names of all the field types recorded in this binder's local data.
	 * @return list of field names
	 */
	Collection<String> getFieldTypeNames();
	
	/**
	 * Gets the field type for a field.
	 * @param fieldName field's name
	 * @return field type
	 */
	String getFieldType(String fieldName);
	
	/**
	 * Removes a field type.
	 * @param fieldName field's name
	 */
	void removeFieldType(String fieldName);
	
	/**
	 * Adds a result set to the binder.
	 * @param resultSetName name used to tag the result set
	 * @param resultSet result set
	 */
	void addResultSet(String resultSetName, DataResultSet resultSet);

	/**
	 * Gets a result set from the binder.
	 * @param name result set's name
	 * @return requested result set
	 */
	DataResultSet getResultSet(final String name);
	
	/**
	 * Removes the result set from the binder.
	 * @param resultSetName result file's name
	 */
	void removeResultSet(final String resultSetName);
	
	/**
	 * Returns the mapping of all result sets in this binder.
	 * Adding or removing a result set with the return value will obviously affect this binder.
	 * @return mapping of all result sets in the binder
	 */
	Map<String, DataResultSet> getResultSets();

	/**
	 * Gets names of all the result set in the binder
	 * @return list of names
	 */
	Collection<String> getResultSetNames();
	
	/**
	 * Adds option list in the binder's local data.
	 * @param name option list's name
	 * @param optionList option list
	 */
	void addOptionList(String name, final List<String> optionList);
	
	/**
	 * Gets the option list from the local data
	 * @param name option list's name
	 * @return option list
	 */
	List<String> getOptionList(String name);
	
	/**
	 * Removes the option list from local data.
	 * @param name option list's name
	 */
	void removeOptionList(String name);

	/**
	 * Gets the names of all option list in the binder's local data.
	 * @return list of option list's names
	 */
	Collection<String> getOptionListNames();
	 
	
	/**
	 * Merge this Binder instance with the specified Binder instance.
	 * Merging two binders create a result that contains the unique key/value pairs
	 * from each binder. In the case of a key/value pair that exists in both binders, 
	 * the cloned binder will have the key/value pairing from the other binder instance.
	 *
	 * <br/>Result Sets  remain in their respective binder, and a reference is held in the 
     * cloned binder.
	 * 
	 *
	 * @param b The binder to merge with
	 */
	void merge(final DataBinder b);
}
