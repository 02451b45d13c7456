package oracle.stellent.ridc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The client configuration is unique to the IdcClient being used.  If multiple clients are
 * used, on per client is required
 */
public class IdcClientConfig {

    public static final String PROP_CONNECTION_URL = "connectionUrl";
    public static final String PROP_CONNECTION_SIZE = "connectionSize";
    public static final String PROP_CONNECTION_WAIT_TIME = "connectionWaitTime";
    public static final String PROP_CONNECTION_POOL = "connectionPool";
    public static final String PROP_SOCKET_TIMEOUT = "socketTimeout";
    public static final int PROP_SOCKET_TIMEOUT_DEFAULT = 60000; // 60 seconds

    /**
     * Raw HashMap instances: the type arguments are unchecked.
     */
    private Map<String, String> m_properties = new HashMap();
    private Map<String, char[]> m_secureProperties = new HashMap();

    /**
     * Set the properties as a map
     * @param properties
     */
    public void setProperties(Map<String, String> properties) {
        // The caller's map is stored itself, so later changes to it are visible here. A null map
        // makes every property getter throw NullPointerException.
        m_properties = properties;
    }

    /**
     * Set the secure properties as a map
     * @param properties
     */
    public void setSecureProperties(Map<String, char[]> properties) {
        // The caller's map is stored itself, so later changes to it are seen here.
        m_secureProperties = properties;
    }

    /**
     * @return all the non secure property names
     */
    public Collection<String> getPropertyNames() {
        return m_properties.keySet();
    }

    /**
     * @return all the secure property names
     */
    public Collection<String> getSecurePropertyNames() {
        return m_secureProperties.keySet();
    }

    /**
     * Add a non-secure property
     * @param name
     * @param value
     */
    public void setProperty(String name, String value) {
        m_properties.put(name, value);
    }

    /**
     * Get a non-secure property
     * @param name
     * @return
     */
    public String getProperty(String name) {
        return m_properties.get(name);
    }

    /**
     * Add a secure poperty
     * @param name
     * @param value
     */
    public void setSecureProperty(String name, char[] value) {
        m_secureProperties.put(name, value);
    }

    /**
     * Get a secure property
     * @param name
     * @return
     */
    public char[] getSecureProperty(String name) {
        // This returns the stored array, not a copy, so changes the caller makes to it alter the
        // stored value.
        return m_secureProperties.get(name);
    }

    /**
     * @return the server URL which is defined by PROP_CONNECTION_URL
     */
    public String getConnectionString() {
        return getProperty(PROP_CONNECTION_URL);
    }

    /**
     * set the server URL which is defined by PROP_CONNECTION_URL
     * @param connectionString
     */
    public void setConnectionString(String connectionString) {
        setProperty(PROP_CONNECTION_URL, connectionString);
    }

    /**
     * the size of the connection pool.
     * @return the size of the connection pool defined by PROP_CONNECTION_SIZE
     */
    public int getConnectionSize() {
        // This defaults to 20 when the property is unset or not a valid int.
        return getIntProperty(PROP_CONNECTION_SIZE, 20);
    }

    /**
     * intialize the connection pool size.  Must be called before the connection pool is creted
     * @param size
     */
    public void setConnectionSize(int size) {
        // The size is stored as text and parsed again on every read.
        setProperty(PROP_CONNECTION_SIZE, String.valueOf(size));
    }

    /**
     * Gets the time that a thread will wait on the connection pool, if
     * not connections are currently available
     * @return
     */
    public long getConnectionWaitTime() {
        // This defaults to 30000 when the property is unset or not a valid long.
        return getLongProperty(PROP_CONNECTION_WAIT_TIME, 30000L);
    }    
    
    /**
     * Sets the time that a thread will wait on the connection pool, if
     * not connections are currently available
     * @param time
     */
    public void setConnectionWaitTime(long time) {
        setProperty(PROP_CONNECTION_WAIT_TIME, String.valueOf(time));
    }
    
    
    /**
     * get the Connection Pool type
     * @return connection pool type defined by PROP_CONNECTION_POOL
     */
    public String getConnectionPool() {
        // This defaults to "simple" when unset. IdcClient also falls back to "simple" when the
        // named pool is not registered.
        return getStringProperty(PROP_CONNECTION_POOL, "simple");
    }

    /**
     * Initialize the connection pool type.  Defaults to "simple"
     * Must be call before the connection pool is created
     * @param connectionPool
     */
    public void setConnectionPool(String connectionPool) {
        setProperty(PROP_CONNECTION_POOL, connectionPool);
    }

    /**
     * Returns the socket idle timeout in milliseconds.
     * @return The socket timeout.
     */
    public int getSocketTimeout() {
        return getIntProperty(PROP_SOCKET_TIMEOUT, PROP_SOCKET_TIMEOUT_DEFAULT);
    }
    
    /**
     * Sets the number of milliseconds to wait for any I/O operation to complete before timing out.
     * @param timeout The socket timeout.
     */
    public void setSocketTimeout(int timeout) {
        setProperty(PROP_SOCKET_TIMEOUT, String.valueOf(timeout));
    }
    
    protected String getStringProperty(String name, String defaultValue) {
        String value = getProperty(name);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * A bad value falls back to the default silently. For example, "20 " with a trailing space or
     * "3000000000", which overflows int, both give defaultValue.
     */
    protected int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected long getLongProperty(String name, long defaultValue) {
        String value = getProperty(name);
        if (value != null) {
            try {
                return Long.parseLong(value);
            }
            catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Any present value other than "true", ignoring case, reads as false, including "yes" or "1".
     * Only a missing property yields defaultValue.
     */
    protected boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (value != null) {
            return "true".equalsIgnoreCase(value);
        }
        return defaultValue;
    }
}
