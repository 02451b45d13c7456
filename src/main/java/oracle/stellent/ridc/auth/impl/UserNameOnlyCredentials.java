/*
 * Holds only a user name and falls back to the anonymous default when none is given.
 */
package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.StringTools;

/**
 * Internal implementation of the UserNameOnlyCredentials interface
 */
public class UserNameOnlyCredentials implements Credentials.UserNameOnlyCredentials {
    private String m_userName;

    public UserNameOnlyCredentials() {
        m_userName = null;
    }

    public UserNameOnlyCredentials(String userName) {
        m_userName = userName;
    }

    @Override
    public String getUserName() {
        // A null name is lazily replaced with DEFAULT_USER and stored, so later calls and getLogId
        // return that same default.
        if (m_userName == null)
            m_userName = DEFAULT_USER;
        return m_userName;
    }

    @Override
    public String getCredentialsClassName() {
        return StringTools.getLastSegment(this.getClass().getName(), ".", false);
    }

    @Override
    public String getLogId() {
        return getUserName();
    }
}
