// Stand-in for the ADF connection MBeans of the host application server: a content server connection as configured for the application.
package oracle.adf.mbean.share.connection.wcc;

/** Unset properties are null; secrets are set as text and read as characters. */
public class WccConnection {
    private final String connectionName;

    private String m_connectionProtocol;
    private String m_connectionUrl;
    private Integer m_connectionSocketTimeout;
    private String m_connectionPoolMethod;
    private Integer m_connectionPoolSize;
    private Integer m_connectionWaitTime;
    private String m_credentialUsername;
    private String m_credentialPassword;
    private String m_credentialAppIdKey;
    private Boolean m_credentialImpersonationAllowed;
    private String m_protocolJaxWSStack;
    private String m_protocolJaxWSPolicy;
    private String m_protocolJaxWSJpsConfigFile;
    private Boolean m_protocolJaxWSSkipStackOptimize;
    private String m_protocolJaxWSServerInsName;
    private Boolean m_protocolJaxWSRegisterIdentitySwitchFilter;
    private String m_protocolHttpLibrary;
    private String m_protocolIdcsAlgorithm;
    private String m_protocolIdcsKeystoreFile;
    private String m_protocolIdcsKeystorePassword;
    private String m_protocolIdcsKeystoreAlias;
    private String m_protocolIdcsKeystoreAliasPassword;
    private String m_protocolIdcsTrustManagerFile;
    private String m_protocolIdcsTrustManagerPassword;
    private Boolean m_sessionPoolSupport;
    private Boolean m_sessionPoolAnonymousFallback;
    private String m_sessionPoolCredentialProviderClass;

    public WccConnection(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getPropConnectionProtocol() {
        return m_connectionProtocol;
    }

    public void setPropConnectionProtocol(String value) {
        m_connectionProtocol = value;
    }

    public String getPropConnectionUrl() {
        return m_connectionUrl;
    }

    public void setPropConnectionUrl(String value) {
        m_connectionUrl = value;
    }

    public Integer getPropConnectionSocketTimeout() {
        return m_connectionSocketTimeout;
    }

    public void setPropConnectionSocketTimeout(Integer value) {
        m_connectionSocketTimeout = value;
    }

    public String getPropConnectionPoolMethod() {
        return m_connectionPoolMethod;
    }

    public void setPropConnectionPoolMethod(String value) {
        m_connectionPoolMethod = value;
    }

    public Integer getPropConnectionPoolSize() {
        return m_connectionPoolSize;
    }

    public void setPropConnectionPoolSize(Integer value) {
        m_connectionPoolSize = value;
    }

    public Integer getPropConnectionWaitTime() {
        return m_connectionWaitTime;
    }

    public void setPropConnectionWaitTime(Integer value) {
        m_connectionWaitTime = value;
    }

    public String getPropCredentialUsername() {
        return m_credentialUsername;
    }

    public void setPropCredentialUsername(String value) {
        m_credentialUsername = value;
    }

    public char[] getPropCredentialPassword() {
        return m_credentialPassword == null ? null : m_credentialPassword.toCharArray();
    }

    public void setPropCredentialPassword(String value) {
        m_credentialPassword = value;
    }

    public String getPropCredentialAppIdKey() {
        return m_credentialAppIdKey;
    }

    public void setPropCredentialAppIdKey(String value) {
        m_credentialAppIdKey = value;
    }

    public Boolean getPropCredentialImpersonationAllowed() {
        return m_credentialImpersonationAllowed;
    }

    public void setPropCredentialImpersonationAllowed(Boolean value) {
        m_credentialImpersonationAllowed = value;
    }

    public String getPropProtocolJaxWSStack() {
        return m_protocolJaxWSStack;
    }

    public void setPropProtocolJaxWSStack(String value) {
        m_protocolJaxWSStack = value;
    }

    public String getPropProtocolJaxWSPolicy() {
        return m_protocolJaxWSPolicy;
    }

    public void setPropProtocolJaxWSPolicy(String value) {
        m_protocolJaxWSPolicy = value;
    }

    public String getPropProtocolJaxWSJpsConfigFile() {
        return m_protocolJaxWSJpsConfigFile;
    }

    public void setPropProtocolJaxWSJpsConfigFile(String value) {
        m_protocolJaxWSJpsConfigFile = value;
    }

    public Boolean getPropProtocolJaxWSSkipStackOptimize() {
        return m_protocolJaxWSSkipStackOptimize;
    }

    public void setPropProtocolJaxWSSkipStackOptimize(Boolean value) {
        m_protocolJaxWSSkipStackOptimize = value;
    }

    public String getPropProtocolJaxWSServerInsName() {
        return m_protocolJaxWSServerInsName;
    }

    public void setPropProtocolJaxWSServerInsName(String value) {
        m_protocolJaxWSServerInsName = value;
    }

    public Boolean getPropProtocolJaxWSRegisterIdentitySwitchFilter() {
        return m_protocolJaxWSRegisterIdentitySwitchFilter;
    }

    public void setPropProtocolJaxWSRegisterIdentitySwitchFilter(Boolean value) {
        m_protocolJaxWSRegisterIdentitySwitchFilter = value;
    }

    public String getPropProtocolHttpLibrary() {
        return m_protocolHttpLibrary;
    }

    public void setPropProtocolHttpLibrary(String value) {
        m_protocolHttpLibrary = value;
    }

    public String getPropProtocolIdcsAlgorithm() {
        return m_protocolIdcsAlgorithm;
    }

    public void setPropProtocolIdcsAlgorithm(String value) {
        m_protocolIdcsAlgorithm = value;
    }

    public String getPropProtocolIdcsKeystoreFile() {
        return m_protocolIdcsKeystoreFile;
    }

    public void setPropProtocolIdcsKeystoreFile(String value) {
        m_protocolIdcsKeystoreFile = value;
    }

    public char[] getPropProtocolIdcsKeystorePassword() {
        return m_protocolIdcsKeystorePassword == null ? null : m_protocolIdcsKeystorePassword.toCharArray();
    }

    public void setPropProtocolIdcsKeystorePassword(String value) {
        m_protocolIdcsKeystorePassword = value;
    }

    public String getPropProtocolIdcsKeystoreAlias() {
        return m_protocolIdcsKeystoreAlias;
    }

    public void setPropProtocolIdcsKeystoreAlias(String value) {
        m_protocolIdcsKeystoreAlias = value;
    }

    public char[] getPropProtocolIdcsKeystoreAliasPassword() {
        return m_protocolIdcsKeystoreAliasPassword == null ? null : m_protocolIdcsKeystoreAliasPassword.toCharArray();
    }

    public void setPropProtocolIdcsKeystoreAliasPassword(String value) {
        m_protocolIdcsKeystoreAliasPassword = value;
    }

    public String getPropProtocolIdcsTrustManagerFile() {
        return m_protocolIdcsTrustManagerFile;
    }

    public void setPropProtocolIdcsTrustManagerFile(String value) {
        m_protocolIdcsTrustManagerFile = value;
    }

    public char[] getPropProtocolIdcsTrustManagerPassword() {
        return m_protocolIdcsTrustManagerPassword == null ? null : m_protocolIdcsTrustManagerPassword.toCharArray();
    }

    public void setPropProtocolIdcsTrustManagerPassword(String value) {
        m_protocolIdcsTrustManagerPassword = value;
    }

    public Boolean getPropSessionPoolSupport() {
        return m_sessionPoolSupport;
    }

    public void setPropSessionPoolSupport(Boolean value) {
        m_sessionPoolSupport = value;
    }

    public Boolean getPropSessionPoolAnonymousFallback() {
        return m_sessionPoolAnonymousFallback;
    }

    public void setPropSessionPoolAnonymousFallback(Boolean value) {
        m_sessionPoolAnonymousFallback = value;
    }

    public String getPropSessionPoolCredentialProviderClass() {
        return m_sessionPoolCredentialProviderClass;
    }

    public void setPropSessionPoolCredentialProviderClass(String value) {
        m_sessionPoolCredentialProviderClass = value;
    }
}
