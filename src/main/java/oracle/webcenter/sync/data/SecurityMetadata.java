package oracle.webcenter.sync.data;

import java.io.Serializable;

/**
 * Keeps the raw list strings; the access lists below are transient and are rebuilt lazily from
 * those strings, including after deserialization.
 */
public final class SecurityMetadata implements Serializable {
    private String dSecurityGroup;
    private String dDocAccount;
    private String xClbraUserList;
    private String xClbraRoleList;
    private String xClbraAliasList;

    private transient AccessControlList userAccessList;
    private transient AccessControlList roleAccessList;
    private transient AccessControlList aliasAccessList;

    
    /**
     * The Security Group of the file in Content Server guid storage
     * 
     * @return the dSecurityGroup
     */
    public String getSecurityGroup() {
        return dSecurityGroup;
    }

    public void setSecurityGroup(String dSecurityGroup) {
        this.dSecurityGroup = dSecurityGroup;
    }

    /**
     * Access lists already built are not rebuilt, so this must be called before their getters.
     */
    public void setClbraFields(String user, String role, String alias) {
        this.xClbraUserList = user;
        this.xClbraRoleList = role;
        this.xClbraAliasList = alias;
    }

    /**
     * The Account of the file in Content Server guid storage
     * 
     * @return
     */
    public String getDocAccount() {
        return dDocAccount;
    }

    public void setDocAccount(String dDocAccount) {
        this.dDocAccount = dDocAccount;
    }

    /**
     * ACL for all user-labels
     * 
     * @return
     */
    public AccessControlList getUserAccessList() {
        if (userAccessList == null) {
            userAccessList = new AccessControlList(AccessControlList.Type.USER, xClbraUserList);
        }
        return userAccessList;
    }

    /**
     * ACL for all role-labels
     * 
     * @return
     */
    public AccessControlList getRoleAccessList() {
        if (roleAccessList == null) {
            roleAccessList = new AccessControlList(AccessControlList.Type.ROLE, xClbraRoleList);
        }
        return roleAccessList;
    }

    /**
     * ACL for all alias-labels
     * 
     * @return
     */
    public AccessControlList getAliasAccessList() {
        if (aliasAccessList == null) {
            aliasAccessList = new AccessControlList(AccessControlList.Type.ALIAS, xClbraAliasList);
        }
        return aliasAccessList;
    }
}
