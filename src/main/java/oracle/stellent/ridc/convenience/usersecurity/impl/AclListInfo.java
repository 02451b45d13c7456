/*
 * Parses a document's ACL metadata into name-to-access-level maps and answers per-name lookups for
 * AccessResolverAcl; the role list is read only when ACL roles are enabled. Each list is a
 * comma-separated string of entries such as &name(RW), @name(R) or :name(RWDA), where the prefix
 * picks the list and the letters in parentheses give the bits. Lists are kept as strings and
 * parsed again on every lookup, so nothing is cached.
 */
package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.model.DataObject;

public class AclListInfo {
	private String m_userList = null;
	private String m_aliasList = null;
	private String m_roleList = null;
	/**
	 * True only when CSEnvCache reported ACL roles in use at construction; otherwise the role list
	 * stays null even if the document has one.
	 */
	private boolean m_roleListInUse = false;
	private CSEnvCache m_csEnvCache;

	public AclListInfo(CSEnvCache csEnvCache, DataObject docInfo, ITrace trace) throws IdcClientException{
		m_csEnvCache = csEnvCache;
		m_userList = normalizeString(docInfo.get("xClbraUserList"));
		m_aliasList = normalizeString(docInfo.get("xClbraAliasList"));
		if(m_csEnvCache.isUsingAclRoles(trace)){
			m_roleList = normalizeString(docInfo.get("xClbraRoleList"));
            m_roleListInUse = true;
		}
	}

    public boolean isAclListChecked(ITrace trace) throws IdcClientException {
        /*Also checked without aliases and users, if roles are in use and the roleList is defined*/
        boolean retVal = !(is11gDefault(trace) && m_userList == null && m_aliasList == null) || (m_roleListInUse && m_roleListInUse && m_roleList != null);
        if (trace != null) {
            trace.addTrace(ITrace.Kind.acl, String.format("isAclListChecked() = %s", retVal));
        }
        return retVal;
	}
	
	/**
	 * A user with no entry gives 0, never null.
	 */
	public int getUserListAccess(String user){
		Integer retVal = getUserList().get(user);
		return retVal == null ? 0 : retVal;
	}
	
	public int getAliasListAccess(String alias, ITrace trace){
        Integer retVal = getAliasList().get(alias);
        // Zero and absent entries both give 0 and are left out of the trace.
        if (retVal == null || retVal == 0){
            return 0;
        }

        int aliasAccess = retVal;
        if (trace != null) trace.addTrace(ITrace.Kind.acl, String.format("Alias (@'%s') access = %s", alias, aliasAccess));

        return retVal;
	}
	
    /**
     * Returns the key set of a freshly parsed map on each call, so only @-prefixed entries appear.
     */
    public Set<String> getAliasNames() {
        return getAliasList().keySet();
    }

	public int getRoleListAccess(String role, ITrace trace){
		Integer retVal = getRoleList().get(role);
		if (retVal == null || retVal == 0){
			return 0;
		} else {
            int roleAccess = retVal;
            if (trace != null) trace.addTrace(ITrace.Kind.acl, String.format("Role (:'%s') access = %s", role, roleAccess));
        }
		return retVal;
	}
	
	private Map<String, Integer> getUserList(){
		Map<String, Integer> retVal = new HashMap<String, Integer>();
		if (m_userList != null) {
			String[] curList = m_userList.split(",");
			for (String cur : curList){
				// An entry counts only if its first character is the prefix, so entries of other
				// kinds in the same string are skipped; a later entry for the same name replaces
				// an earlier one.
				if(cur.startsWith("&")){
					retVal.put(getName(cur), getAccessLevel(this, cur));
				}
			}
		}
		return retVal;
	}
	
	private Map<String, Integer> getAliasList(){
		Map<String, Integer> retVal = new HashMap<String, Integer>();
		if (m_aliasList != null) {
			String[] curList = m_aliasList.split(",");
			for (String cur : curList){
				if(cur.startsWith("@")){
					retVal.put(getName(cur), getAccessLevel(this, cur));
				}
			}
		}
		return retVal;
	}
	
	private Map<String, Integer> getRoleList(){
		Map<String, Integer> retVal = new HashMap<String, Integer>();
		if (m_roleList != null) {
			String[] curList = m_roleList.split(",");
			for (String cur : curList){
				if(cur.startsWith(":")){
					retVal.put(getName(cur), getAccessLevel(this, cur));
				}
			}
		}
		return retVal;
	}
		
	/**
	 * Returns the text between the prefix character and the first '('; for example, &jdoe(RW)
	 * gives jdoe.
	 */
	private String getName(String line) {
		return line.substring(1, line.indexOf("("));
	}
	
	private String getPermissions(String line) {
		return line.substring(line.indexOf("(") + 1, line.indexOf(")"));
	}
	
	/**
	 * Returns access level of an acl entry, parsed from the permissions
	 * in parentheses: Read (R), Write (W), Delete (D) and Admin (A)
	 * 
	 * @param aclList
	 *            AclListInfo used to extract the permissions
	 * @param acl
	 *            acl entry from the docInfo (contains privilege specification for
	 *            this document)
	 * @return access level based on the acl entry
	 */
	public static Integer getAccessLevel(AclListInfo aclList, String acl) {

        // Letters may appear in any order, in either case and anywhere inside the parentheses: rwa
        // gives 1 | 2 | 8 = 11, and other letters add nothing.
        String privileges = aclList.getPermissions(acl);
        if (privileges != null) {
            privileges = privileges.toUpperCase();
            Integer accessLevel = 0;
            if (privileges.contains("R"))
                accessLevel |= 1;
            if (privileges.contains("W"))
                accessLevel |= 2;
            if (privileges.contains("D"))
                accessLevel |= 4;
            if (privileges.contains("A"))
                accessLevel |= 8;
            return accessLevel;
        }
        return null;
    }

	private boolean is11gDefault(ITrace trace) throws IdcClientException {
		return m_csEnvCache.isUsing11gDefaultAcl(trace);
	}
	
	/**
	 * Null and whitespace-only values become null, so the list checks treat them as absent.
	 */
	private String normalizeString(String str){
		return (str == null || (str != null && StringTools.isEmpty(str.trim()))) ? null : str;
	}
}
