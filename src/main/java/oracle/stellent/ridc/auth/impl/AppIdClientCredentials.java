/*
 * Carries an application identifier as credentials that have no user name. The identifier also
 * serves as the log identifier, and a null key is reported as an empty string.
 */
package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.StringTools;

/**
 * Internal implementation of the AppIdClientCredentials interface
 */
public class AppIdClientCredentials implements Credentials.AppIdClientCredentials {
    private String m_csfKey;

    /**
     * Constructor that takes simple key string
     */
    public AppIdClientCredentials(String csfKey) {
        m_csfKey = csfKey;
    }

    @Override
    public String getAppId() {
        return (m_csfKey == null) ? "" : m_csfKey;
    }

    @Override
    public String getCredentialsClassName() {
        return StringTools.getLastSegment(this.getClass().getName(), ".", false);
    }

    @Override
    public String getLogId() {
        return getAppId();
    }

    @Override
    public String getUserName() {
        // Returns null rather than the identifier, with no empty-string substitute as getAppId
        // has.
        return null;
    }
}
