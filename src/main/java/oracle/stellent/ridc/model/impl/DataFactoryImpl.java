/*
 * Creates the binder, data object and result-set implementations of this package, and passes
 * field-type synchronization on to the binder.
 */
package oracle.stellent.ridc.model.impl;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

public class DataFactoryImpl
implements DataFactory
{

	public DataBinder createBinder()
	{
		return new DataBinderImpl();
	}

	/**
	 * The cast requires a DataBinderImpl; any other DataBinder makes this throw
	 * ClassCastException.
	 */
	public void synchronizeLocal(DataBinder binder, DataFactory.Direction direction)
	{
		((DataBinderImpl) binder).synchronizeData(direction);
	}

	public DataObject createDataObject()
	{
		return new DataObjectImpl();
	}

	public DataResultSet createResultSet()
	{
		return new DataResultSetImpl();
	}

}
