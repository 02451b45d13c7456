package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILog.Level;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.convenience.usersecurity.IServiceCallUtils;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.convenience.usersecurity.ITrace.Kind;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * Maintains an in-memory cache of alias data from a UCM Server instance.
 */
public class AliasCache {
	
	/**
	 * Logger for this class; only the missing "AliasUserMap" warning goes through it.
	 */
	protected ILog m_log;
	
	/**
	 * Source of the client, context, call utilities and time to live. Every fetch and every
	 * freshness check reads them from here, so the alias cache expires on the same schedule as the
	 * environment cache.
	 */
	protected CSEnvCache m_environmentCache;

	// Locks around the update of the cache contents
	protected final Object m_Synchronizer = new Object();

	// Timestamp giving cache contents freshness
	protected volatile long m_writeTime = 0L;

	// Cache contents from received server data (wrapped as a
	// ConcurrentHashMap, object begins as null, changes as
	// a non-null)
	protected volatile ConcurrentHashMap<String, List<String>> m_aliasMap = null;

	// Cache status messages for trace output
	protected static final String CACHE_EXPLICITLY_EXPIRED = "Aliases cache contents explicitly expired";
	protected static final String PERFORMING_CACHE_UPDATE = "Performing aliases cache update";
	protected static final String SKIPPING_CACHE_UPDATE = "Aliases cache update can be skipped (cache was concurrently updated by another thread)";

	/**
	 * environmentCache must be non-null, since every lookup reaches it through getTimeToLive
	 * before anything else happens.
	 */
	public AliasCache(CSEnvCache environmentCache) {
		// Initialize logging component
		m_log = LogFactory.getLog(this.getClass());
		
		m_environmentCache = environmentCache;
	}

	/**
	 * Private helper for fetching the Service Call Utilities setting
	 * from the environment cache.
	 * 
	 * @return ServiceCallUtilities instance or null
	 */
	private IServiceCallUtils getServiceCallUtils() {
		return m_environmentCache.getServiceCallUtils();
	}
	/**
	 * Private helper for fetching the IdcClient setting from
	 * the environment cache.
	 * 
	 * @return IdcClient instance
	 */
	private IdcClient getIdcClient() {
		return m_environmentCache.getIdcClient();
	}
	
	/**
	 * Private helper for fetching the IdcContext setting from
	 * the environment cache.
	 * 
	 * @return IdcContext instance
	 */
	private IdcContext getIdcContext() {
		// Each call may ping the server and swap in a refreshed context (see
		// CSEnvCache.getIdcContext).
		return m_environmentCache.getIdcContext();
	}

	/**
	 * Private helper for fetching the Time To Live setting from
	 * the environment cache.
	 * 
	 * @return Cache time to live (in milliseconds)
	 */
	private long getTimeToLive() {
		return m_environmentCache.getTimeToLive();
	}

	/**
	 * Allow clearing the contents of the cache to be performed manually.
	 * (The contents are fetched again from the server on the next operation.)
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 */
	public void clearCache(ITrace trace) {
		// Zero makes the next age check exceed any time to live, so the next lookup refetches. The
		// current map stays readable until that fetch replaces it.
		m_writeTime = 0L;
		
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, CACHE_EXPLICITLY_EXPIRED );
		}
	}

	/**
	 * Check whether a given user is a member of a given UCM alias.
	 * 
	 * @param userName
	 * @param aliasName
	 * @param {@link  ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` if the specified user is a member of the alias; `false`, otherwise.
	 * @throws {@link IdcClientException } if the update data cannot be fetched from the server
	 */
	public boolean isUserInAlias(String userName, String aliasName, ITrace trace) throws IdcClientException {

		// If the cache needs to be updated, get the aliases query from the server
		// and store it in the alias map.
		updateCacheIfExpired(trace);

		// Okay, to answer the question of whether or not the user is a member
		// of the alias, we know the cache for this object is fresh at this
		// point, let's do the analysis.
		
		// Assume false until proven true...
		boolean retVal = false; 
		
		// Sanity check inputs
		if ( userName != null && aliasName != null )
		{
			// Look up the alias's user list
			List<String> listOfUsers = m_aliasMap.get( aliasName );
			// An alias absent from the server data answers false rather than raising an error.
			if ( listOfUsers != null )
			{
				// The match is exact and case-sensitive. Duplicate rows for the same user change
				// nothing here.
				if ( listOfUsers.contains( userName ) )
				{
					retVal = true; // user is in the alias
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Check the cache's current freshness.  If the cache has exceeded its
	 * lifetime, then refresh the data from the server.
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @throws {@link IdcClientException} if the update data cannot be fetched from the server.
	 */
	private void updateCacheIfExpired(ITrace trace) throws IdcClientException {
		// Is the cache out of date?
		if (System.currentTimeMillis() - m_writeTime > getTimeToLive()) {
			// Gain exclusive access to update the contents
			synchronized (m_Synchronizer) {
				// Did we wait on another thread doing the update (in which
				// case we have nothing more to do, we can return) ...
				if (System.currentTimeMillis() - m_writeTime > getTimeToLive()) {
					// Not updated by another thread, we're it ...
					if ( trace != null )
					{
						// If getServerData throws, m_writeTime is not advanced, so the next call
						// retries. The previously published map is left in place.
						trace.addTrace( Kind.cache, PERFORMING_CACHE_UPDATE );
					}
					
					// ... Fetch data from the server
					getServerData(trace);

					// Update the cache's freshness tracker
					m_writeTime = System.currentTimeMillis();
				}
				else
				{
					if ( trace != null )
					{
						trace.addTrace( Kind.cache, SKIPPING_CACHE_UPDATE );
					}
				}
			}
		}
	}

	/**
	 * Make a query for "Aliases" on the server, and update our internal data
	 * with the server data.
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @throws IdcClientException if the update data cannot be fetched from the server
	 */
	private void getServerData(ITrace trace) throws IdcClientException {
		
		// Initialize local vars for values to be fetched from server.
		// Update these in a single operation to the permanent holders
		// at the end (prevent anyone from getting a cached value while
		// we are writing it).

		// Issue the request
		CachedDataBinder childBinder = getServiceCallUtils().getAliasMap(getIdcClient(), getIdcContext(), trace);

		// Dig out the binder properties
		DataBinder binder = childBinder.getBinder();

		// Prepare a map to store alias user lists prior to storing them
		// in the permanent cache
		ConcurrentHashMap<String, List<String>> tmpAliasMap;
		// A new map on every fetch, so users removed on the server disappear instead of lingering
		// from an earlier fetch.
		tmpAliasMap = new ConcurrentHashMap<String, List<String>>();

		/* Look at the alias information being returned */
		DataResultSet drset = binder.getResultSet("AliasUserMap");
		
		// First, floss the return for the field data.
		if ( drset != null )
		{
			String alias;
			String userName;
			
			// And then fetch the DataResultSet rows ...
			List<DataObject> listUsers = drset.getRows();
			
			// ... And conslidate users by alias
			for ( DataObject row : listUsers )
			{
				alias = row.get("dAlias");
				userName = row.get("dUserName");
				
				// This user is a member of the given alias...
				List<String> aliasList = tmpAliasMap.get(alias);
				
				// Rows come one per alias and user, and the first row for an alias creates its
				// list. Example: rows (A,u1), (A,u2), (B,u1) give A=[u1,u2] and B=[u1].
				if (aliasList == null) {
					aliasList = new ArrayList<String>();
					tmpAliasMap.put(alias, aliasList);
				}
				
				aliasList.add(userName);
			}
		}
		else
		{
			// Without the result set the published map is empty, so every membership check answers
			// false until the next refresh.
			if ( m_log.isLogEnabled( Level.WARN ))
			{
				// DataResultSet not found
				m_log.log( "\"AliasUserMap\" ResultSet not present in returned GET_ALIASES response binder", Level.WARN );
			}
		}
		// Finally, update the object's permanent storage.
		// (Not until this point to do we make volatile state publicly visible.)
		m_aliasMap = tmpAliasMap;

	}
}
