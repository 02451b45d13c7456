/*
 * Holds a bearer token with an optional realm and expiry time, plus a masked copy of the token.
 * The masked copy is what appears in the user name and the log identifier, in place of the real
 * token. setToken and wipeToken rebuild it whenever the token changes, so it stays in step with
 * m_token.
 */
package oracle.stellent.ridc.auth.impl;

import java.util.Arrays;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.StringTools;

/**
 * Internal implementation of the BearerTokenCredentials interface
 */
public class BearerTokenCredentials implements Credentials.BearerTokenCredentials {
    private char[] m_token = null;
    private String m_realm = null;
    /**
     * -1 is the value the single-argument constructors pass when no expiry is known.
     */
    private long m_expiryTime = -1;
    private String m_maskedToken = null; // presentation of the masked value of token

    public BearerTokenCredentials(char[] token, String realm, long expiryTime) {
        super();

        // Only this constructor rejects a null or empty token; setToken accepts either.
        if (token == null || token.length == 0)
            throw new IllegalArgumentException();
        m_token = token;

        // optional realm
        m_realm = realm;

        // optional expiry time
        m_expiryTime = expiryTime;

        m_maskedToken = maskToken(token);
    }

    /**
     * Constructor that takes target token value
     */
    public BearerTokenCredentials(String token) {
        this(token.toCharArray());
    }

    /**
     * Constructor that takes target token value
     */
    public BearerTokenCredentials(char[] token) {
        this(token, null, -1);
    }

    @Override
    public String getUserName() {
        return String.format("Username N/A; leveraging bearer token: %s", m_maskedToken);
    }

    @Override
    public char[] getToken() {
        return m_token;
    }

    public void setToken(char[] token) {
        m_token = token;
        m_maskedToken = maskToken(token);
    }

    @Override
    public String getRealm() {
        return m_realm;
    }

    public void setRealm(String realm) {
        m_realm = realm;
    }

    @Override
    public long getExpiryTime() {
        return m_expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        m_expiryTime = expiryTime;
    }

    public void wipeToken() {
        if (m_token != null && m_token.length > 0) {
            Arrays.fill(m_token, (char) 0);
        }

        // The mask is rebuilt so the log identifier and user name reflect the wiped array instead
        // of the old token.
        m_maskedToken = maskToken(m_token);
    }

    @Override
    public String getCredentialsClassName() {
        return StringTools.getLastSegment(this.getClass().getName(), ".", false);
    }

    @Override
    public String getLogId() {
        return String.format("bearer token: %s", m_maskedToken);
    }
    
    public static String maskToken(char[] token) {
        if (token == null || token.length == 0) {
            return "";
        }
        
        // For a token of abcd the mask is a**d. A one-character token keeps its only character,
        // since index 0 and len-1 are the same slot.
        int len = token.length;
        char[] mask = new char[len];
        Arrays.fill(mask, '*');
        // leave first and last character visible
        mask[0] = token[0];
        mask[len-1] = token[len-1];
        
        return new String(mask);
    }
}
