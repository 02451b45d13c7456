package oracle.stellent.ridc;

import java.io.IOException;

import oracle.stellent.ridc.common.io.CloseNotifyInputStream;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.filter.IdcFilterType;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.protocol.Connection;
import oracle.stellent.ridc.protocol.ConnectionManager;
import oracle.stellent.ridc.protocol.ConnectionPool;
import oracle.stellent.ridc.protocol.ConnectionPoolManager;
import oracle.stellent.ridc.protocol.Protocol;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.ServiceResponse;

/**
 * Base class is responsible for client connections to various stellent/idc content servers
 * Responsible for handling connection pooling and creating connections and protocols
 */
public abstract class IdcClient<TConfig extends IdcClientConfig, TProtocol extends Protocol, TConnection extends Connection> {
    private final ILog m_log = LogFactory.getLog(getClass());
    private DataFactory m_dataFactory = new DataFactoryImpl();
    private TConfig m_clientConfig = null;
    private ConnectionPool<TConnection> m_connectionPool = null;
    private ConnectionManager<TConnection, TConfig> m_connectionManager = null;
    /**
     * volatile lets the unsynchronized isInitialized see the value written under the lock by
     * another thread.
     */
    private volatile boolean m_initialized = false;
    private IdcClientManager m_clientManager;
    
    protected IdcClient(IdcClientManager clientManager, TConfig clientConfig) {    
        m_clientManager = clientManager;
        m_clientConfig = clientConfig;    
    }
    
    /**
     * Sets the initialized state of the client
     * @param initialized 
     */
    public synchronized void setInitialized(boolean initialized) {
        // Setting false makes the next initialize build a new manager and pool. The old ones are
        // replaced, not closed here.
        m_initialized = initialized;
    }

    /**
     * initialize the client - creates the connection pool
     */
    public synchronized void initialize() throws IdcClientException {
        // This is checked again under the lock. Two threads can both see false in sendRequest, and
        // only the first one builds the manager and pool.
        if (!isInitialized()) {
            // The manager must exist first, because createConnectionPool hands
            // getConnectionManager() to the pool manager.
            m_connectionManager = createConnectionManager();
            m_connectionPool = createConnectionPool();
            // don't set to initialized until we have everything done
            setInitialized(true);
        }
    }

    /**
     * @return true if we have been initialized
     */
    public boolean isInitialized() {
        return m_initialized;
    }
    
    /**
     * Gets the client manager for this client.
     * @return The client manager that owns this client.
     */
    public IdcClientManager getClientManager() {
        return m_clientManager;
    }

    /**
     * get the models factory instance
     * @return
     */
    public DataFactory getDataFactory() {
        return m_dataFactory;
    }

    /**
     * Create a new DataBinder.  Delegates to the configured DataFactory.
     * @return
     */
    public DataBinder createBinder() {
        return getDataFactory().createBinder();
    }
    
    /**
     * Sets the DataFactory to be used to create DataBinders for use with
     * this client instance.
     * @param factory the factory instance.  
     */
    public void setDataFactory(DataFactory factory) {
        // Only binders created after this call use the new factory.
        m_dataFactory = factory;
    }

    /**
     * @return the client config
     */
    public TConfig getConfig() {
        return m_clientConfig;
    }

    /**
     * @return the connection pool
     */
    public ConnectionPool<TConnection> getConnectionPool() throws ProtocolException {
        // This is null until initialize has run.
        return m_connectionPool;
    }

    /**
     * get the connection manager
     * @return
     */
    public ConnectionManager<TConnection, TConfig> getConnectionManager() {
        return m_connectionManager;
    }

    /**
     * Send a service request
     * @param context
     * @param request
     * @return the response from the server
     * @throws IdcClientException if an error has occurred
     */
    public ServiceResponse sendRequest(IdcContext context, DataBinder request) throws IdcClientException {
        return sendRequest(context, request, null);
    }

    /**
     * Send a service request
     * @param context
     * @param request
     * @param requestConfig
     * @return the response from the server
     * @throws IdcClientException if an error has occurred
     */
    public ServiceResponse sendRequest(IdcContext context, DataBinder request, IdcRequestConfig requestConfig) throws IdcClientException {
        // Ensure that we have been properly initialized
        if (!isInitialized()) {
            // The pool is built lazily on the first request.
            initialize();
        }
        // Get a connection from the connection pool
        TConnection c = getConnectionPool().acquireConnection();
        // On success the connection is not released here. It stays held until the response's close
        // method runs, so callers must close the response to return it to the pool.
        boolean exceptionThrown = false;
        ServiceLog serviceLog = null;
        try {
            // apply the client instance user agent to the context
            final String clientUserAgent = getConfig().getProperty("User-Agent");
            // A null or empty configured agent leaves the context's own agent unchanged.
            if (!StringTools.isEmpty(clientUserAgent)) {
                context.setUserAgent(clientUserAgent);
            }
            
            // Create an ServiceRequest wrapper
            ServiceRequest<TConnection> serviceRequest = createRequest(context, request, c, requestConfig);
            // Create a logger
            serviceLog = new ServiceLog(getConfig(), serviceRequest, request);
            // The log is attached to the request so createResponse can copy it onto the response.
            serviceRequest.setServiceLog(serviceLog);
            // Start the logger
            serviceLog.logStart();
            
            // Create a protocol, which wraps the connection and actually executes the request
            TProtocol p = createProtocol(serviceRequest);
            p.setFilterManager(getClientManager().getFilterManager());
            // Filters run before anything is written and receive the caller's binder, not the
            // request wrapper.
            p.getFilterManager().executeFilters(IdcFilterType.beforeServiceRequest, this, context, request);
            p.writeRequest();
            // get the response from the server
            ServiceResponse response = p.readResponse();
            ServiceResponse serviceResponse = createResponse(serviceRequest, p, response);
            // Tell the logger that its time is over
            serviceLog.logStop();
            // Send the client the response
            return serviceResponse;
        } catch (RuntimeException ex) {
            // Flag the exception so the connection can be released
            exceptionThrown = true;
            throw ex;
        } catch (IdcClientException clientException) {
            // Flag the exception so the connection can be released
            exceptionThrown = true;
            throw clientException;
        } finally {
            // serviceLog is still null if the failure came from createRequest. Cleanup runs on
            // success and on failure alike.
            if (serviceLog != null) {
                serviceLog.logCleanup();
            }
            if (exceptionThrown) {
                // Only a failed request releases here; a successful one hands the connection over
                // to the response.
                getConnectionPool().releaseConnection(c);
            }
        }
    }

    /**
     * Logout of the session
     * @param context
     * @throws IdcClientException
     */
    public void logout(IdcContext context) throws IdcClientException {
        logout(context, null);
    }

    /**
     * Logout of the session
     * @param context
     * @param requestConfig
     * @throws IdcClientException
     */
    public void logout(IdcContext context, IdcRequestConfig requestConfig) throws IdcClientException {
        // Get a connection from the connection pool
        TConnection c = getConnectionPool().acquireConnection();
        // Every exception after the connection is acquired is swallowed, so logout can throw only
        // from getting the pool or the connection.
        try {
            DataBinder request = createBinder();
            // create a service request looking for the LOGOUT service
            request.putLocal("IdcService", "LOGOUT");
            ServiceRequest<TConnection> serviceRequest = createRequest(context, request, c, requestConfig);
            // create the protocol instance
            TProtocol p = createProtocol(serviceRequest);
            p.setFilterManager(getClientManager().getFilterManager());
            p.getFilterManager().executeFilters(IdcFilterType.beforeLogout, this, context, request);
            p.logout();
        } catch (Exception clientException) {
            // nothing interesting to do with an exception here, just release
            // the connection
        } finally {
            // Session state is cleared even when the logout call failed, so the context never
            // reuses the old cookies, headers or credentials.
            if (context != null) {
                context.clearCookies();
                context.clearHeaders();
                context.clearParameters();
                context.setCredentials(null);
            }
            // Unlike sendRequest, nothing is returned to the caller here, so the connection is
            // always released.
            getConnectionPool().releaseConnection(c);
        }
    }

    /**
     * Given the context, the underlying connection the protocol and create
     * the request object.  This method can be overriden to create and return
     * a subclassed request object
     * @param context
     * @param request
     * @param conn
     * @param requestConfig
     * @return the newly created request
     */
    protected ServiceRequest<TConnection> createRequest(IdcContext context, DataBinder request, TConnection conn, IdcRequestConfig requestConfig) {
        return new ServiceRequest(context, request, conn, requestConfig);
    }

    /**
     * Create the response object.  This method can be overriden to create and return
     * a subclassed response object.
     * @param request
     * @param protocol
     * @param response
     * @return the newly created response
     */
    protected ServiceResponse createResponse(final ServiceRequest<TConnection> request, Protocol protocol, ServiceResponse response) {

        response.setServiceLog(request.getServiceLog());
        // Closing the response stream is what returns the connection to the pool after a
        // successful request.
        response.setCloseMethod(new CloseNotifyInputStream.CloseMethod() {
            public void close() throws IOException {
                try {
                    getConnectionPool().releaseConnection(request.getConnection());
                } catch (ProtocolException e) {
                    // Only an I/O-caused failure is rethrown, as its IOException cause. Other
                    // release failures are dropped.
                    if (e.isIOException()) {
                        throw (IOException) e.getCause();
                    }
                }
            }
        });

        return response;
    }

    /**
     * Create the connection manager
     * @return
     */
    protected abstract ConnectionManager<TConnection, TConfig> createConnectionManager();

    /**
     * Create the protocol for the given request
     * @param request
     * @return
     */
    protected abstract TProtocol createProtocol(ServiceRequest<TConnection> request) throws ProtocolException;

    /**
     * Create the connection pool which is associated with this client
     * @return
     */
    protected ConnectionPool<TConnection> createConnectionPool() throws ProtocolException {
        ConnectionPoolManager connMgr = getClientManager().getConnectionPoolManager();
        String poolName = getConfig().getConnectionPool();
        // An unregistered pool name falls back to "simple" with a warning rather than failing
        // initialization.
        if (!connMgr.isConnectionPoolRegistered(poolName)) {
            m_log.log(RIDCMessages.connection_pool_threading_model_invalid(poolName), ILog.Level.WARN);
            poolName = "simple";
        }
        return connMgr.createConnectionPool(poolName, getConfig(), (ConnectionManager<TConnection, IdcClientConfig>) (ConnectionManager) getConnectionManager());
    }

    /**
     * Gets the version.
     * @return The version of RIDC.
     */
    public String getVersion() {
        return RIDCVersionProperties.getVersion();     
    }
    
    /**
     * Checks whether or not the specified version is supported by this version of RIDC.
     * @param version The version to check.
     * @return true if the version is compatible; otherwise, false.
     */
    public boolean isCompatible(String version) {
        return RIDCVersionProperties.isCompatible(version);
    }
}
