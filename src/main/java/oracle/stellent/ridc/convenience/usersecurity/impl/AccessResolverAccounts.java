package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Access resolver for determining user access based on docInfo and userInfo based on account security
 *
 */
public class AccessResolverAccounts implements IAccessResolver{
    protected CSEnvCache m_csEnvCache = null;
    protected ILog m_log = LogFactory.getLog(this.getClass());

    public AccessResolverAccounts(CSEnvCache csEnvCache) {
        m_csEnvCache = csEnvCache;
    }

    /**
     * @deprecated Use resolveAccessLevel(docInfo, userInfo, trace) instead
     */
    @Override
    @Deprecated
    public Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo) {
        // IdcClientException is logged and mapped to null, the same value that means accounts do
        // not apply.
        try {
            return resolveAccessLevel(docInfo, userInfo, null);
        } catch (IdcClientException e) {
            m_log.log(e.getMessage(), ILog.Level.ERROR);
            return null;
        }
    }

    /**
     *
     * @return the user's access level for the document account, or null if accounts are not in use
     */
    @Override
    public Integer resolveAccessLevel(DataObject docInfo, DataBinder userInfo, ITrace trace) throws IdcClientException {
        // This check runs before argument validation. With accounts off, null arguments return
        // null instead of throwing.
        if (!m_csEnvCache.isUsingAccounts(trace)) {
            return null;
        }

        if (docInfo == null) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_dataobject_not_allowed());
        }
        if (userInfo == null) {
            throw new IdcClientException(RIDCMessages.convenience_usersecurity_null_databinder_not_allowed());
        }

        Integer retVal = null;
        String docAccount = docInfo.get("dDocAccount");
        if(trace != null) trace.addTraceStartSection(ITrace.Kind.account, String.format("resolveAccessLevel() in AccessResolverAccounts"));

        // fill map for user account access levels
        Map<String, Integer> userAccountsAccessLevel = getUserAccountAccessLevels(userInfo.getResultSet("DocumentAccounts"));
        // A missing or empty account uses the user's #none entry. If the user has none, the result
        // is null, which is not turned into 0 here.
        if (docAccount == null || docAccount.length() == 0) {
            retVal = userAccountsAccessLevel.get("#none");
            if(trace != null) {
                trace.addTrace(ITrace.Kind.account, String.format("userInfo: #none='%s'", retVal));
                trace.addTraceEndSection();
            }
        } else {
            if(trace != null) trace.addTrace(ITrace.Kind.account, String.format("docInfo: dDocAccount='%s'", docAccount));

            // Every user account that is a prefix of the document account contributes, and their
            // bits are ORed. For example, 'A'=1 and 'AB'=2 with document 'ABC' give 3. Because OR
            // does not depend on order, map iteration order does not matter.
            for(Map.Entry<String, Integer> accountAndLevel : userAccountsAccessLevel.entrySet()) {
                // if the document account starts with the account under consideration
                // compute its rights
                if (docAccount.startsWith(accountAndLevel.getKey())) {
                    if (retVal == null) {
                        if(trace != null) trace.addTrace(ITrace.Kind.account, String.format("userInfo: %s='%s'", accountAndLevel.getKey(), accountAndLevel.getValue()));
                        retVal = accountAndLevel.getValue();
                    } else {
                        if(trace != null) trace.addTrace(ITrace.Kind.account, String.format("userInfo: %s='%s'", accountAndLevel.getKey(), accountAndLevel.getValue()));
                        retVal = retVal | accountAndLevel.getValue();
                    }
                }
            }
            // and if still nothing was found try #all as the user might have access to the root
            if (retVal == null) {
                // #all is consulted only when no prefix matched.
                retVal = userAccountsAccessLevel.get("#all");
                if(trace != null) trace.addTrace(ITrace.Kind.account, String.format("userInfo: #all='%s'", retVal));
            }
            // if nothing was found - signal no access
            if (retVal == null) {
                if(trace != null) trace.addTrace(ITrace.Kind.account, String.format("userInfo: no access"));
                // 0 means the user has no access, which is different from null (accounts not in
                // use).
                retVal = 0;
            }
            if(trace != null) {
                trace.addTraceEndSection();
            }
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

    /**
     * parse DocumentAccounts resultset to determine what is the user access level in all accounts
     *
     * @param resultSet resultset containing DataBinder data (dDocAccount, privilege)
     * @return
     */
    private Map<String, Integer> getUserAccountAccessLevels(DataResultSet resultSet) {
        // A repeated account keeps the level from the last row. A non-numeric privilege throws
        // NumberFormatException.
        Map<String, Integer> userAccountAccessLevels = new HashMap<String, Integer>();

        List<DataObject> rows = resultSet.getRows();
        for (int i = 0; i < rows.size(); ++i) {
            DataResultSetRow row = (DataResultSetRow) rows.get(i);
            String dDocAccount = row.get("dDocAccount");
            int privLevel = Integer.parseInt(row.get("privilege"));
            userAccountAccessLevels.put(dDocAccount, privLevel);
        }
        return userAccountAccessLevels;
    }
}
