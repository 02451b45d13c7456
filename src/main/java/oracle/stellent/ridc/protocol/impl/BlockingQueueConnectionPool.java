/*
 * Keeps a fixed set of connections, created up front, and hands them out through a bounded
 * blocking queue. initialize must run before the other methods, because it stores the config and
 * manager and fills the queue that the other methods use. acquireConnection takes a connection
 * from the queue, waiting up to the configured time, and prepares it through the manager.
 * releaseConnection cleans the connection up through the manager and puts it back. A connection
 * that has been acquired is out of the queue until it is released.
 */
package oracle.stellent.ridc.protocol.impl;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.Connection;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ConnectionPool;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * A {@link ConnectionPool} backed by an {@link ArrayBlockingQueue} that holds a preset number of connections,
 * set by the {@link IdcClientConfig#getConnectionSize()} property.
 *
 * @see IdcClientConfig#getConnectionSize()
 * @see IdcClientConfig#getConnectionWaitTime()
 */
public class BlockingQueueConnectionPool<TConnection extends Connection> implements ConnectionPool<TConnection> {
  private ILog m_log = LogFactory.getLog(getClass());
  private IdcClientConfig m_clientConfig = null;
  /**
   * Capacity equals the configured connection size, so the queue can hold every connection created
   * in initialize; an ArrayBlockingQueue rejects a capacity below 1 with IllegalArgumentException.
   */
  private BlockingQueue<TConnection> m_connections = null;
  private ConnectionManager<TConnection, IdcClientConfig> m_connectionManager = null;

  public BlockingQueueConnectionPool() {}

  @Override
  public void initialize(IdcClientConfig clientConfig, ConnectionManager<TConnection, IdcClientConfig> connectionManager)
      throws ProtocolException {
    this.m_clientConfig = clientConfig;
    this.m_connectionManager = connectionManager;
    m_connections = new ArrayBlockingQueue<TConnection>(clientConfig.getConnectionSize());
    for (int i = 0; i < clientConfig.getConnectionSize(); i++) {
      // add never runs out of room here, because the loop count matches the capacity; an exception
      // from createConnection propagates and leaves the connections created so far in the queue.
      m_connections.add(m_connectionManager.createConnection(clientConfig));
    }
  }

  @Override
  public TConnection acquireConnection() throws ProtocolException {
    TConnection connection;
    try {
      // poll returns null once the wait time in milliseconds passes with no free connection. The
      // message shows whole seconds by integer division: 30000 shows 30 and 1500 shows 1.
      connection = m_connections.poll(m_clientConfig.getConnectionWaitTime(), TimeUnit.MILLISECONDS);
      if (connection == null) {
        throw new ProtocolException(RIDCMessages.protocol_unable_to_obtain_connection(m_clientConfig
          .getConnectionWaitTime() / 1000L));
      }

      try {
        m_connectionManager.initializeConnection(connection);
      } catch (Exception e) {
        if(connection != null) {
          // A connection that fails initialization goes back through releaseConnection, so the
          // pool keeps its size before the failure is rethrown.
          releaseConnection(connection);
        }
        
        throw new ProtocolException(RIDCMessages.protocol_unable_to_initialize_connection(e.getMessage()));
      }
    } catch (InterruptedException e) {
      // Reached when the thread is interrupted while waiting in poll.
      throw new ProtocolException(RIDCMessages.protocol_unable_to_acquire_connection(), e);
    }

    return connection;
  }

  @Override
  public void releaseConnection(TConnection connection) {
    try {
      m_connectionManager.cleanupConnection(connection);
    } catch (Exception e) {
      // Cleanup errors are only logged, so the finally block still returns the connection to the
      // queue.
      m_log.log(RIDCMessages.protocol_error_cleaning_up(e.getMessage()), e, ILog.Level.ERROR);
    } finally {
      try {
        // Clearing the interrupt flag first keeps a pending interrupt from making put throw; the
        // flag is set again afterwards so callers still see it.
        boolean wasInterrupted = Thread.interrupted();
        m_connections.put(connection);
        if (wasInterrupted) {
          Thread.currentThread().interrupt();
        }
      } catch (InterruptedException e) {
        // If put is interrupted, the connection is not returned to the queue; the interrupt status
        // is restored and the failure logged.
        Thread.currentThread().interrupt();
        m_log.log(RIDCMessages.protocol_error_returning_to_pool(e.getMessage()), ILog.Level.ERROR);
      }
    }
  }
}
