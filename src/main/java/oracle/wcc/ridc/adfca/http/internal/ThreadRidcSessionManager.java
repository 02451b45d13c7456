/*
 * Keeps, for one thread, a session pool and one borrowed session per connection name. Repeated
 * getSession calls in a request reuse the same session, and cleanup returns each session to its
 * pool and empties both maps.
 */
package oracle.wcc.ridc.adfca.http.internal;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import oracle.stellent.ridc.IdcClientException;
import oracle.wcc.ridc.adfca.session.RidcSession;
import oracle.wcc.ridc.adfca.session.RidcSessionPool;
import oracle.wcc.ridc.adfca.session.RidcSessionPoolManager;

final class ThreadRidcSessionManager
{
  private Map<String, RidcSessionPool> m_ridcSessionPools = new HashMap<String, RidcSessionPool>();
  private Map<String, RidcSession> m_ridcSessions = new HashMap<String, RidcSession>();

  RidcSessionPool getSessionPool(final String connectionName) throws NamingException,
    IdcClientException
  {
    if(!m_ridcSessionPools.containsKey(connectionName))
    {
      RidcSessionPool sessionPool = RidcSessionPoolManager.getCurrent().getSessionPool(connectionName);
      m_ridcSessionPools.put(connectionName, sessionPool);
    }
    return m_ridcSessionPools.get(connectionName);
  }

  RidcSession getSession(final String connectionName) throws NamingException, IdcClientException
  {
    // The first call for a name borrows from the pool; later calls return the cached session until
    // cleanup.
    if(!m_ridcSessions.containsKey(connectionName))
    {
      RidcSession ridcSession = getSessionPool( connectionName ).getSession();
      m_ridcSessions.put(connectionName, ridcSession);
    }
    return m_ridcSessions.get(connectionName);
  }

  /**
   * clean up all the ridc sessions and session pools
   */
  public void cleanup()
  {
    for(String connectionName : m_ridcSessionPools.keySet())
    {
      RidcSessionPool sessionPool = m_ridcSessionPools.get(connectionName);
      if(sessionPool != null)
      {
        // If a pool was cached but borrowing a session from it failed, this passes null for that
        // connection.
        sessionPool.release(m_ridcSessions.get(connectionName) );
      }// if
    }// for

    // Both maps are cleared after the loop rather than during it, so the keySet is not modified
    // while it is being iterated.
    m_ridcSessionPools.clear();
    m_ridcSessions.clear();
  }// cleanup
}
