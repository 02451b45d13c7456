/*
 * Opens a new connection through the manager on each acquire and discards it through the manager's
 * cleanup on release, so connections are never reused and their number is not capped. initialize
 * only stores the config and manager, and it must run before acquireConnection.
 */
package oracle.stellent.ridc.protocol.impl;

import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.protocol.Connection;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ConnectionPool;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * A {@link ConnectionPool} that opens a new {@link Connection} for every request.
 */
public class SimpleConnectionPool<TConnection extends Connection> implements ConnectionPool<TConnection> {
  private IdcClientConfig m_clientConfig = null;
  private ConnectionManager<TConnection, IdcClientConfig> m_connectionManager = null;

  public SimpleConnectionPool() {}

  @Override
  public void initialize(IdcClientConfig clientConfig, ConnectionManager<TConnection, IdcClientConfig> connectionManager)
      throws ProtocolException {
    this.m_clientConfig = clientConfig;
    this.m_connectionManager = connectionManager;
  }

  @Override
  public TConnection acquireConnection() throws ProtocolException {
    TConnection connection = m_connectionManager.createConnection(m_clientConfig);
    try {
      m_connectionManager.initializeConnection(connection);
    } catch (Throwable t) {
      // Cleanup runs before the rethrow so a connection that failed initialization is not left
      // open; precise rethrow lets the Throwable pass with only the checked types the try block
      // can throw.
      m_connectionManager.cleanupConnection(connection);
      throw t;
    }
    return connection;
  }

  @Override
  public void releaseConnection(TConnection connection) {
    m_connectionManager.cleanupConnection(connection);
  }
}
