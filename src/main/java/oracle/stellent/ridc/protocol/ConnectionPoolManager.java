/*
 * Keeps a registry from pool names to ConnectionPool classes and builds pools by name.
 * createConnectionPool looks up the class, instantiates it through its no-argument constructor and
 * then initializes it with the client configuration and connection manager. The registry starts
 * with the names pool and simple and can be extended at run time.
 */
package oracle.stellent.ridc.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.impl.BlockingQueueConnectionPool;
import oracle.stellent.ridc.protocol.impl.SimpleConnectionPool;

public class ConnectionPoolManager
{
    /**
     * Backed by a ConcurrentHashMap, so registrations and lookups may come from several threads;
     * registering an existing name replaces the earlier class.
     */
    private Map<String, Class< ? extends ConnectionPool>> m_connectionPools;

    public ConnectionPoolManager()
    {
        super();
        m_connectionPools = new ConcurrentHashMap();
        m_connectionPools.put("pool", BlockingQueueConnectionPool.class);
        m_connectionPools.put("simple", SimpleConnectionPool.class);
    }

    public void registerConnectionPool(String name, Class< ? extends ConnectionPool> clazz)
    {
        m_connectionPools.put(name, clazz);
    }

    public boolean isConnectionPoolRegistered(String name)
    {
        return m_connectionPools.containsKey(name);
    }

    public <TCon extends Connection> ConnectionPool<TCon> createConnectionPool(String name,
        IdcClientConfig clientConfig,
        ConnectionManager<TCon, IdcClientConfig> connectionManager) throws ProtocolException
    {
        Class< ? extends ConnectionPool> clazz = m_connectionPools.get(name);
        ConnectionPool<TCon> connectionPool = null;
        // An unknown name returns null instead of throwing; any failure in construction or
        // initialize, even a ProtocolException from initialize, is rewrapped in a new
        // ProtocolException naming the class.
        if (clazz != null)
        {
            try
            {
                connectionPool = clazz.newInstance();
                connectionPool.initialize(clientConfig, connectionManager);
            }
            catch (Exception e)
            {
                throw new ProtocolException(RIDCMessages.protocol_unable_to_initialize_threading_model(clazz.getName()), e);
            }
        }
        return connectionPool;
    }
}
