/*
 * Wraps a single request header's name and value as credentials, reporting null fields as empty
 * strings. The header name serves as both the user name and the log identifier, so getLogId output
 * carries no header value.
 */
package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.StringTools;

/**
 * Internal implementation of the HeaderCredentials interface
 */
public class HeaderCredentials implements Credentials.HeaderCredentials {
    private String m_name;
    private String m_value;

    /**
     * Constructor that takes header name and value as Strings
     */
    public HeaderCredentials(String name, String value) {
        super();
        m_name = name;
        m_value = value;
    }

    @Override
    public String getName() {
        return (m_name == null) ? "" : m_name;
    }
    
    @Override
    public String getUserName() {
        // Returns the header name, since these credentials have no separate user.
        return getName();
    }

    @Override
    public String getValue() {
        return (m_value == null) ? "" : m_value;
    }

    @Override
    public String getCredentialsClassName() {
        return StringTools.getLastSegment(this.getClass().getName(), ".", false);
    }

    @Override
    public String getLogId() {
        return getName();
    }
}
