/*
 * Lends connections through acquireConnection and takes them back through releaseConnection;
 * ConnectionPoolManager calls initialize with the configuration and connection manager right after
 * creating a pool.
 */
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.IdcClientConfig;

public interface ConnectionPool<TConnection extends Connection>
{
    @SuppressWarnings("rawtypes")
    public void initialize(IdcClientConfig clientConfig, ConnectionManager<TConnection, IdcClientConfig> connectionManager) throws ProtocolException;
    
    public TConnection acquireConnection() throws ProtocolException;
    public void releaseConnection(TConnection connection);
}
