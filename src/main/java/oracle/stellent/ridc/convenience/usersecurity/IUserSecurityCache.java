/*
 * Declares a per-user security cache keyed by CacheId. A caller first obtains a CacheId from an
 * IdcContext, then asks for the user's access level on a document, whether the user holds admin
 * rights of a given AdminType, or the user's security flags. Access resolvers are added through
 * addAccessResolver, and removeCacheId and clearCache drop cached entries. Each query has a traced
 * form that may throw IdcClientException, and the untraced query forms are deprecated.
 */
package oracle.stellent.ridc.convenience.usersecurity;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;

public interface IUserSecurityCache {

	/**
	 * Passed to isAdmin to pick which kind of admin right is checked, and to
	 * ITrace.addTraceEndSection when a traced section closes.
	 */
	public enum AdminType {
		GROUP, ACCOUNT, ACL
	}

	public abstract void initializeCache(int initialCapacity, long Expiration);

	public abstract void addAccessResolver(IAccessResolver ar);

	public abstract boolean isAdmin(CacheId cacheId, DataObject docInfo,
			AdminType autype, ITrace trace) throws IdcClientException;

	/**
	 * Use isAdmin(CacheId,DataObject,AdminType,ITrace) instead
	 * 
	 * @param cacheId
	 * @param docInfo
	 * @param autype
	 * @return
	 */
	@Deprecated
	public abstract boolean isAdmin(CacheId cacheId, DataObject docInfo,
			AdminType autype);

	public abstract int getAccessLevelForDocument(CacheId cacheId,
			DataObject docInfo, ITrace trace) throws IdcClientException;

	/**
	 * Use getAccessLevelForDocument(CacheId, DataObject, ITrace) instead
	 * 
	 * @param cacheId
	 * @param docInfo
	 * @return
	 */
	@Deprecated
	public abstract int getAccessLevelForDocument(CacheId cacheId,
			DataObject docInfo);

	public abstract IUserSecurityFlags getUserSecurityFlags(CacheId cacheId,
			ITrace trace) throws IdcClientException;

	/**
	 * Use getCacheIdForUser(IdcContext,ITrace) instead
	 * 
	 * @param userContext
	 * @return
	 */
	@Deprecated
	public abstract CacheId getCacheIdForUser(IdcContext userContext);

	public abstract CacheId getCacheIdForUser(IdcContext userContext,
			ITrace trace) throws IdcClientException;

	public abstract DataBinder removeCacheId(CacheId cacheId);

	public abstract void clearCache();

	public abstract void clearCache(ITrace trace);
}
