package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.List;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILog.Level;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.convenience.usersecurity.IServiceCallUtils;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.convenience.usersecurity.ITrace.Kind;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * Maintains an in-memory cache of environment data from a UCM Server instance.
 */
public class CSEnvCache {

	private IdcClient m_idcClient;
	/**
	 * Wraps the caller's context so it can be replaced when the server session expires.
	 * getIdcContext locks on this instance.
	 */
	private TimedIdcContext m_timedCtx;
	private IServiceCallUtils m_serviceCallUtils;
	/**
	 * Never below 120000 ms; the constructor raises smaller values.
	 */
	private long m_timeToLive;
	private ILog m_log;
	
	// Locks around the update of the cache contents
	private final Object m_Synchronizer = new Object();

	// Timestamp giving cache contents freshness
	private volatile long m_writeTime = 0L;

	// Cache contents from received server data (objects begin as null, change as
	// a non-null)
	private volatile Boolean m_usingAccounts = null;
	/**
	 * Derived flag: true when UseEntitySecurity is true or collaboration is enabled. The Boolean
	 * fields stay null until the first successful fetch and are unboxed by the accessors.
	 */
	private volatile Boolean m_usingAcl = null;
	private volatile Boolean m_usingCollab =  null;
	private volatile Boolean m_using11gDefaultAcl = null;
	private volatile Boolean m_usingAclRoles = null;
	private volatile Boolean m_usingAuthorDelete =  null;
	/**
	 * The raw comma-separated setting, possibly null. It is parsed on each isInSpecialAuthGroups
	 * call.
	 */
	private volatile String m_specialAuthGroups = null;

	private static final String CACHE_EXPLICITLY_EXPIRED = "Environment cache contents explicitly expired";
	private static final String PERFORMING_CACHE_UPDATE = "Performing environment cache update";
	private static final String SKIPPING_CACHE_UPDATE = "Environment cache update can be skipped (cache was concurrently updated by another thread)";
	private static final String USING_ACL_TRUE = "isUsingAcl() = true";
	private static final String USING_ACL_FALSE = "isUsingAcl() = false";
	private static final String COLLAB_MODEL_TRUE = "isCollaborationModel() = true";
	private static final String COLLAB_MODEL_FALSE = "isCollaborationModel() = false";
	private static final String USING_11G_ACL_TRUE = "isUsing11gDefaultAcl() = true";
	private static final String USING_11G_ACL_FALSE = "isUsing11gDefaultAcl() = false";
	private static final String USING_ACL_ROLES_TRUE = "isUsingAclRoles() = true";
	private static final String USING_ACL_ROLES_FALSE = "isUsingAclRoles() = false";
	private static final String AUTHOR_DELETE_TRUE = "isAuthorDeleteEnabled() = true";
	private static final String AUTHOR_DELETE_FALSE = "isAuthorDeleteEnabled() = false";
	private static final String USING_ACCOUNTS_TRUE = "isUsingAccounts() = true";
	private static final String USING_ACCOUNTS_FALSE = "isUsingAccounts() = false";

	/**
	 * Uses the default ServiceCallUtils.
	 */
	@Deprecated
	public CSEnvCache(IdcClient idcClient, IdcContext idcContext, long timeToLive) {
		this(idcClient, idcContext, timeToLive, new ServiceCallUtils());
	}
	public CSEnvCache(IdcClient idcClient, IdcContext idcContext, long timeToLive, IServiceCallUtils serviceCallUtils) {
		
		m_log = LogFactory.getLog(this.getClass());  // Initialize logging component

		// Save the inputs to be used by the cache updater
		m_idcClient = idcClient;
		
		// The null context is replaced by an empty one below. AuthorDelete can then only be read
		// if that context carries admin rights.
		if (idcContext == null && m_log.isLogEnabled( Level.WARN ) ) {
			m_log.log("isAuthorDelete detection requires an admin context", Level.WARN);
		}
		
		// Set up the Timed IdcContext
		m_timedCtx = new TimedIdcContext((idcContext==null)?new IdcContext():idcContext, m_idcClient);
		
		// Check the minimum cache lifespan.  If it is shorter than our interval, then
		// we may as well bump it to our interval, so that we can minimize the number
		// of times we refresh the cache.
		if ( timeToLive < 120L * 1000L )
		{
			// Example: a requested 30000 ms becomes 120000 ms, while 300000 ms is kept as given.
			timeToLive = 120L * 1000L;
		}
		
		m_timeToLive = timeToLive;
		// A null argument falls back to the default implementation, so m_serviceCallUtils is never
		// null.
		m_serviceCallUtils = (serviceCallUtils == null)? new ServiceCallUtils() : serviceCallUtils;
	}
	
	/**
	 * Provides access to the Service Call Utilities implementation.
	 * 
	 * @return {@link IServiceCallUtils }
	 */
	public IServiceCallUtils getServiceCallUtils()
	{
		return m_serviceCallUtils;
	}

	/**
	 * Provides access to the IdcClient settings.
	 * 
	 * @return {@link IdcClient}
	 */
	public IdcClient getIdcClient() {
		return m_idcClient;
	}

	/**
	 * Provides access to the IdcContext settings.
	 * 
	 * @return {@link IdcContext}
	 */
	public IdcContext getIdcContext() {
		
		// Check the context's validity on every interval (2 min) and refresh it if expired
		synchronized(m_timedCtx) {
			// The ping happens only after two minutes without use. The context is replaced only
			// when that ping reports the session expired. The && order keeps the ping off the
			// common path.
			if (m_timedCtx.isTimeToCheck() && m_timedCtx.hasContextExpired()) {
				m_timedCtx.refresh();
			}
			// Every access restarts the idle clock, so a context in steady use is never pinged.
			m_timedCtx.setLastUsedTime(System.currentTimeMillis());
		}
		return m_timedCtx.getIdcContext();
	}

	/**
	 * Provide access to the environment's time to live setting (in milliseconds).
	 * 
	 * @return Time to live
	 */
	public long getTimeToLive() {
		return m_timeToLive;
	}

	/**
	 * Allow clearing the contents of the cache to be performed manually.
	 * (The contents are fetched again from the server on the next operation.)
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 */
	public void clearCache(ITrace trace) {
		// Zero makes the next age check exceed any time to live, forcing a refetch on the next
		// query. The cached values remain readable until then.
		m_writeTime = 0L;
		
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, CACHE_EXPLICITLY_EXPIRED );
		}
	}

	/**
	 * Return "AuthorDelete" setting.
	 * 
	 * *Note:* The authenticated user MUST have admin privilege (or super admin or sysmanager
	 * privilege) in order to successfully determine this setting.  Otherwise, a false value
	 * may be returned to the caller.
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` if "AuthorDelete" is enabled; `false`, otherwise
	 * @throws {@link IdcClientException}
	 */
	public boolean isAuthorDeleteEnabled(ITrace trace) throws IdcClientException {
		// Update the cache, if necessary
		updateCacheIfExpired(trace);

		// OK, to answer the question of whether or not AuthorDelete is
		// enabled on the server, we know the cache for this object is fresh at this
		// point, let's do the analysis
		boolean retVal = m_usingAuthorDelete;
		
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, (retVal == true) ? AUTHOR_DELETE_TRUE : AUTHOR_DELETE_FALSE );
		}
		
		return retVal;
	}

	/**
	 * Return "UseAccounts" setting.
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` if "UseAccounts" is enabled; `false`, otherwise
	 * @throws IdcClientException
	 */
	public boolean isUsingAccounts(ITrace trace) throws IdcClientException {
		// Update the cache, if necessary
		updateCacheIfExpired(trace);
		
		// OK, to answer the question of whether or not UseAccounts is
		// enabled on the server, we know the cache for this object is fresh at this
		// point, let's do the analysis
	
		boolean retVal = m_usingAccounts;
	
		if ( trace != null )
		{
			trace.addTrace( Kind.account, (retVal == true) ? USING_ACCOUNTS_TRUE : USING_ACCOUNTS_FALSE );
		}
		
		return retVal;
	}

	/**
	 * Return ACL enablement, based on the server ACL setting (or the collaboration setting).
	 * 
	 * @param {@link  ITrace}  A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` is ACLs are enabled; `false`, otherwise
	 * @throws IdcClientException
	 */
	public boolean isUsingAcl(ITrace trace) throws IdcClientException {
		// Update the cache, if necessary
		updateCacheIfExpired(trace);

		// OK, to answer the question of whether or not UseEntitySecurity is
		// enabled on the server, we know the cache for this object is fresh at this
		// point, let's do the analysis
		
		boolean retVal = m_usingAcl;
		
		if ( trace != null )
		{
			trace.addTrace( Kind.acl, (retVal == true) ? USING_ACL_TRUE : USING_ACL_FALSE );
		}
		
		return retVal;
	}

	/**
	 * If collaboration model is enabled
	 * 
	 * @param {@link  ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` is Collaboration is enabled; `false`, otherwise
	 * @throws IdcClientException if the update data cannot be fetched from the server
	 */
	public boolean isCollaborationModel(ITrace trace) throws IdcClientException {
		// Update the cache, if necessary
		updateCacheIfExpired(trace);

		// OK, to answer the question of whether or not UseCollaboration is
		// enabled on the server, we know the cache for this object is fresh at this
		// point, let's do the analysis
	
		boolean retVal = m_usingCollab;
		
		if ( trace != null )
		{
			trace.addTrace( Kind.acl, (retVal == true) ? COLLAB_MODEL_TRUE : COLLAB_MODEL_FALSE );
		}
		
		return retVal;
	}

	/**
	 * If the 11g ACL style of ACL authorization is in use (as opposed
	 * to the "strict" ACL model)
	 * 
	 * @param { @link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` if 11g ACL style of authorization is in use; `false`, otherwise.
	 * @throws IdcClientException if the update data cannot be fetched from the server.
	 */
	public boolean isUsing11gDefaultAcl(ITrace trace) throws IdcClientException {
		// Update the cache, if necessary
		updateCacheIfExpired(trace);

		// OK, to answer the question of whether or not AccessListPrivilegesGrantedWhenEmpty is
		// enabled on the server, we know the cache for this object is fresh at this
		// point, let's do the analysis
	
		boolean retVal = m_using11gDefaultAcl;
		
		if ( trace != null )
		{
			trace.addTrace( Kind.acl, (retVal == true) ? USING_11G_ACL_TRUE : USING_11G_ACL_FALSE );
		}
		
		return retVal;
	}

	/**
	 * If the server exposes ACL roles feature.
	 * 
	 * @param {@link ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return `true` if ACL roles are enabled; `false`, otherwise
	 * @throws IdcClientException
	 */
	public boolean isUsingAclRoles(ITrace trace) throws IdcClientException {
		// Update the cache, if necessary
		updateCacheIfExpired(trace);
		
		// OK, to answer the question of whether or not the RoleEntityACL feature is
		// present on the server, we know the cache for this object is fresh at this
		// point, let's do the analysis
		
		boolean retVal = m_usingAclRoles;
	
		if ( trace != null )
		{
			trace.addTrace( Kind.acl, (retVal == true) ? USING_ACL_ROLES_TRUE : USING_ACL_ROLES_FALSE );
		}
	
		return retVal;
	}

	/**
	 * Is the group amongst the special authorization groups for which ACLs are ignored by design.
	 * 
	 * @param 	groupName 	the security group to check
	 * @param	{@link ITrace} 	A trace instance used for detailed progress messages (`null` for no tracing)
	 * @return					true if the group name is in the special auth groups; false, otherwise
	 * @throws IdcClientException if the update data cannot be fetched from the server.
	 */
	public boolean isInSpecialAuthGroups(String groupName, ITrace trace) throws IdcClientException {

		updateCacheIfExpired(trace);

		// Assume no match until we have occasion to disabuse ourselves of that notion
		boolean retVal = false;

		// Null or empty group names never match. The name is trimmed before comparing.
		if (groupName != null && !StringTools.isEmpty(groupName)) {
			groupName = groupName.trim();
			if (m_specialAuthGroups != null && !StringTools.isEmpty(m_specialAuthGroups)) {
				// Example: " HR, Legal " splits into " HR" and " Legal ". Each part is trimmed, so
				// "Legal" matches. The comparison is case-sensitive.
				String groups[] = m_specialAuthGroups.split(",");
				for (String s : groups) {
					if ((s != null) && groupName.equals(s.trim())) {
						retVal = true;
						break;
					}
				}
			}
		}
		
		if ( trace != null )
		{
			// groupName is the trimmed value here.
			trace.addTrace( Kind.acl, String.format( "isInSpecialAuthGroups(%s) = %s", groupName, retVal ));
		}

		return retVal;
	}

	/**
	 * Update the cache if the contents have expired (are non-null, but do not reflect
	 * the updated state information from the server).
	 * 
	 * @param {@link  ITrace} A trace instance used for detailed progress messages (`null` for no tracing)
	 * @throws IdcClientException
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
						// If getServerData throws, m_writeTime is not advanced, so the next query
						// retries the fetch.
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
	 * Helper method for performing the cache updates
	 * 
	 * @param trace A trace instance used for detailed progress messages (null for no tracing)
	 * @throws IdcClientException
	 */
	private void getServerData(ITrace trace) throws IdcClientException {

		// Issue the request
		String param = "AuthorDelete";
		// getIdcContext may ping the server and refresh the session before the request is sent.
		CachedDataBinder childBinder = getServiceCallUtils().getServerEnvironment(getIdcClient(), getIdcContext(), trace);

		// Dig out the binder properties
		DataBinder binder = childBinder.getBinder();

		String value;

		value = binder.getLocal(param);
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, String.format( "%s=%s", param, value ) );
		}
		
		// Rule used for every flag: "1", or any value starting with t or T, means true. Examples:
		// "true" and "T" give true; "0", "yes" and a missing value give false.
		m_usingAuthorDelete = (value != null && ((value.equals("1")) || (value.toLowerCase().startsWith("t"))));

		param = "UseAccounts";
		value = binder.getLocal(param);
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, String.format( "%s=%s", param, value ) );
		}
		m_usingAccounts = (value != null && ((value.equals("1")) || (value.toLowerCase().startsWith("t"))));

		param = "UseCollaboration";
		value = binder.getLocal(param);
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, String.format( "%s=%s", param, value ) );
		}
		m_usingCollab = (value != null && ((value.equals("1")) || (value.toLowerCase().startsWith("t"))));

		// ACLs are turned on if either of these values are true
		param = "UseEntitySecurity";
		value = binder.getLocal(param);
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, String.format( "%s=%s", param, value ) );
		}
		// Must run after m_usingCollab is assigned, because collaboration alone also turns ACLs
		// on.
		m_usingAcl = (((value != null && ((value.equals("1")) || (value.toLowerCase().startsWith("t")))))
				|| (m_usingCollab == true));

		param = "AccessListPrivilegesGrantedWhenEmpty";
		value = binder.getLocal(param);
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, String.format( "%s=%s", param, value ) );
		}
		m_using11gDefaultAcl = (value != null && ((value.equals("1")) || (value.toLowerCase().startsWith("t"))));

		/* Look at the feature information being returned */
		DataResultSet drset = binder.getResultSet("Features");

		// Pull out the field data.
		boolean usingAclRoles = false;

		// First, floss the return for the field data.
		
		String featureName;  // *Note:* Name will have unexpected case.
		
		List<DataObject> listRows = drset.getRows();
		
		for ( DataObject row : listRows )
		{
			featureName = row.get("idcFeatureName");

			// The feature name is compared case-insensitively because its case varies. The first
			// match ends the scan.
			if ( "RoleEntityACL".equalsIgnoreCase( featureName ))
			{
				// We've got what we need ...
				usingAclRoles = true;
				
				if ( trace != null )
				{
					trace.addTrace( Kind.cache, String.format("idcFeatureName=%s, idcFeatureVersion=%s, idcFeatureLevel=%s",
							row.get("idcFeatureName"), row.get("idcFeatureVersion"), row.get("idcFeatureLevel") ) );
				}
				
				// Early break
				break; // out of for each
			}
		}
		// Assigned once after the scan, so readers never see an intermediate value of the field.
		m_usingAclRoles = usingAclRoles;
		
		param = "SpecialAuthGroups";
		// Stored unparsed; splitting and trimming happen at lookup time.
		m_specialAuthGroups = binder.getLocal(param);
		if ( trace != null )
		{
			trace.addTrace( Kind.cache, String.format( "%s=%s", param, m_specialAuthGroups ) );
		}
	}
}
