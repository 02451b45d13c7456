package oracle.wcc.ridc.adfca.session;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import oracle.adf.share.logging.ADFLogger;
import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.impl.AppIdClientCredentials;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.wcc.ridc.adfca.RidcConnection;
import oracle.wcc.ridc.adfca.session.auth.RidcCredentialProvider;

/**
 * Internal class that can be used to pool RIDC sessions for each connection.
 * 
 * <p>The session pool is intended to provide a set of RIDC logon sessions with
 * their corresponding <code>IdcContext</code>
 * for reuse. In cases where these sessions fail, the sessions will be disposed,
 * so that new ones can be created and replace them.
 * 
 * <p>The pool checks whether the session survived and did not expire yet.
 * Once the check interval has passed, JAX-WS and HTTP connections are tested
 * by pinging the server.
 * 
 * <p>A RIDC session is comprised of a common RIDC connection and an
 * <code>IdcContext</code> obtained from the credential provider class
 * configured for the underlying connection.
 */
public class RidcSessionPool
{
    private static final String CLASS = RidcSessionPool.class.getName();
    private static final ADFLogger LOGGER = ADFLogger.createADFLogger(RidcSessionPool.class,
                                                                      "oracle.wcc.ridc.adfca.resource.RidcMsgBundle");

    /**
     * Ensures that we do not do any deep link checks recurringly.
     * <p>
     * Default: 3 * 60 * 1000 ms = 3 min
     * */
    private static final long CONN_HEALTH_CHECK_INTERVAL = 3 * 60 * 1000;

    /**
     * Entries move between these two lists. Each list has its own lock, and no method holds both
     * locks at once, so the two locks cannot deadlock each other.
     */
    private final List<SessionPoolEntry> m_FreeSessions = new ArrayList<SessionPoolEntry>();
    private final List<SessionPoolEntry> m_ActiveSessions = new ArrayList<SessionPoolEntry>();

    private final RidcConnection m_RidcConnection;
    private final String m_ConnectionName;
    private final Boolean m_DeepConnectionTestRequired;
    
    public RidcSessionPool(RidcConnection conn)
    {
        m_RidcConnection = conn;
        m_ConnectionName = conn.getConnectionName();
        // Only JAX-WS and HTTP connections are pinged; other types count as connected while the
        // soft reference still holds.
        m_DeepConnectionTestRequired = conn.isJaxwsConnection() || conn.isHttpConnection();
    }

    /**
     * Hands out a free entry that is still valid, or creates a new session. Each call increments
     * the calling thread's count, and only release decrements it.
     */
    public RidcSession getSession()
    {
        LOGGER.entering(CLASS, "getSession()");
        RidcSession session = null;
        SessionPoolEntry entry = null;

        /* Try to find free, reuseable session that is still valid. */
        synchronized (m_FreeSessions)
        {
            // Every examined entry is removed; invalid ones are dropped and never return to the
            // list.
            ListIterator<SessionPoolEntry> iterator = m_FreeSessions.listIterator();
            while (entry == null && iterator.hasNext())
            {
                entry = iterator.next();
                session = entry.getSession();
                iterator.remove();

                // isValid may ping the server while m_FreeSessions is locked, so other callers
                // wait for that ping.
                if (!entry.isValid())
                    entry = null;
            }
        }

        /*
         * Didn't find any session? Create a new one and create a
         * SessionPoolEntry for later reuse.
         */
        if (entry == null)
        {
            Class<?> clazz = m_RidcConnection.getSessionPoolCredentialProviderClass();
            // Fallback is on only when the property is exactly TRUE; null means off.
            boolean anonymousFallback = Boolean.TRUE.equals(m_RidcConnection.getPropSessionPoolAnonymousFallback());
            RidcCredentialProvider provider;
            try
            {
                // The provider class needs an accessible no-arg constructor, and a new provider is
                // made for each new session.
                provider = (RidcCredentialProvider) clazz.newInstance();
            }
            catch (InstantiationException ie)
            {
                LOGGER.logp(ADFLogger.ERROR, CLASS, "getSession()", "CREDENTIALPROVIDER_CLASS_INVALID",
                            new Object[]
                            { m_RidcConnection.getConnectionName(), clazz.getName() }, ie);
                // Reflection failures are logged and rethrown unchecked, so callers get a
                // RuntimeException rather than a null session.
                throw new RuntimeException(ie);
            }
            catch (IllegalAccessException iae)
            {
                LOGGER.logp(ADFLogger.ERROR, CLASS, "getSession()", "CREDENTIALPROVIDER_CLASS_INVALID",
                            new Object[]
                            { m_RidcConnection.getConnectionName(), clazz.getName() }, iae);
                throw new RuntimeException(iae);
            }
            IdcContext ctx = provider.getCredential(m_RidcConnection, anonymousFallback);
            session = new RidcSession(m_RidcConnection, ctx);
            entry = new SessionPoolEntry(session);
        }

        // The entry is tracked as active so release can find it by session identity.
        synchronized (m_ActiveSessions)
        {
            m_ActiveSessions.add(entry);
        }
        sessionAcquired();

        LOGGER.exiting(CLASS, "getSession()", session);
        return session;
    }

    public String getConnectionName()
    {
        return m_ConnectionName;
    }

    /**
     * Returns the session to the free list only if it is active in this pool. An unknown or null
     * session is ignored and leaves the thread count unchanged.
     */
    public void release(RidcSession session)
    {
        LOGGER.entering(CLASS, "release(RidcSession session)");
        if (session == null)
            return;

        SessionPoolEntry entry = null;

        synchronized (m_ActiveSessions)
        {
            ListIterator<SessionPoolEntry> iterator = m_ActiveSessions.listIterator();
            while (entry == null && iterator.hasNext())
            {
                entry = iterator.next();
                // Identity comparison: a different RidcSession object is never matched.
                if (entry.getSession() == session)
                {
                    iterator.remove();
                }
                else
                {
                    entry = null;
                }
            }
        }

        if (entry != null)
        {
            synchronized (m_FreeSessions)
            {
                m_FreeSessions.add(entry);
            }
            sessionReleased();
        }
        
    }

    /**
     * Logs out and drops free sessions only; sessions currently handed out stay in the active
     * list.
     */
    public void dispose()
    {
        LOGGER.entering(CLASS, "dispose()");
        synchronized (m_FreeSessions)
        {
            ListIterator<SessionPoolEntry> iterator = m_FreeSessions.listIterator();
            while (iterator.hasNext())
            {
                SessionPoolEntry entry = iterator.next();
                entry.dispose();
                iterator.remove();
            }
        }
    }

    /**
     * This is the session pool entry. It is used to keep the Session in the
     * Pool and also store additional information about the Session (e.g., it is a
     * help class to perform internal bookkeeping). This class also carries out a
     * health-check on the RIDC Session.
     */
    private class SessionPoolEntry
    {
        private long m_ValidUntil = 0;
        /**
         * A soft reference lets the session be collected under memory pressure, and a cleared
         * reference makes the entry invalid.
         */
        private final Reference<RidcSession> m_Session;

        private SessionPoolEntry(RidcSession session)
        {
            m_Session = new SoftReference<RidcSession>(session);
            // Example: an entry created at t ms is trusted without a ping until t + 180000.
            m_ValidUntil = System.currentTimeMillis() + CONN_HEALTH_CHECK_INTERVAL;
        }
        
        private boolean isValid()
        {
            LOGGER.entering(CLASS, "isValid()");
            // Within the window a live reference is enough; after it, isConnected decides and may
            // ping the server.
            boolean valid = (System.currentTimeMillis() < m_ValidUntil && m_Session.get() != null) || isConnected();
            LOGGER.exiting(CLASS, "isValid()", valid);
            return valid;
        }

        private boolean isConnected()
        {
            LOGGER.entering(CLASS, "isConnected()");
            boolean connected = m_Session.get() != null;
            if (connected && m_DeepConnectionTestRequired)
            {
                connected = deepConnectionTest();
            }
            // Success moves the deadline to now + 180000 ms, so a reused entry is pinged at most
            // once per interval.
            if (connected) 
            {
                // A successful connection test extends the session lifetime.
                m_ValidUntil = System.currentTimeMillis() + CONN_HEALTH_CHECK_INTERVAL;
            }
            LOGGER.exiting(CLASS, "isConnected()", connected);
            return connected;
        }

        private boolean deepConnectionTest()
        {
            LOGGER.entering(CLASS, "deepConnectionTest()", m_ConnectionName);
            // Resolves to this entry's own getSession, not the pool's, so it reads the soft
            // reference and never takes a pooled session.
            RidcSession session = getSession();
            boolean connected = false;
            if (session != null)
            {
                ServiceResponse response = null;
                // Any Throwable from here on leaves connected false, and it is logged only at
                // TRACE.
                try
                {
                    LOGGER.logp(ADFLogger.TRACE, CLASS, "deepConnectionTest()",
                                "Pinging server for connection: " + m_ConnectionName);
                    IdcClient client = session.getIdcClient();
                    IdcContext context = session.getIdcContext();
                    DataBinder binder = client.createBinder();
                    binder.putLocal("IdcService", "PING_SERVER");

                    // Anonymous sessions have to allow anonymous access explicitly
                    String user = context.getUser();
                    if (user.equals("anonymous"))
                    {
                        binder.putLocal("IsAllowAnonymous", "1");
                    }
                    response = client.sendRequest(context, binder);
                    binder = response.getResponseAsBinder();
                    String impersonatee = context.retrieveImpersonatee();
                    // When the context impersonates a user, the server must report that same user
                    // as dUser; a mismatch fails the test.
                    if (impersonatee != null && !impersonatee.equals(binder.getLocal("dUser")))
                    {
                        connected = false;
                    }
                    else
                    {
                        connected = true;
                    }
                    // A failed impersonation check logs out the context so the same context is not
                    // used again.
                    if (!connected)
                    {
                        if (LOGGER.isFine())
                        {
                            Credentials credentials = context.getCredentials();
                            String caller = (credentials instanceof AppIdClientCredentials) ? ((AppIdClientCredentials) credentials).getAppId()
                                            : context.getUser();
                            LOGGER.fine(
                                            CLASS,
                                            "deepConnectionTest()",
                                            "IMPERSONATION_FAILED",
                                            new Object[] { getConnectionName(), impersonatee, caller,
                                                            binder.getLocal("dUser") });
                        }
                        // Logout to prevent RIDC from using the same context
                        m_RidcConnection.logout(context);
                    }
                }
                catch (Throwable th)
                {
                    LOGGER.logp(ADFLogger.TRACE, CLASS, "deepConnectionTest()",
                                "Exception pinging server. Session {0}. Exception {1}", new Object[]
                                { session, th.getMessage() });
                }
                finally
                {
                    // The response is closed on every path, including after an exception.
                    if(response != null){
                        response.close();
                    }
                }
            }

            LOGGER.exiting(CLASS, "deepConnectionTest()", connected);
            return connected;
        }

        private RidcSession getSession()
        {
            return m_Session.get();
        }

        private void dispose()
        {
            try
            {
                // Logout errors are swallowed so that disposal still clears the entry.
                RidcSession session = m_Session.get();
                if (session != null)
                {
                    session.logout();
                }
            }
            catch (RuntimeException e)
            {
                // logout failures are ignored
            }

            // With the deadline at zero and the reference cleared, isValid returns false without a
            // ping, because isConnected sees a null session.
            m_ValidUntil = 0;
            m_Session.clear();
        }
    }

    //
    // Per-thread Session-Counters
    //

    private static LocalSessionCount s_CurrentThreadSessionCount = new LocalSessionCount();

    /**
     * Counts sessions acquired and not yet released on each thread. It is static, so the count is
     * shared by all pools.
     */
    private static class LocalSessionCount extends ThreadLocal<Integer>
    {
        @Override
        protected Integer initialValue()
        {
            return Integer.valueOf(0);
        }

        void increment()
        {
            set(Integer.valueOf(get().intValue() + 1));
        }

        void decrement()
        {
            int newValue = get().intValue() - 1;
            // Removing the value at zero frees the thread's slot; a later get then starts from 0
            // again.
            if (newValue == 0)
                remove();
            else
                set(Integer.valueOf(newValue));
        }
    }

    private static void sessionAcquired()
    {
        LOGGER.entering(CLASS, "sessionAcquired()");
        s_CurrentThreadSessionCount.increment();
    }

    private static void sessionReleased()
    {
        LOGGER.entering(CLASS, "sessionReleased()");
        s_CurrentThreadSessionCount.decrement();
    }

    /**
     * The Session count associated to the current thread, across all pools.
     * 
     * @return the number of sessions acquired and not yet released by the current thread
     */
    public static int getCurrentThreadSessionCount()
    {
        // Example: two getSession calls and one release on a thread give 1.
        return s_CurrentThreadSessionCount.get().intValue();
    }

    //
    // Misc stuff
    //

    @Override
    public String toString()
    {
        return super.toString() + ", connection name = " + m_ConnectionName;
    }

}
