/*
 * Wraps one RIDC IdcClient for a sync client. The constructor checks the server URI, creates and
 * configures the client from SyncClientConfig, and builds the IdcContext with the scheme picked by
 * getAuthScheme. sendRequest copies the response headers into a case-insensitive map and returns a
 * ServiceResponseWrapper; when the server reports a service error, that wrapper stores the headers
 * in the error binder as "header#" locals. Each request, whether it succeeds or throws, reports
 * its elapsed time to the registered StatsListeners. The RIDC log provider and the client manager
 * are static, shared by all instances.
 */
package oracle.webcenter.sync.impl;

import java.io.InputStream;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.SimpleIdcClientManager;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILogProvider;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.log.jdk.JDKLog;
import oracle.stellent.ridc.common.log.simple.SimpleLogProvider;
import oracle.stellent.ridc.common.util.CaseInsensitiveKeyHashMap;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConnection;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;
import oracle.webcenter.sync.client.CustomAuthorizationHeader;
import oracle.webcenter.sync.client.StatsListener;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.exception.ConfigurationException;

import org.apache.commons.lang.StringUtils;

public final class IdcClientProvider {
    /**
     * Prepended to each response header name when headers are copied into an error binder.
     */
    public static final String LOCAL_HEADER_PREFIX = "header#";

    static ILog log;
    static Logger ridcLogger;
    private static final IdcClientManager idcClientManager;

    /**
     * When true, setLogger installs SimpleLogProvider and ignores the level argument.
     */
    static boolean TRACE = false;


    static {
        // Runs once per class load, so logging is configured before the shared client manager is
        // created.
        setLogger(Level.INFO);
        idcClientManager = new SimpleIdcClientManager();
    }

    /**
     * Replaces the global RIDC log provider on each call. The provider returns the static log
     * field, so every RIDC log name shares one JDK logger.
     */
    static void setLogger( Level level) {
        if (TRACE) {
            LogFactory.setLogProvider(new SimpleLogProvider());
        } else {
            ridcLogger = Logger.getLogger("oracle.stellent.ridc");
            ridcLogger.setLevel(level);
            log = new JDKLog(ridcLogger);
            LogFactory.setLogProvider(new ILogProvider() {
                @Override
                public ILog getLog(String name) {
                    return log;
                }
            });
        }
    }





    private final SyncClientImpl syncClient;
    private final Locale userLocale;
    private final IdcClient<IdcHttpClientConfig, IdcHttpProtocol, IdcHttpClientConnection> idcClient;
    private final IdcContext userContext;


    IdcClientProvider(SyncClientImpl syncClient, SyncClientConfig config) {
        this.syncClient = syncClient;
        this.userLocale = config.getUserLocale();

        // Resets the RIDC logger level to INFO for every new provider, overriding any level set
        // earlier.
        setLogger(Level.INFO);

        URI serverUri = syncClient.getServerUri();
        // A URI is absolute only when it has a scheme, so this check runs before the scheme
        // comparison.
        if (!serverUri.isAbsolute()) {
            throw syncClient.exceptionFactory.createException(ConfigurationException.class, "Server URL is not absolute");
        }
        if (!"http".equals(serverUri.getScheme()) && !"https".equals(serverUri.getScheme())) {
            throw syncClient.exceptionFactory.createException(ConfigurationException.class, "Unsupported scheme in server URL: {0}. Valid schemes are http and https", serverUri.getScheme());
        }

        if (StringUtils.isBlank(serverUri.getHost())) {
            throw syncClient.exceptionFactory.createException(ConfigurationException.class, "Host name missing from server URL");
        }

        try {
            // IdcClientException from creation, configuration or initialize is converted into a
            // sync exception.
            idcClient = idcClientManager.createClient(serverUri.toString());

            IdcHttpClientConfig idcClientConfig = idcClient.getConfig();
            // Properties and the HTTP library must be set before initialize.
            for (Map.Entry<String, String> entry : config.getIdcConfigProperties().entrySet()) {
                idcClientConfig.setProperty(entry.getKey(), entry.getValue());
            }
            idcClientConfig.setHttpLibrary(config.getHttpLibrary());
            idcClient.initialize();
        } catch (IdcClientException e) {
            throw syncClient.exceptionMapper.createSyncException("Error initializing the RIDC client", e);
        }

        IdcContext.HttpAuthScheme authScheme = getAuthScheme(config);

        if (authScheme == IdcContext.HttpAuthScheme.CUSTOM) {
            // Registers the header handler on the protocol class through a static call before the
            // context that uses it is built.
            IdcHttpProtocol.addHandler(IdcContext.HttpAuthScheme.CUSTOM, HeaderAuthenticationHandler.class);
            userContext = new IdcContext(config.getAuthorizationHeader());
        } else if (authScheme == IdcContext.HttpAuthScheme.BearerToken) {
            // The cast holds because getAuthScheme returns BearerToken only for a
            // BearerTokenAuthHeader.
            CustomBearerTokenCredentials credentials = new CustomBearerTokenCredentials((BearerTokenAuthHeader) config.getAuthorizationHeader());
            userContext = new IdcContext(credentials);
        } else {
            // Both BasicAuth and Generic use user name and password.
            userContext = new IdcContext(config.getUserName(), config.getPassword());
        }
        userContext.setUserAgent(config.getUserAgent());
        userContext.setAuthScheme(authScheme);
    }


    protected IdcClient<?, ?, ?> getIdcClient() {
        return idcClient;
    }


    public DataBinder sendRequestSimple(DataBinder binder) throws IdcClientException {
        return sendRequestSimple(binder, null);
    }

    /**
     * When reading the body fails, the error is printed, logged and rethrown. Service errors
     * arrive here from ServiceResponseWrapper with header locals already added.
     */
    public DataBinder sendRequestSimple(DataBinder binder, IdcRequestConfig config) throws IdcClientException {
        ServiceResponse response = sendRequest(binder, config);
        SyncClientImpl.log(response);
        try {
            return response.getResponseAsBinder();
        } catch(Exception e){
            e.printStackTrace();
            SyncClientImpl.log("response error:"+e);
            throw e;
        }
    }

    public final ServiceResponse sendRequest(DataBinder binder) throws IdcClientException {
        return sendRequest(binder, null);
    }

    /**
     * Elapsed time is measured in finally, so listeners also hear about requests that throw. The
     * wrapper takes over the original response stream.
     */
    public final ServiceResponse sendRequest(DataBinder binder, IdcRequestConfig config) throws IdcClientException {
        long time = System.currentTimeMillis();
        try {
            ServiceResponse response = idcClient.sendRequest(userContext, binder, config);
            Map<String, String> headers = new CaseInsensitiveKeyHashMap<String>();
            for (String headerName : response.getHeaderNames()) {
                headers.put(headerName, response.getHeader(headerName));
            }
            // wrap ServiceResponse, to copy headers into result binder in case a ServiceException is thrown
            return new ServiceResponseWrapper(idcClient.getDataFactory(),
                    userContext.getEncoding(),
                    headers,
                    response.getResponseStream(),
                    response.getResponseType());
        } finally {
            notifyRequestComplete(getRequestName(binder), System.currentTimeMillis() - time);
        }
    }

    protected Locale getUserLocale() {
        return userLocale;
    }

    protected String getDeviceId() {
        return syncClient.getDeviceId();
    }

    /**
     * Only the name and duration are reported; the other three arguments are always 0.
     */
    void notifyRequestComplete(String methodCallName, long time) {
        for (StatsListener listener : statsListeners) {
            listener.onRequestComplete(methodCallName, time, 0, 0, 0);
        }
    }

    /**
     * Copy-on-write lets listeners be added or removed while notifyRequestComplete iterates;
     * duplicate listeners are stored once.
     */
    private final Set<StatsListener> statsListeners = new CopyOnWriteArraySet<StatsListener>();

    public void addStatsListener(StatsListener listener) {
        if (listener == null) {
            return;
        }
        this.statsListeners.add(listener);
    }

    public void removeStatsListener(StatsListener listener) {
        if (listener == null) {
            return;
        }
        this.statsListeners.remove(listener);
    }

    /**
     * Names a request by its IdcService local: a null binder gives "_Request_Null", and a missing
     * or empty service gives "_Request_Unknown".
     */
    private String getRequestName(DataBinder binder) {
        if (binder == null) {
            return new StringBuilder().append("_Request_").append("Null").toString();
        }
        String result = binder.getLocal("IdcService");
        if (StringUtils.isEmpty(result)) {
            result = "_Request_Unknown";
        }
        return result;
    }

    /**
     * Outside cloud mode the scheme is always Generic, and any authorization header is ignored.
     */
    private IdcContext.HttpAuthScheme getAuthScheme(SyncClientConfig config) {
        if (config.isCloud()) {
            CustomAuthorizationHeader customAuthorizationHeader = config.getAuthorizationHeader();
            if (customAuthorizationHeader != null) {
                if (customAuthorizationHeader instanceof BearerTokenAuthHeader) {
                    return IdcContext.HttpAuthScheme.BearerToken;
                } else {
                    return IdcContext.HttpAuthScheme.CUSTOM;
                }
            } else {
                return IdcContext.HttpAuthScheme.BasicAuth;
            }
        }
        return IdcContext.HttpAuthScheme.Generic;
    }

    static class ServiceResponseWrapper extends ServiceResponse {

        public ServiceResponseWrapper(DataFactory dataFactory, String encoding, Map<String, String> headers, InputStream responseStream, ResponseType responseType) {
            super(dataFactory, encoding, headers, responseStream, responseType);
        }

        /**
         * On a ServiceException, the response headers are copied into the error binder before the
         * same exception is rethrown, so callers can read them from e.getBinder(). Successful
         * binders get no header locals. Other IdcClientExceptions pass through unchanged.
         */
        @Override
        public DataBinder getResponseAsBinder() throws IdcClientException {
            DataBinder result = null;
            try {
                result = super.getResponseAsBinder();
            } catch (ServiceException e) {
                result = e.getBinder();

                for (String headerName : getHeaderNames()) {
                    String headerValue = getHeader(headerName);
                    result.putLocal(LOCAL_HEADER_PREFIX + headerName, headerValue);
                }
                throw e;
            }
            return result;
        }
    }








}
