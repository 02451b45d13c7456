package oracle.stellent.ridc.convenience.usersecurity.impl;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.convenience.usersecurity.IServiceCallUtils;

/**
 * Implementation of SecurityGroups, and ACCOUNT IAccessResolver.
 *
 * The AccessResolverSecurityGroups and AccessResolverAccounts are added
 * by default to this type of IUserSecurityCache.
 *
 */
public class UserSGAccountsCache extends UserSecurityGroupsCache {

	/**
	 * Convenience Constructor.
	 * @param idcClient
	 * @param maxUserCacheSize
	 * @param cacheTimeoutMs
	 * @param maxAdminCacheTimeoutMs
	 */
	public UserSGAccountsCache(
			IdcClient idcClient,
			int maxUserCacheSize,
			long cacheTimeoutMs,
			long maxAdminCacheTimeoutMs) {

		// No IdcContext is passed, so server environment calls run without a context.
		super(idcClient, maxUserCacheSize, cacheTimeoutMs, maxAdminCacheTimeoutMs, null);
		// m_csEnvCache is created by the super constructor, so the resolver can only be added
		// after that constructor returns. The resolver shares that environment cache.
		addAccessResolver(new AccessResolverAccounts(m_csEnvCache));
	}

	/**
	 * Convenience Constructor.
	 * @param idcClient
	 * @param maxUserCacheSize
	 * @param cacheTimeoutMs
	 * @param maxAdminCacheTimeoutMs
	 * @param idcContext
	 */
	public UserSGAccountsCache(
			IdcClient idcClient,
			int maxUserCacheSize,
			long cacheTimeoutMs,
			long maxAdminCacheTimeoutMs,
			IdcContext idcContext) {

		super(idcClient, maxUserCacheSize, cacheTimeoutMs, maxAdminCacheTimeoutMs, idcContext);
		addAccessResolver(new AccessResolverAccounts(m_csEnvCache));
	}

	/**
	 * Constructor with explicit service call utilities.
	 * @param idcClient
	 * @param maxUserCacheSize
	 * @param cacheTimeoutMs
	 * @param maxAdminCacheTimeoutMs
	 * @param idcContext
	 * @param serviceCallUtils
	 */
	public UserSGAccountsCache(
			IdcClient idcClient,
			int maxUserCacheSize,
			long cacheTimeoutMs,
			long maxAdminCacheTimeoutMs,
			IdcContext idcContext,
			IServiceCallUtils serviceCallUtils) {

		// The given serviceCallUtils also serves the environment cache that the super constructor
		// builds.
		super(idcClient, 
				maxUserCacheSize, 
				cacheTimeoutMs, 
				maxAdminCacheTimeoutMs, 
				idcContext,
				serviceCallUtils);
		
		addAccessResolver(new AccessResolverAccounts(m_csEnvCache));
	}

}
