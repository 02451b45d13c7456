/*
 * Gathers the field and parameter names used by the folder-sharing requests, so request builders
 * and the code reading server replies share one spelling; most constants hold their own name as
 * their value.
 */
package oracle.webcenter.sync.impl;

/**
 * This class declares metadata field names specific to
 * collaboration (folder sharing).
 *
 */
public class SharingFields
{
    public static final String dAssignedUsers = "dAssignedUsers";

    public static final String dRoleName = "dRoleName";

    public static final String dUserID = "dUserID";

    public static final String SharedFolderUsers = "SharedFolderUsers";

    /**
     * Carries the folder id in each sharing request that SharingServiceImpl builds.
     */
    public static final String item = "item";

    public static final String dShareMessage = "dShareMessage";
    
    public static final String SharedLinks = "SharedLinks";
    
    public static final String dLinkID = "dLinkID";
    
    public static final String dLinkName = "dLinkName";
    
    public static final String dExpirationDate = "dExpirationDate";
    
    public static final String dCreatedDate = "dCreatedDate";
    
    public static final String dLastModifiedDate = "dLastModifiedDate";
    
    public static final String dPassword = "dPassword";
    
    public static final String doAllowRedirects = "doAllowRedirects";
    
    public static final String linkAccessCode = "linkAccessCode";

	/**
	 * These two hold scope values rather than field names, and each starts with an at sign.
	 */
	public static final String PUBLIC_LINK_SCOPE_PUBLIC_ACCESS = "@everybody";

	public static final String PUBLIC_LINK_SCOPE_SERVICE_USERS = "@serviceinstance";

}
