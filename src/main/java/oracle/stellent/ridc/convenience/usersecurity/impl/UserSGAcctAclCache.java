package oracle.stellent.ridc.convenience.usersecurity.impl;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.convenience.usersecurity.IServiceCallUtils;

/**
 * Implementation of SecurityGroups, AccessResolverAccounts and AclAccessResolver.
 *
 * The AccessResolverSecurityGroups, AccessResolverAccounts and
 * AccessResolverAcl are added by default to this type of
 * IUserSecurityCache.
 *
 */
public class UserSGAcctAclCache extends UserSGAccountsCache {

	/**
	 * Convenience Constructor.
	 * @param idcClient
	 * @param maxUserCacheSize
	 * @param cacheTimeoutMs
	 * @param maxAdminCacheTimeoutMs
	 * @param idcContext
	 */
	public UserSGAcctAclCache(
			IdcClient idcClient,
			int maxUserCacheSize,
			long cacheTimeoutMs,
			long maxAdminCacheTimeoutMs,
			IdcContext idcContext) {

		// The super constructor registers the accounts resolver first, so the ACL resolver follows
		// it in the resolver list.
		super(idcClient, maxUserCacheSize, cacheTimeoutMs, maxAdminCacheTimeoutMs, idcContext);
		// getAccessLevelForDocument skips this resolver when the security groups alone already
		// grant level 15.
		addAccessResolver(new AccessResolverAcl(m_csEnvCache));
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
	public UserSGAcctAclCache(
			IdcClient idcClient,
			int maxUserCacheSize,
			long cacheTimeoutMs,
			long maxAdminCacheTimeoutMs,
			IdcContext idcContext,
			IServiceCallUtils serviceCallUtils) {
		
		super(idcClient,
				maxUserCacheSize,
				cacheTimeoutMs,
				maxAdminCacheTimeoutMs,
				idcContext,
				serviceCallUtils);
		
		addAccessResolver(new AccessResolverAcl(m_csEnvCache));
	}

}
