package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.cache.ExpiringCache;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.convenience.usersecurity.CacheId;
import oracle.stellent.ridc.convenience.usersecurity.IAccessResolver;
import oracle.stellent.ridc.convenience.usersecurity.IServiceCallUtils;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.convenience.usersecurity.IUserSecurityCache;
import oracle.stellent.ridc.convenience.usersecurity.IUserSecurityFlags;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * Resolves document access through the security groups resolver and the list of 
 * access resolvers, which you have the flexibility to set yourself. By default, no resolvers
 * are added to this list.
 * 
 * Plugging in additional resolvers may result in increased resolution time.  Each instance
 * keeps its own cache of user permissions.
 *
 */
public class UserSecurityGroupsCache implements IUserSecurityCache {
	/**
	 * Extra resolvers, kept in the order added. The list is empty after init, and subclasses fill
	 * it in their constructors.
	 */
	protected List<IAccessResolver> m_accessResolvers = null;
	protected IdcClient m_idcClient = null;
	protected ILog m_log = LogFactory.getLog(this.getClass());
	/**
	 * Keyed by user name only, so CacheIds with the same name but different contexts share one
	 * entry.
	 */
	protected ExpiringCache<String, CachedDataBinder> m_userPermissionsCache = null;
	protected IAccessResolver m_securityGroupsResolver = null;
	protected IServiceCallUtils m_serviceCallUtils = null;
	protected CSEnvCache m_csEnvCache = null;
	
	/**
	 * Creation time in hex, used only to tell instances apart in log lines. Instances created in
	 * the same millisecond share it.
	 */
	private final String m_cacheBucketName = Long.toHexString(System.currentTimeMillis());

	/**
	 * Preferred Constructor.
	 * 
	 * @param maxUserCacheSize - maximum number of cached users
	 * @param cacheTimeoutMs - lifetime of cached user permissions
	 * @param maxAdminCacheTimeoutMs - lifetime of cached server environment values
	 * @param idcContext - context for the server environment calls
	 */
	public UserSecurityGroupsCache(IdcClient idcClient, 
									  int maxUserCacheSize, 
									  long cacheTimeoutMs, 
									  long maxAdminCacheTimeoutMs,
									  IdcContext idcContext) {
		// init must run first. The service call utilities must be set before the environment cache
		// is built, since it takes them from getServiceCallUtils().
		init(idcClient, maxUserCacheSize, cacheTimeoutMs);
		setServiceCallUtils(new ServiceCallUtils());
		m_csEnvCache = new CSEnvCache(idcClient, idcContext, maxAdminCacheTimeoutMs, getServiceCallUtils());
	}

	/**
	 * Preferred Constructor with explicit service call utilities.
	 * @param idcClient
	 * @param maxUserCacheSize - maximum number of cached users
	 * @param cacheTimeoutMs - lifetime of cached user permissions
	 * @param maxAdminCacheTimeoutMs - lifetime of cached server environment values
	 * @param idcContext - context for the server environment calls
	 * @param serviceCallUtils
	 */
	public UserSecurityGroupsCache(IdcClient idcClient,
								   int maxUserCacheSize,
								   long cacheTimeoutMs,
								   long maxAdminCacheTimeoutMs,
								   IdcContext idcContext,
								   IServiceCallUtils serviceCallUtils) {

		init(idcClient, maxUserCacheSize, cacheTimeoutMs);
		setServiceCallUtils(serviceCallUtils);
		m_csEnvCache = new CSEnvCache(idcClient, idcContext, maxAdminCacheTimeoutMs, getServiceCallUtils());
	}


	/**
	 * Convenience Constructor.
	 * 
	 * @param idcClient
	 * @param maxUserCacheSize
	 * @param cacheTimeoutMs
	 */
	@Deprecated
	public UserSecurityGroupsCache(IdcClient idcClient,
									  int maxUserCacheSize,
									  long cacheTimeoutMs) {
		// Uses 180000 ms, three minutes, for the environment cache, and no IdcContext.
		this(idcClient, 
			 maxUserCacheSize, 
			 cacheTimeoutMs, 
			 180000L, 
			 null,
			 new ServiceCallUtils());
	}

	/**
	 * Constructor with explicit service call utilities.
	 * 
	 * @param ridcClient
	 * @param maxUserCacheSize - maximum number of cached users
	 * @param cacheTimeoutMs - lifetime of cached user permissions
	 * @param serviceCallUtils
	 */
	@Deprecated
	public UserSecurityGroupsCache(IdcClient ridcClient,
									  int maxUserCacheSize,
									  long cacheTimeoutMs,
									  IServiceCallUtils serviceCallUtils)  {
		// Same defaults as above, but with the caller's service call utilities.
		this(ridcClient, 
			 maxUserCacheSize, 
			 cacheTimeoutMs, 
			 180000L, 
			 null,
			 serviceCallUtils);
	}

	/**
	 * Creates the Security Groups resolver, the resolver list and the permissions
	 * cache, and sets the client.
	 * 
	 * @param ridcClient
	 * @param maxUserCacheSize
	 * @param cacheTimeoutMs
	 */
	private void init(IdcClient ridcClient,
					  int maxUserCacheSize,
					  long cacheTimeoutMs)  {

		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(
					String.format(
							"Created cache '%s' for '%s', size: %d, ttl: %d",
							m_cacheBucketName,
							(ridcClient!=null)?ridcClient.getConfig().getConnectionString():"<none>",
									maxUserCacheSize,
									cacheTimeoutMs),
							ILog.Level.TRACE);
		}

		// The security groups resolver is kept apart from the list because it always runs first
		// and its result is the starting level.
		m_securityGroupsResolver = new AccessResolverSecurityGroups();

		m_accessResolvers = new ArrayList<IAccessResolver>();

		initializeCache(maxUserCacheSize, cacheTimeoutMs);
		setIdcClient(ridcClient);
	}

	@Override
	public void initializeCache(int maxCacheSize, long cacheTimeoutMs) {
		// Initial capacity is a quarter of the maximum, e.g. 1000 gives 250, and a maximum below 4
		// gives 0. Calling this again replaces the cache and drops every entry.
		m_userPermissionsCache = new ExpiringCache<String, CachedDataBinder>(maxCacheSize / 4, 		// initialCapacity,
				maxCacheSize,			// maxSize
				cacheTimeoutMs);
	}


	/**
	 *
	 * @see IUserSecurityCache#clearCache()
	 */
	@Override
	public void clearCache() {
		clearCache(null);
	}

	/**
	 * Clears the permissions cache, the server environment cache and the caches
	 * of all access resolvers.
	 */
	@Override
	public void clearCache(ITrace trace) {
		m_userPermissionsCache.clear();

		m_csEnvCache.clearCache(trace);

		for (IAccessResolver accessResolver : m_accessResolvers) {
			accessResolver.clearCache();
		}

		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(String.format("Cleared cache %s",m_cacheBucketName),ILog.Level.TRACE);
		}
	}

	@Override
	public void addAccessResolver(IAccessResolver accessResolver) {
		m_accessResolvers.add(accessResolver);
	}

	@Override
	/**
	 * @see IUserSecurityCache#getCacheIdForUser(IdcContext)
	 */
	@Deprecated
	public CacheId getCacheIdForUser(IdcContext userContext) {
		// Errors are logged and turned into null instead of being thrown.
		try {
			return getCacheIdForUser(userContext, null);
		}
		catch (IdcClientException ice) {
			m_log.log(
					ice.getMessage(),
					ILog.Level.ERROR);
		}
		return null;
	}

	/**
	 * @see IUserSecurityCache#getCacheIdForUser(IdcContext, ITrace)
	 */
	@Override
	public CacheId getCacheIdForUser(IdcContext userContext, ITrace trace) throws IdcClientException {
		// This always asks the server, even when the user is already cached, and replaces the
		// cached entry. The key is the user name found in the returned permissions.
		CachedDataBinder cdb = getServiceCallUtils().getUserPermissions(getIdcClient(), userContext, trace);

		DataBinder permissions = cdb.getBinder();
		// No permissions means no CacheId, and nothing is cached.
		if (permissions == null) {
			return null;
		}

		String userName = getServiceCallUtils().getUser(permissions);
		CacheId cacheId = new CacheId(userName, userContext);

		putPermissions(cacheId, cdb);

		return cacheId;
	}

	@Override
	/**
	 * @see IUserSecurityCache#removeCacheId(CacheId)
	 */
	public DataBinder removeCacheId(CacheId cacheId) {
		CachedDataBinder permissions = removePermissions(cacheId);
		return (permissions == null ? null : permissions.getBinder());
	}

	@Override
	/**
	 * @see IUserSecurityCache#getAccessLevelForDocument(CacheId, DataObject)
	 */
	@Deprecated
	public int getAccessLevelForDocument(CacheId cacheId, DataObject document) {
		// On a server error the error is logged and level 0 is returned.
		try {
			return getAccessLevelForDocument(cacheId, document, null);
		}
		catch (IdcClientException ice) {
			m_log.log(
					ice.getMessage(),
					ILog.Level.ERROR);
		}
		return 0; //default
	}
	
	@Override
	/**
	 * @see IUserSecurityCache#getAccessLevelForDocument(CacheId, DataObject, ITrace)
	 */
	public int getAccessLevelForDocument(CacheId cacheId, DataObject document, ITrace trace) throws IdcClientException {
		if (document == null) {
			throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_dataobject_not_allowed());
		}

		// Permissions are fetched before the section opens, so a failed fetch leaves the trace
		// stack unchanged.
		DataBinder userPermissions = getPermissions(cacheId, trace);

		boolean securityGroupsFullAccess = true;
		if (trace!=null) {
			trace.addTraceStartSection(ITrace.Kind.none, String.format("getAccessLevelForDocument(%s, %s)", cacheId.getUserName(), Trace.getDocTraceId(document)));
		}
		int accessLevel = m_securityGroupsResolver.resolveAccessLevel(document, userPermissions, trace).intValue();
		// 15 is full (admin) access; the ACL resolver is skipped then.
		if (accessLevel != 15)
			securityGroupsFullAccess = false;

		// apply other access resolvers
		for (IAccessResolver resolver : m_accessResolvers) {
			if(securityGroupsFullAccess && (resolver instanceof AccessResolverAcl))
				continue;

			Integer newAccess = resolver.resolveAccessLevel(document, userPermissions, trace);
			// A null result leaves the level as it is. Example: groups give 15 and accounts give
			// 3, so the level becomes 15 & 3 = 3.
			if (newAccess != null) {
				// keep only the rights granted by every resolver.
				accessLevel = (accessLevel & newAccess.intValue());
			}
		}
		// Restrict access to RWD
		accessLevel &= 7;

		// The delete bit is added after the mask to 7 and needs write access from the resolvers;
		// for example, 3 becomes 7.
		if (isAuthorDelete(cacheId, document, accessLevel, trace)) {
			// ADD DELETE if the server allows author delete and user is author.
            accessLevel |= 4;
		}
		if (trace!=null) {
			// Closes the section opened above. The prefix shows the final level, e.g. RWD for 7.
			trace.addTraceEndSection(accessLevel);
		}
		return accessLevel;
	}

	/**
	 * Returns true if author delete is enabled on the server, the access level
	 * includes write and the user is the document author.
	 *
	 * @param document
	 * @param trace 
	 * @return
	 * @throws IdcClientException 
	 */
	public boolean isAuthorDelete(CacheId cacheId, DataObject document, int docAccessLevel, ITrace trace) throws IdcClientException {
		boolean isAuthorDeleteAllowed = false;
		String docAuthor = document.get("dDocAuthor");
		if (trace!=null) {
			trace.addTraceStartSection(ITrace.Kind.none, String.format("isAuthorDelete(%s, %s, %s)", cacheId.getUserName(), docAuthor, Trace.getDocTraceId(document)));
		}
		// The server setting is checked first. The name comparison ignores case, and a document
		// without dDocAuthor never matches.
		if (m_csEnvCache.isAuthorDeleteEnabled(trace)
				&& (docAccessLevel & 2) != 0
				&& cacheId.getUserName().equalsIgnoreCase(docAuthor)) {
			isAuthorDeleteAllowed = true;

			if (trace!=null) {
				trace.addTrace(ITrace.Kind.none, String.format("isAuthorDelete(%s: %s, %s)", "adding DELETE rights for", docAuthor, Trace.getDocTraceId(document)));
			}
		}
		if (trace!=null) {
			trace.addTraceEndSection();
		}
		return isAuthorDeleteAllowed;
	}

	@Override
	/**
	 * @see IUserSecurityCache#isAdmin(CacheId, DataObject, AdminType)
	 */
	@Deprecated
	public boolean isAdmin(CacheId cacheId, DataObject document, AdminType adminType) {
		try {
			return isAdmin(cacheId, document, adminType, null);
		}
		catch (IdcClientException ice) {
			m_log.log(
					ice.getMessage(),
					ILog.Level.ERROR);
		}
		// Sane default from IdcClientException.
		return false;
	}
	
	@Override
	/**
	 * Checks whether the resolver of the given admin type grants full access.
	 * 
	 * Returns false if (document==null) || (adminType==null).
	 */
	public boolean isAdmin(CacheId cacheId, 
						   DataObject document, 
						   AdminType adminType, 
						   ITrace trace) throws IdcClientException {
		boolean isAdmin = false;
		// Both checks come before getPermissions, so a null type or document costs no server call
		// and opens no trace section.
		if (adminType == null) {
			return false;
		}
		if (document==null)
			return false;

		DataBinder userPermissions = getPermissions(cacheId, trace);
		if (trace!=null) {
			trace.addTraceStartSection(ITrace.Kind.none, String.format("isAdmin(%s, %s, %s)", cacheId.getUserName(), Trace.getDocTraceId(document), adminType));
		}
		switch(adminType) {
		case GROUP:
			// Admin means level 15 from this resolver alone, before any other resolver narrows it.
			isAdmin = (15 == m_securityGroupsResolver.resolveAccessLevel(document, userPermissions, trace).intValue());
			break;
		case ACCOUNT:

			// find AccessResolverAccounts instance.
			for (IAccessResolver accessResolver : m_accessResolvers) {
				// Only the first registered accounts resolver is asked. With none registered, the
				// result stays false.
				if (accessResolver instanceof AccessResolverAccounts) {
					Integer value = accessResolver.resolveAccessLevel(document, userPermissions, trace);
					isAdmin = (value != null && 15 == value.intValue());
					break;
				}
			}

			break;
		case ACL:
			// find AccessResolverAcl instance.
			for (IAccessResolver accessResolver : m_accessResolvers) {
				// As with accounts, only the first ACL resolver counts, and none means false.
				if (accessResolver instanceof AccessResolverAcl) {
					Integer value = accessResolver.resolveAccessLevel(document, userPermissions, trace);
					isAdmin = (value != null && 15==value.intValue());
					break;
				}
			}

			break;
		}
		if (trace!=null) {
			trace.addTraceEndSection(isAdmin, adminType);
		}
		return isAdmin;
	}

	@Override
	public IUserSecurityFlags getUserSecurityFlags(CacheId cacheId, ITrace trace) throws IdcClientException {
		DataBinder resolvedPermissions = getPermissions(cacheId, trace);
		// The cached permissions must carry the UserSecurityFlags result set. Without it an
		// exception is thrown rather than empty flags returned.
		DataResultSet userSecurityResultSet = resolvedPermissions.getResultSet("UserSecurityFlags");

		if(userSecurityResultSet == null) {
			throw new IdcClientException(RIDCMessages.model_resultset_not_found("UserSecurityFlags"));
		}

		return new UserSecurityFlags(userSecurityResultSet);
	}

	/**
	 * Sets the IdcClient for this IUserSecurityCache.
	 * 
	 * @param ridcClient
	 */
	public void setIdcClient(IdcClient ridcClient) {
		m_idcClient = ridcClient;
	}

	/**
	 * Gets the IdcClient for this IUserSecurityCache.
	 * 
	 * @return IdcClient
	 */
	public IdcClient getIdcClient() {
		return m_idcClient;
	}

	/**
	 * @return the IServiceCallUtils instance for this client.
	 */
	public IServiceCallUtils getServiceCallUtils() {
		return m_serviceCallUtils;
	}

	/**
	 * Sets the IServiceCallUtils instance for this client.
	 * 
	 * @param serviceCallUtils
	 */
	public void setServiceCallUtils(IServiceCallUtils serviceCallUtils) {
		m_serviceCallUtils = serviceCallUtils;
	}

	/**
	 * 
	 * @return size of the cache in use
	 */
	public int getInUseCount() {
		long size = m_userPermissionsCache.size();
		int retVal = (int)size;
		// ExpiringCache reports a long, so a size outside the int range throws instead of
		// wrapping.
		if (retVal != size) {
			throw new IllegalArgumentException("Size overflow");
		}

		return retVal;
	}

	/**
	 * 
	 * Calls back into the cache to have it remove all stale entries.
	 */
	public void removeStaleEntries() {
		long sizeBefore = m_userPermissionsCache.size();
		// removeExpiredEntries returns the size left, so the difference is the number removed.
		// Example: 10 before and 7 after logs 3.
		long sizeAfter = m_userPermissionsCache.removeExpiredEntries();

		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(
					String.format(
							"removed %d stale permissions, %d remaining in cache %s",
							(sizeBefore - sizeAfter),
							sizeAfter,
							m_cacheBucketName),
							ILog.Level.TRACE);
		}
	}

	public DataBinder getPermissions(CacheId cacheId, ITrace trace) throws IdcClientException {
		// A null CacheId or a missing or empty user name throws before the cache is read.
		if (cacheId == null ||
				cacheId.getUserName() == null ||
				cacheId.getUserName().length() == 0) {
			throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_cacheid_not_allowed());
		}

		CachedDataBinder cachedDataBinder = m_userPermissionsCache.get(cacheId.getUserName());
		if (cachedDataBinder == null) {

			String internedUserName = cacheId.getUserName().intern();
			// syncronization region on the interned userName string. This ensures only one thread 
			// will try to populate the cache for a given user, while also keeping the memory 
			// footprint low by not storing a reference for each user.
			synchronized(internedUserName) {
				// The cache is read again inside the lock so a thread that waited uses the entry
				// the first thread stored instead of calling the server again.
				cachedDataBinder = m_userPermissionsCache.get(cacheId.getUserName());
				if (cachedDataBinder == null) {

					// Permissions are fetched with the user's own context from the CacheId.
					CachedDataBinder cdb = getServiceCallUtils().getUserPermissions(getIdcClient(), cacheId.getUserContext(), trace);
					putPermissions(cacheId, cdb);
					cachedDataBinder = m_userPermissionsCache.get(cacheId.getUserName());
					if (cachedDataBinder == null) {
						// Thrown when the cache does not hold the entry just put, so callers never
						// receive null permissions.
						throw new IllegalArgumentException("Permissions not obtained from cache for : " + internedUserName);
					}
				}
			}
		}

		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(
					String.format(
							"Returning permissions for %s from cache %s (inserted at %d)",
							cacheId.getUserName(),
							m_cacheBucketName,
							cachedDataBinder.getBinderFetchTime()),
							ILog.Level.TRACE);
		}

		return cachedDataBinder.getBinder();
	}

	protected void putPermissions(CacheId cacheId, CachedDataBinder permissions) {
		// An existing entry for the same user name is replaced.
		m_userPermissionsCache.put(cacheId.getUserName(), permissions);

		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			m_log.log(
					String.format(
							"Added permissions for %s to cache %s at %d",
							cacheId.getUserName(),
							m_cacheBucketName,
							permissions.getBinderFetchTime()),
							ILog.Level.TRACE);
		}
	}

	protected CachedDataBinder removePermissions(CacheId cacheId) {
		// Null when no entry is held for this user name.
		CachedDataBinder cachedDataBinder = m_userPermissionsCache.remove(cacheId.getUserName());

		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			if (cachedDataBinder != null) {
				m_log.log(
						String.format(
								"Removed permissions inserted at %d for %s from cache %s",
								cachedDataBinder.getBinderFetchTime(),
								cacheId.getUserName(),
								m_cacheBucketName),
								ILog.Level.TRACE);
			}
			else {
				m_log.log(
						String.format(
								"Permissions for %s are not present in cache %s and may already have been expired",
								cacheId.getUserName(),
								m_cacheBucketName),
								ILog.Level.TRACE);
			}
		}
		return cachedDataBinder;
	}
}
