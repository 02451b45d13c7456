/*
 * Returns the privilege a user has in the document's security group by finding the row of the
 * binder's SecurityGroups result set whose dGroupName equals dSecurityGroup. Unlike the account
 * and ACL resolvers, its traced form never returns null: a missing group, a missing result set or
 * no matching row all give 0.
 */
package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.convenience.usersecurity.IAccessResolver;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataResultSetRow;

/**
 * Access resolver for determining user access based on docInfo and userInfo based on security groups
 *
 */
public class AccessResolverSecurityGroups implements IAccessResolver{
	
    protected ILog m_log = LogFactory.getLog(this.getClass());

	/**
	 * @deprecated
	 * @useage resolveAccessLevel(docInfo, userInfo, trace)
	 */
	@Override
	@Deprecated
	public Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo) {
		// Runs the traced form without a trace; any IdcClientException is logged and turned into
		// null.
		try {
			return resolveAccessLevel(docInfo, userInfo, null);
		} catch (IdcClientException e) {
			m_log.log(e.getMessage(), ILog.Level.ERROR);
		}
		return null;
	}
	
	/**
	 * Returns docInfo document privilege access level for a user based on userInfo's
	 * 'SecurityGroups' resultset
	 * 
	 *  
	 */
	@Override
	public Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo, ITrace trace) throws IdcClientException {
        if (docInfo == null) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_dataobject_not_allowed());
        }
        if (userInfo == null) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_databinder_not_allowed());
        }

        int retVal = 0;
        // The trace section opens only after the null checks, so a thrown exception leaves no
        // section open.
        if(trace != null) trace.addTraceStartSection(ITrace.Kind.group, String.format("resolveAccessLevel() in AccessResolverSecurityGroups"));

        String docSG = docInfo.get("dSecurityGroup");
        DataResultSet userSG = userInfo.getResultSet("SecurityGroups");
        if (trace != null) trace.addTrace(ITrace.Kind.group, String.format("docInfo: dSecurityGroup='%s'", docSG));
        if (docSG != null && userSG != null){
            List<DataObject> rows = userSG.getRows();
            for (int i = 0; i < rows.size(); ++i) {
                DataResultSetRow row = (DataResultSetRow) rows.get(i);
                // if the two groups match return the privilege
                if (row.get("dGroupName").equals(docSG)) {
                    // The privilege is parsed as a decimal integer and returned unchanged.
                    retVal = Integer.parseInt(row.get("privilege"));
                    if (trace != null) trace.addTrace(ITrace.Kind.group, String.format("userInfo: %s='%s'", docSG, row.get("privilege")));
                    break;
                }
            }
        }
        if (trace != null) {
            trace.addTraceEndSection();
        }
        return retVal;
	}
	

	/**
	 * clear access resolver caches
	 */
	@Override
	public void clearCache() {
		clearCache(null);
	}

    /**
     * clear access resolver caches
     * @param trace
     */
	@Override
	public void clearCache(ITrace trace) {
	}
}
