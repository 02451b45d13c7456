/*
 * Declares the helpers the user-security code uses to read values out of binders and to fetch the
 * server environment, user permissions and alias maps as CachedDataBinder results. The fetching
 * calls come in pairs: an untraced form, and a form taking an ITrace that may throw
 * IdcClientException. AccessResolverAcl reaches getUser through CSEnvCache and rejects a null or
 * empty result.
 */
package oracle.stellent.ridc.convenience.usersecurity;

import java.util.List;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.convenience.usersecurity.impl.CachedDataBinder;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

public interface IServiceCallUtils {

	public abstract String getUser(DataBinder userInfo);

	public abstract DataResultSet getDocInfo(DataBinder docInfo);

	public abstract List<DataObject> getDocInfoRows(DataBinder docInfo);

	public abstract CachedDataBinder getServerEnvironment(IdcClient idcClient, IdcContext userContext);
	
	public abstract CachedDataBinder getServerEnvironment(IdcClient idcClient, IdcContext userContext, ITrace trace) throws IdcClientException;

	public abstract CachedDataBinder getUserPermissions(IdcClient idcClient, IdcContext userContext);

	public abstract CachedDataBinder getAliasMap(IdcClient idcClient, IdcContext userContext);
	
	public abstract CachedDataBinder getUserPermissions(IdcClient idcClient, IdcContext userContext, ITrace trace)  throws IdcClientException;

	public abstract CachedDataBinder getAliasMap(IdcClient idcClient, IdcContext userContext, ITrace trace)  throws IdcClientException;
	
}
