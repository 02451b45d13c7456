/*
 * Declares one access check: given a document's info and a user's info, it returns an Integer
 * access level and can take an optional trace. clearCache lets an implementation drop any state it
 * keeps between checks.
 */
package oracle.stellent.ridc.convenience.usersecurity;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;

public interface IAccessResolver {

	 @Deprecated
	 public abstract Integer resolveAccessLevel(DataObject docInfo,DataBinder userInfo);

	 public abstract Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo,ITrace trace) throws IdcClientException;

	 public abstract void clearCache();

     public abstract void clearCache(ITrace trace);
	
}
