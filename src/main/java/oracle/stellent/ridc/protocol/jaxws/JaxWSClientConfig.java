package oracle.stellent.ridc.protocol.jaxws;

import oracle.stellent.ridc.IdcClientConfig;

/**
 * Settings of a JAX-WS client. The connection string is the base URL of the server's native web
 * services, e.g. http://host:port/idcnativews; the WSDL of each port lives below it.
 */
public class JaxWSClientConfig extends IdcClientConfig {

    /**
     * The web service stack the client runs on; JaxWSProtocol picks the stack class from it.
     */
    public enum JAXWSSTACK {
        wls, jrf, bk
    }

    public static final String PROP_JAXWS_STACK = "jaxws.stack";
    public static final String PROP_SERVER_INSTANCE_NAME = "jaxws.serverInstanceName";
    public static final String PROP_CLIENT_SECURITY_POLICY = "jaxws.clientSecurityPolicy";
    public static final String PROP_JPS_CONFIG_FILE = "jaxws.jpsConfigFile";
    public static final String PROP_WSM_CONFIG_DIR = "jaxws.wsmConfigDir";
    public static final String PROP_STREAMING_CHUNK_SIZE = "jaxws.streamingChunkSize";
    public static final String PROP_REQUEST_OPERATION_NAME = "jaxws.requestOperationName";
    public static final String PROP_REQUEST_SCHEMA_URL = "jaxws.requestSchemaUrl";
    public static final String PROP_REQUEST_INSTANCE_NAME_ARG = "jaxws.requestInstanceNameArg";
    public static final String PROP_REQUEST_BINDER_ARG = "jaxws.requestBinderArg";
    public static final String PROP_STACK_OPTIMIZATIONS_SKIPPED = "jaxws.stackOptimizationsSkipped";

    public static final String DEFAULT_SERVER_INSTANCE_NAME = "/cs/";
    public static final int DEFAULT_STREAMING_CHUNK_SIZE = 8192;
    public static final String REQUEST_PORT_NAME = "IdcWebRequestPort";
    public static final String LOGIN_PORT_NAME = "IdcWebLoginPort";

    /**
     * An unset or unknown value gives jrf.
     */
    public JAXWSSTACK getJaxWSStack() {
        String value = getProperty(PROP_JAXWS_STACK);
        if (value != null) {
            for (JAXWSSTACK stack : JAXWSSTACK.values()) {
                if (stack.name().equals(value)) {
                    return stack;
                }
            }
        }
        return JAXWSSTACK.jrf;
    }

    public void setJaxWSStack(JAXWSSTACK stack) {
        setProperty(PROP_JAXWS_STACK, stack.name());
    }

    /**
     * The server instance every request is addressed to; "/cs/" when unset. An empty value is kept.
     */
    public String getServerInstanceName() {
        return getStringProperty(PROP_SERVER_INSTANCE_NAME, DEFAULT_SERVER_INSTANCE_NAME);
    }

    public void setServerInstanceName(String instanceName) {
        setProperty(PROP_SERVER_INSTANCE_NAME, instanceName);
    }

    /**
     * The locally attached client policy; null leaves policy to global attachment on the stack.
     */
    public String getClientSecurityPolicy() {
        return getProperty(PROP_CLIENT_SECURITY_POLICY);
    }

    public void setClientSecurityPolicy(String policy) {
        setProperty(PROP_CLIENT_SECURITY_POLICY, policy);
    }

    public String getJpsConfigFile() {
        return getProperty(PROP_JPS_CONFIG_FILE);
    }

    public void setJpsConfigFile(String jpsConfigFile) {
        setProperty(PROP_JPS_CONFIG_FILE, jpsConfigFile);
    }

    public String getWsmConfigDir() {
        return getProperty(PROP_WSM_CONFIG_DIR);
    }

    /**
     * Size of the request pipe and of the HTTP chunks; 8192 when unset or not a number.
     */
    public int getStreamingChunkSize() {
        return getIntProperty(PROP_STREAMING_CHUNK_SIZE, DEFAULT_STREAMING_CHUNK_SIZE);
    }

    public String getRequestOperationName() {
        return getStringProperty(PROP_REQUEST_OPERATION_NAME, "contentServerRequest");
    }

    /**
     * The schema of the request port; by default the first schema the port's WSDL imports.
     */
    public String getRequestSchemaUrl() {
        return getStringProperty(PROP_REQUEST_SCHEMA_URL, getPortUrl(REQUEST_PORT_NAME) + "?xsd=1");
    }

    public void setRequestInstanceNameArg(String argName) {
        setProperty(PROP_REQUEST_INSTANCE_NAME_ARG, argName);
    }

    public void setRequestBinderArg(String argName) {
        setProperty(PROP_REQUEST_BINDER_ARG, argName);
    }

    /**
     * When set, each request builds its web service client from the WSDL again instead of reusing
     * the one the client keeps.
     */
    public void setStackOptimizationsSkipped(boolean skipped) {
        setProperty(PROP_STACK_OPTIMIZATIONS_SKIPPED, String.valueOf(skipped));
    }

    public boolean isStackOptimizationsSkipped() {
        return getBooleanProperty(PROP_STACK_OPTIMIZATIONS_SKIPPED, false);
    }

    /**
     * The WSDL of a port, e.g. http://host:port/idcnativews/IdcWebRequestPort?WSDL.
     */
    public String getWsdlUrl(String portName) {
        return getPortUrl(portName) + "?WSDL";
    }

    private String getPortUrl(String portName) {
        String base = getConnectionString().trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + portName;
    }
}
