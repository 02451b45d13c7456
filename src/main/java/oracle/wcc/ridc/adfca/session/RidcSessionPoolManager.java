/*
 * Keeps one manager per session scope and user, and each manager lazily creates and caches one
 * RidcSessionPool per content source name. getCurrent finds or creates the manager in the ADF
 * session scope and registers it as a listener on that scope. getSessionPool then hands out the
 * cached pool, or builds one from the named RidcConnection. When the session scope is invalidated,
 * every cached pool is disposed and the cache is emptied. The cache field is transient, so after
 * the manager is serialized and restored, getConnections rebuilds it empty and pools are created
 * again on demand.
 */
package oracle.wcc.ridc.adfca.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import oracle.adf.share.ADFContext;
import oracle.adf.share.ADFScope;
import oracle.adf.share.ADFScopeListener;
import oracle.adf.share.logging.ADFLogger;
import oracle.stellent.ridc.IdcClientException;
import oracle.wcc.ridc.adfca.RidcConnection;
import oracle.wcc.ridc.adfca.framework.RidcConnectionUtils;

public final class RidcSessionPoolManager implements ADFScopeListener,
                                                     Serializable {
  private static final String CLASS =
    RidcSessionPoolManager.class.getName();
  private static final String SESSION_OBJECT_NAME =
    "oracle.wcc.ridc.adfca.session.RidcSessionPoolManager";
  private static final ADFLogger LOGGER =
    ADFLogger.createADFLogger(RidcSessionPoolManager.class,
                              "oracle.wcc.ridc.adfca.resource.RidcMsgBundle");
  private String m_SessionObjectName = null;
  /**
   * Transient, so this is null after deserialization; read it only through getConnections, which
   * recreates it.
   */
  private transient Map<String, RidcSessionPool> m_Connections = new HashMap<String, RidcSessionPool>();

  private RidcSessionPoolManager(String sessionObjectName) {
    super();
    m_SessionObjectName = sessionObjectName;
    LOGGER.logp(ADFLogger.TRACE, CLASS, "RidcSessionPoolManager(String sessionObjectName)",
                "Creating new RIDC ADF session pool manager, session object name = {0}",
                sessionObjectName);
  }

  public static RidcSessionPoolManager getCurrent() {
    LOGGER.entering(CLASS, "getCurrent()");
    final ADFContext context = ADFContext.getCurrent();
    final ADFScope sessionScope = (ADFScope) context.getSessionScope();
    // The key includes the user name, so different users in one session scope get separate
    // managers; for example, user "jdoe" gives SESSION_OBJECT_NAME + "_jdoe", while a null or
    // empty user gives the bare name.
    String objectName = SESSION_OBJECT_NAME;
    String user = context.getSecurityContext().getUserName();
    if (user != null && user.length() > 0) {
      objectName += "_" + user;
    }
    RidcSessionPoolManager result;
    // Locking on the scope makes the get, check and put one step, so two concurrent requests in
    // the same session cannot each create a manager; the listener is added before the put so the
    // stored manager is always told of invalidation.
    synchronized (sessionScope) {
      result =
          (RidcSessionPoolManager) sessionScope.get(objectName);
      if (result == null) {
        result = new RidcSessionPoolManager(objectName);
        sessionScope.addScopeListener(result);
        sessionScope.put(objectName, result);
      }
    }
    LOGGER.exiting(CLASS, "getCurrent()", result);
    return result;
  }

  /**
   * Synchronized because the lookup and the put on the plain HashMap must not interleave between
   * threads sharing this manager.
   */
  public synchronized RidcSessionPool getSessionPool(String contentSourceName) throws NamingException,
                                                                                      IdcClientException {
    LOGGER.entering(CLASS, "getSessionPool(String contentSourceName)",
                    contentSourceName);
    RidcSessionPool result =
      getConnections().get(contentSourceName);
    if (result == null) {
      try {
        RidcConnection ridcConnection =
          RidcConnection.getConnection(contentSourceName);
        // A connection with no session pool credential provider class cannot back a pool, so this
        // fails with an unchecked exception carrying a localized message; nothing is cached, so a
        // later call tries again.
        if (ridcConnection.getSessionPoolCredentialProviderClass() ==
            null) {
          String message =
            RidcConnectionUtils.getMessage(LOGGER, "SESSIONPOOL_NOT_SUPPORTED",
                                           ridcConnection.getConnectionName());
          throw new RuntimeException(message);
        }
        result = new RidcSessionPool(ridcConnection);
        // The pool is cached only after it is built without error, so a failed build never leaves
        // a null or partial entry.
        getConnections().put(contentSourceName, result);
        LOGGER.logp(ADFLogger.TRACE, CLASS, "getSessionPool(String contentSourceName)",
                    "Created new RIDC session pool for connection {0} in session pool manager {1}.",
                    new Object[] { contentSourceName, this });
      } catch (IdcClientException e) {
        throw e;
      } catch (NamingException e) {
        throw e;
      }
    }
    LOGGER.exiting(CLASS, "getSessionPool(String contentSourceName)", result);
    return result;
  }

  @Override
  public void scopeInvalidated(String scopeName) {
    LOGGER.entering(CLASS, "scopeInvalidated(String scopeName)", scopeName);
    // Only the session scope's invalidation ends the pools' lifetime; other scope names are
    // ignored.
    if ("sessionScope".equals(scopeName)) {
      LOGGER.logp(ADFLogger.TRACE, CLASS, "scopeInvalidated(String scopeName)",
                  "Disposing RIDC ADF session pool manager, session object name = {0}",
                  m_SessionObjectName);
      for (RidcSessionPool sessionPool : getConnections().values()) {
        sessionPool.dispose();
      }
      // A fresh map drops the disposed pools, so a later getSessionPool builds new ones instead of
      // returning disposed pools.
      m_Connections = new HashMap<String, RidcSessionPool>();
    }
  }

  private Map<String, RidcSessionPool> getConnections() {
    if (m_Connections == null) {
      m_Connections = new HashMap<String, RidcSessionPool>();
    }
    return m_Connections;
  }

  @Override
  public String toString() {
    return super.toString() + ", " + m_SessionObjectName;
  }
}
