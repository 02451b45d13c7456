/*
 * Computes a user's access to a document from its ACL fields by combining, with bitwise OR, the
 * user's own entry, the entries of aliases the user belongs to, and the entries of the user's
 * roles. It returns null, meaning it does not apply, when ACLs are off, when the document's
 * security group is outside the special auth groups, or when the ACL lists are not checked.
 * AclListInfo parses the document's lists, AliasCache answers alias membership, and roles come
 * from the binder's UserAttribInfo result set.
 */
package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.convenience.usersecurity.IAccessResolver;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;

/**
 * Access resolver for determining user access based on docInfo and userInfo based on ACLs
 * Instances of this class use an AliasCache instance for alias group membership caching
 *
 */
public class AccessResolverAcl implements IAccessResolver{
	
	/**
	 * Shared server-environment cache; it supplies the feature checks and the ServiceCallUtils
	 * used to read the user name.
	 */
	protected CSEnvCache m_csEnvCache = null;
	protected AliasCache m_aliasCache = null;
	protected ILog m_log = LogFactory.getLog(this.getClass());
	
	
	public AccessResolverAcl(CSEnvCache csEnvCache){
			m_csEnvCache = csEnvCache;
			// Each resolver builds its own AliasCache over the same CSEnvCache, so clearCache here
			// drops only this resolver's alias membership data.
			m_aliasCache = new AliasCache(m_csEnvCache);
	}
	
	/**
	 * @deprecated
	 * @useage resolveAccessLevel(docInfo, userInfo, trace)
	 */
	@Override
	@Deprecated
	public Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo) {
		// Runs the traced form without a trace; a failure is logged and reported as null, which
		// callers cannot tell apart from the resolver not applying.
		try {
			return resolveAccessLevel(docInfo, userInfo, null);
		} catch (IdcClientException e) {
			m_log.log(e.getMessage(), ILog.Level.ERROR);
		}
		return null;
	}
	
	/**
	 * Returns access rights for current user using ACL information, alias membership information
	 * and the user's roles
	 * 
	 */
	@Override
	public Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo, ITrace trace) throws IdcClientException {
        if (!m_csEnvCache.isUsingAcl(trace)) {
            return null;
        }

        if (docInfo == null) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_dataobject_not_allowed());
        }
        if (userInfo == null) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_databinder_not_allowed());
        }

        // The user name is read before any trace section opens, so an empty name throws without
        // leaving a section unclosed.
        String user = m_csEnvCache.getServiceCallUtils().getUser(userInfo);
        if(user == null || user.length() < 1) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_username_cannot_be_null_or_empty());
        }

        if (trace != null) {
            trace.addTraceStartSection(ITrace.Kind.acl, String.format("resolveAccessLevel() in AccessResolverAcl"));
        }

        // Each early return below closes the section opened above, so the trace stays balanced.
        if(!m_csEnvCache.isInSpecialAuthGroups(docInfo.get("dSecurityGroup"), trace)) {
            if(trace != null) {
                trace.addTraceEndSection();
            }
            return null;
        }

        AclListInfo aclListInfo = new AclListInfo(m_csEnvCache, docInfo, trace);
        // if the ACL lists are not checked, this resolver does not apply
        if (!aclListInfo.isAclListChecked(trace)) {
            if(trace != null) {
                trace.addTraceEndSection();
            }
            return null;
        }

        // Access starts from the user's own entry, or 0 if there is none; for example, &jdoe(RW)
        // gives 3.
        Integer access = aclListInfo.getUserListAccess(user);
        if (trace != null) trace.addTrace(ITrace.Kind.acl, String.format("User (&'%s') access = %s", user, access));

        // Membership is checked for every alias named in the document list; with @team(D) and jdoe
        // in team, 3 | 4 gives 7.
        for (String alias : aclListInfo.getAliasNames()) {
            if (m_aliasCache.isUserInAlias(user, alias, trace)) {
                access = access | aclListInfo.getAliasListAccess(alias, trace);
            }
        }

        // Only role names are used here: the privilege stored with each role in UserAttribInfo is
        // ignored, and the level comes from the document's role entry.
        Map<String, Map<String, Integer>> userAttrib = parseUserAttribInfo(userInfo, trace);
        Set<String> roles = getUserRoles(userAttrib);
        for (String role : roles) {
            access = access | aclListInfo.getRoleListAccess(role, trace);
        }

        if (trace != null) {
            trace.addTrace(ITrace.Kind.acl, String.format("ACL access = %s", access));
            trace.addTraceEndSection();
        }
        return access;
    }

	/**
	 * Clear the local alias cache after this call
	 */
	@Override
	public void clearCache() {
		clearCache(null);
	}
	/**
	 * Clear the local alias cache after this call
	 * @param trace
	 */
    @Override
    public void clearCache(ITrace trace) {
        m_aliasCache.clearCache(trace);
    }
	

	/**
	 * obtains roles userAttribInfo structure
	 * 
	 * @param userAttribInfo
	 * @return
	 */
	private Set<String> getUserRoles(Map<String, Map<String, Integer>> userAttribInfo) {
		// Returns an empty set when there are no attributes or no role entry; otherwise the result
		// is the key view of the parsed role map.
		Set<String> roleSet = new HashSet<String>();

		if (userAttribInfo != null) {
			Map<String, Integer> roleMap = userAttribInfo.get("role");
			if (roleMap != null)
				roleSet = roleMap.keySet();
		}
		return roleSet;
	}	

	/**
	 * converts the UserAttribInfo that is delivered as 'UserAttribInfo' result
	 * set to a map from attribute type to attribute names and their privileges
	 * 
	 * @param userInfo
	 *            DataBinder with results
	 * @return map from attribute type to attribute names and their privileges
	 * @throws IdcClientException 
	 */
	private Map<String, Map<String, Integer>> parseUserAttribInfo(DataBinder userInfo, ITrace trace) throws IdcClientException {

		Map<String, Map<String, Integer>> attribMap = new HashMap<String, Map<String, Integer>>();

		// The user name is read and checked again because only rows whose dUserName equals it are
		// parsed.
		String user = m_csEnvCache.getServiceCallUtils().getUser(userInfo);
        if(user == null || user.length() < 1) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_username_cannot_be_null_or_empty());
        }

		DataResultSet userAttribInfo = userInfo.getResultSet("UserAttribInfo");
		if (userAttribInfo == null) {
		    if(trace != null) {
                // The binder is serialized to HDA text only when tracing, so the trace shows what
                // the binder held; if serialization fails, the placeholder text is logged instead.
                HdaBinderSerializer hdas = new HdaBinderSerializer("UTF-8", new DataFactoryImpl());
                String userBinderAsString = "cannot get binder";
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    hdas.serializeBinder(os, userInfo);
                    userBinderAsString = os.toString();
                } catch (IOException e) {}
                trace.addTrace(ITrace.Kind.acl, String.format("UserAttribInfo resultset missing in binder\n%s", userBinderAsString));
		    }
		    // Thrown with or without a trace: a missing UserAttribInfo result set is an error, not
		    // an empty result.
		    throw new IdcClientException(RIDCMessages.convenience_usersecurity_userattribinfo_not_found());
		}
        
		List<DataObject> rows = userAttribInfo.getRows();
		for (DataObject dobj : rows) {
			if (user.equals(dobj.get("dUserName"))) {
				String attribs = dobj.get("AttributeInfo");
				if (attribs == null) {
					// A matching row without AttributeInfo returns at once with whatever earlier
					// matching rows added.
					return attribMap;
				}
				String[] tempArray = attribs.split(",");
				String attrib_type = "";
				String attrib_name = "";
				String attrib_priv = "";
				int kount = 0;
				// tokens come in triples: type, name, privilege
				for (String token : tempArray) {
					// kount cycles through 0, 1 and 2, so tokens are read as type, name and
					// privilege triples; for example, role,contributor,15,account,proj,7 gives
					// {role:{contributor:15}, account:{proj:7}}. A trailing incomplete triple is
					// dropped, and a later duplicate name overwrites the earlier one.
					switch (kount++) {
					case 0:
						attrib_type = token;
						break;
					case 1:
						attrib_name = token;
						break;
					case 2:
						attrib_priv = token;
						if (!attribMap.containsKey(attrib_type)){
							attribMap.put(attrib_type, new HashMap<String, Integer>());
						}
						attribMap.get(attrib_type).put(attrib_name, Integer.valueOf(attrib_priv));
						break;
					}
					kount %= 3;
				}
			}
		}
		return attribMap;
	}


}
