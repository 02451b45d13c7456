package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.StringTools;

/**
 * Internal implementation of the BasicCredentials interface
 */
public class BasicCredentials implements Credentials.BasicCredentials {
    private char m_password[] = null;
    private String m_userName = null;

    /**
     * Constructor that takes userName and password as Strings
     *
     * @deprecated Use BasicCredentials(String userName, char[] password) constructor instead
     */
    @Deprecated
    public BasicCredentials(String userName, String password) {
        super();
        m_userName = userName;
        // A null password throws NullPointerException here.
        m_password = password.toCharArray();
    }

    /**
     * Constructor that takes userName and password as char[]
     */
    public BasicCredentials(String userName, char[] password) {
        super();
        m_userName = userName;
        // The array is kept by reference, so later changes by the caller to it show up here.
        m_password = password;
    }

    @Override
    public String getUserName() {
        return (m_userName == null) ? "" : m_userName;
    }

    @Override
    public char[] getPassword() {
        // A null password gives a new empty array on each call, never null.
        return (m_password == null) ? new char[0] : m_password;
    }

    @Override
    public String getCredentialsClassName() {
        return StringTools.getLastSegment(this.getClass().getName(), ".", false);
    }

    @Override
    public String getLogId() {
        // The password never appears in the log id. A user "user1" with a non-empty password gives
        // "user1, '******'"; a null or empty one gives "user1, '<null>'".
        if (m_password != null && m_password.length > 0)
            return String.format("%s, '******'", this.getUserName());
        return String.format("%s, '<null>'", this.getUserName());
    }
}
