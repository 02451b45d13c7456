/*
 * Pairs a name with optional credentials. Constructors either take the credentials directly or
 * build basic credentials from a name and password, and the setters let either one be replaced
 * later without keeping the two in step.
 */
package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.Identity;

/**
 * Basic implementation of an Identity
 */
public class BasicIdentity implements Identity {
    private String m_name = null;
    private Credentials m_credentials = null;

    public BasicIdentity(String name) {
        super();

        m_name = name;
    }

    public BasicIdentity(Credentials.BasicCredentials credentials) {
        super();

        // A null credentials argument throws NullPointerException here, since the name is read
        // from it.
        m_name = credentials.getUserName();
        m_credentials = credentials;
    }

    /**
     * @deprecated Use BasicIdentity(String name, char[] password) constructor instead
     */
    @Deprecated
    public BasicIdentity(String name, String password) {
        super();

        m_name = name;
        m_credentials = new BasicCredentials(name, password);
    }

    public BasicIdentity(String name, char[] password) {
        super();

        m_name = name;
        m_credentials = new BasicCredentials(name, password);
    }

    public BasicIdentity(String name, Credentials credentials) {
        super();

        m_name = name;
        m_credentials = credentials;
    }

    /**
     * The credentials are left unchanged, so the name and the credentials' user name can differ
     * after this call.
     */
    public void setName(String name) {
        m_name = name;
    }

    public void setCredentials(Credentials credentials) {
        m_credentials = credentials;
    }

    @Override
    public Credentials getCredentials() {
        return m_credentials;
    }

    @Override
    public String getName() {
        return m_name;
    }
}
