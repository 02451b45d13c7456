package oracle.stellent.ridc.protocol.intradoc;

import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;

/**
 * <p>This class holds the configuration parameters necessary to initialize a IntradocClient.
 */
public class IntradocClientConfig extends IdcClientConfig {
	
	/* Reserved property name for the SSL protocol used during a SSL handshake */
    public static final String PROP_SSL_PROTOCOL="sslProtocol";
    
    /* Reserved property name for the Algorithm used for the KeyStore, KeyManagers, TrustManagers */
    public static final String PROP_SSL_ALGORITHM="sslAlgorithm";
    
    /* Reserved property name for the relative/absolute path to a JKS KeyStore file */
    public static final String PROP_SSL_KEYSTORE_FILE="sslKeystoreFile";
    
    /* Reserved property name for the alias of a certificate file within the JKS KeyStore */
    public static final String PROP_SSL_KEYSTORE_ALIAS="sslKeystoreAlias";
    
    /* Reserved property name for the password used to secure the JKS KeyStore file */
    public static final String PROP_SSL_KEYSTORE_PASSWORD="sslKeystorePassword";
    
    /* Reserved property name for the password used to secure the specific JKS certificate entry within the keyStore */
    public static final String PROP_SSL_KEYSTORE_ALIAS_PASSWORD="sslKeystoreAliasPassword"; 

    /* Reserved property name for the relative/absolute path to a JKS KeyStore file containing the trusted certificate */
    public static final String PROP_SSL_TRUST_MANAGER_FILE="sslTrustManagerFile";

    /* Reserved property name for the password used to secure the JKS KeyStore file for the Trust Keystore */
    public static final String PROP_SSL_TRUST_MANAGER_PASSWORD="sslTrustManagerPassword";
        
    /** DEFAULTS */
    public static final String PROP_SSL_PROTOCOL_DEFAULT="TLS";
    
    /** Hostname part of the connection string */
    private String m_hostname = null;
    
    /** Port part of the connection string */
    private int m_port = 4444;
    
    /** Socket type used (i.e. idc or idcs) */
    private String m_socketType = "idc";
    
    public String getHostname() {
        return m_hostname;
    }

    public int getPort() {
        return m_port;
    }

    public String getSocketType() {
        return m_socketType;
    }

    /** Required for SSL Connection - @see setKeystoreFile */
    public String getKeystoreFile() { return getProperty(PROP_SSL_KEYSTORE_FILE); }
    /**
     * Sets the relative or absolute path to a JKS KeyStore file.  This value is required for any SSL Connection setup.
     * @param keyStoreFile Relative of absolute path to a JKS file
     */
    public void setKeystoreFile(String keyStoreFile) { setProperty(PROP_SSL_KEYSTORE_FILE, keyStoreFile); }
    /** Required for SSL Connection - @see setKeystorePassword */
    public char[] getKeystorePassword() { return getSecureProperty(PROP_SSL_KEYSTORE_PASSWORD); }
    /**
     * Required for SSL Connection.  Sets the password used to secure the JKS file.  This password must be entered before keys stored within the JKS can be accessed.
     * @param keyStorePassword The Password to store within the JKS file
     * Deprecated: Use a character array instead, as to not create Strings in the Java heap.
     */
    @Deprecated
    public void setKeystorePassword(String keyStorePassword) { setKeystorePassword(keyStorePassword.toCharArray()); }
    /**
     * Required for SSL Connection.  Sets the password used to secure the JKS file.  This password must be entered before keys stored within the JKS can be accessed.
     * @param keyStorePassword The Password to store within the JKS file
     */
    public void setKeystorePassword(char[] keyStorePassword) { setSecureProperty(PROP_SSL_KEYSTORE_PASSWORD, keyStorePassword); }

    /** Supported by SSL Connections - @see setSecureSocketProtocol */
    public String getSecureSocketProtocol() { return getStringProperty(PROP_SSL_PROTOCOL, PROP_SSL_PROTOCOL_DEFAULT); }
    /**
     * Supported by SSL Connections.  Determines the SSL protocol used during the SSL Connection handshake.
     * If left blank, then the default value is TLS -- default="TLS" see PROP_SSL_PROTOCOL_DEFAULT
     * @param sslProtocol
     */
    public void setSecureSocketProtocol(String sslProtocol) { setProperty(PROP_SSL_PROTOCOL, sslProtocol); }
    
    /** Supported by SSL Connections - @see setAlgorithm */           
    public String getAlgorithm() { return getProperty(PROP_SSL_ALGORITHM); }
    /**
     * Supported by SSL Connections.  Sets the encryption Algorithm used to secure the JKS file (KeyStore, Keys, TrustStore)
     * If left blank, then the default algorithm will be chosen from the JVM KeyManagerFactory.getDefaultAlgorithm();
     * @param sslAlgorithm meant to use an algorithm for generating keys and managers.
     */
    public void setAlgorithm(String sslAlgorithm) { setProperty(PROP_SSL_ALGORITHM, sslAlgorithm); }							

    /** Supported by SSL Connections - @see setKeyStoreAlias */
    public String getKeystoreAlias() { return getProperty(PROP_SSL_KEYSTORE_ALIAS); }
    /**
     * Supported by SSL Connections.  Stored the alias required to extract a specific certificate from the JKS file necessary for the SSL handshake.
     * If left blank, then the default certificate will be chosen from the KeyManager. 
     * @param keyStoreAlias The keystore alias
     */
    public void setKeystoreAlias(String keyStoreAlias) { setProperty(PROP_SSL_KEYSTORE_ALIAS, keyStoreAlias); }	
    
    /** Supported by SSL Connections - @see setAliasPassword */
    public char[] getKeystoreAliasPassword() { return getSecureProperty(PROP_SSL_KEYSTORE_ALIAS_PASSWORD); }
    /**
     * Supported by SSL Connections.  Stores the password required to extract the certificate alias from the JKS file.
     * If left blank, then the same password used in the keyStorePassword will also be used to access the certificate.
     * Deprecated: Use a character array instead, as to not create Strings in the Java heap.
     * @param aliasPassword
     */
    @Deprecated
    public void setKeystoreAliasPassword(String aliasPassword) { setKeystoreAliasPassword(aliasPassword.toCharArray()); }
    /**
     * Supported by SSL Connections.  Stores the password required to extract the certificate alias from the JKS file.
     * If left blank, then the same password used in the keyStorePassword will also be used to access the certificate.
     * @param aliasPassword
     */
    public void setKeystoreAliasPassword(char[] aliasPassword) { setSecureProperty(PROP_SSL_KEYSTORE_ALIAS_PASSWORD, aliasPassword); }				
       
    /** Supported by SSL Connections - @see setTrustManagerFile */
	public String getTrustManagerFile() { return getProperty(PROP_SSL_TRUST_MANAGER_FILE); }
	/**
	 * Supported by SSL Connections.  Determines the relative or absolute path to the JKS file
	 * from which to load valid trusted certificates for the SSL Connection.  If blank, the
	 * KeyStore file is used for the trusted certificates as well.
	 * @param sslTrustManagerFile
	 */
	public void setTrustManagerFile(String sslTrustManagerFile) { setProperty(PROP_SSL_TRUST_MANAGER_FILE, sslTrustManagerFile); }

	/** Supported by SSL Connections - @see setTrustManagerPassword */
	public char[] getTrustManagerPassword() { return getSecureProperty(PROP_SSL_TRUST_MANAGER_PASSWORD); }
	/**
     * Supported by SSL Connections.  Sets the password used to secure the JKS file.  This password must be entered before keys stored within the JKS can be accessed.
     * Deprecated: Use a character array instead, as to not create Strings in the Java heap.
     * @param trustManagerPassword
     */
	@Deprecated
    public void setTrustManagerPassword(String trustManagerPassword) { setTrustManagerPassword(trustManagerPassword.toCharArray()); }
    /**
     * Supported by SSL Connections.  Sets the password used to secure the JKS file.  This password must be entered before keys stored within the JKS can be accessed.
     * @param trustManagerPassword
     */
    public void setTrustManagerPassword(char[] trustManagerPassword) { setSecureProperty(PROP_SSL_TRUST_MANAGER_PASSWORD, trustManagerPassword); }	
    
	/**
     * Parses the protocol, hostname, and port information from the connectionUrl and stores them for later use.
     * @param connectionUrl Should be in the form used "(i.e. idc or idcs)://host_identifier:port no".  An IPv6 host_identifier
     * is enclosed in square brackets.
     */
	@Override
    public void setConnectionString(String connectionUrl) {
        // The parent stores the raw string first; all parsing below reads it back through
        // getConnectionString().
        super.setConnectionString(connectionUrl);
        
        // Without "://" nothing is parsed, so socket type, hostname and port keep their previous
        // values ("idc", null and 4444 on a fresh config).
        int protocolIndex = getConnectionString().indexOf("://");
        if (protocolIndex != -1) {
            m_socketType = getConnectionString().substring(0, protocolIndex);
            String[] hostPort = new String[0];
            String hostPortPart = getConnectionString().substring(protocolIndex + 3);
            // A bracketed IPv6 host contains colons, so it cannot be split on ":" like a plain
            // host.
            if (hostPortPart.startsWith("[")) {
                // If no closing bracket is found, hostPort stays empty and the length check below
                // throws.
                int closingBracket = hostPortPart.lastIndexOf("]");
                if (closingBracket != -1) {
                    // The single character after "]" is skipped and not checked. "[::1]:4444"
                    // gives host "::1" and port "4444". "[::1]" or "[::1]:" gives a host only.
                    if (closingBracket + 2 < hostPortPart.length()) {
                        hostPort = new String[] {hostPortPart.substring(1, closingBracket), hostPortPart.substring(closingBracket + 2, hostPortPart.length())};
                    } else {
                        hostPort = new String[] {hostPortPart.substring(1, closingBracket)};
                    }
                }
            } else {
                // split drops trailing empty strings, so "host:" yields just ["host"] and keeps
                // the current port. Any extra colon, as in an unbracketed IPv6 address, yields
                // more than two parts.
                hostPort = getConnectionString().substring(protocolIndex + 3).split(":");
            }
            // One part sets only the hostname, and the port keeps its default of 4444 or the value
            // from an earlier call.
            if (hostPort.length == 1) {
                m_hostname = hostPort[0];
            } else if (hostPort.length == 2) {
                m_hostname = hostPort[0];
                // A non-numeric port makes Integer.parseInt throw NumberFormatException. The
                // hostname has already been assigned at that point.
                m_port = Integer.parseInt(hostPort[1]);
            } else {
                // Zero or more than two parts means the string cannot be mapped to host and port.
                throw new RuntimeException(RIDCMessages.protocol_malformed_connection_string(connectionUrl).toString());
            }
        }
    }
     
}
