package oracle.stellent.ridc.model;

import java.io.Serializable;

/**
 * Serializable, so every implementation must be serializable too.
 */
public interface DataFactory extends Serializable {
	/**
	 * Return a new instance of a DataObject
	 *
	 * @return New instance of a DataObject
	 */
	DataObject createDataObject();
	
	/**
	 * Return a new instance of a DataResultSet
	 *
	 * @return A DataResultSet instance
	 */
	DataResultSet createResultSet();

	/**
	 * Return a new instance of a DataBinder
	 *
	 * @return A DataBinder instance
	 */
	DataBinder createBinder();


	/**
	 * Passed to synchronizeLocal to select which way local data is synchronized.
	 */
	enum Direction {
		IN,
		OUT
	}

	void synchronizeLocal(final DataBinder srcBinder, final Direction direction);
	
	
}
