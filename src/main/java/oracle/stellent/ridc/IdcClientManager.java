package oracle.stellent.ridc;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.filter.IIdcFilter;
import oracle.stellent.ridc.filter.IdcFilterManager;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ConnectionPoolManager;

public class IdcClientManager {
    
    private static final ILog s_log = LogFactory.getLog(IdcClientManager.class);
    private final ConnectionPoolManager m_poolManager = new ConnectionPoolManager();
    /**
     * ConcurrentHashMap rejects null keys and values, so a null name or client throws
     * NullPointerException.
     */
    private final Map<String, IdcClient> m_clients = new ConcurrentHashMap<String, IdcClient>();
    private final Map<String, IdcClientProvider> m_providers = new ConcurrentHashMap<String, IdcClientProvider>();
    private final IdcFilterManager m_filterManager = new IdcFilterManager();
    
    public static final String IDC_PROTOCOL = "idc"; // Stellent IDC
    public static final String IDCS_PROTOCOL = "idcs"; // Stellent IDC over SSL
    public static final String JAXWS_PROTOCOL = "jaxws"; // Stellent IDC JAX-WS
    public static final String HTTP_PROTOCOL = "http";
    public static final String HTTPS_PROTOCOL = "https";
    
    public static final String WSDL_URL_IDENTIFIER = ".*/idcnativews/?\\s*";
    
    public IdcClientManager() {
        // Providers are discovered through ServiceLoader with this class's loader. When two claim
        // the same protocol, the one loaded later wins.
        for(IdcClientProvider provider : loadServices(IdcClientProvider.class)) {
            registerProvider(provider);
        }
        registerDmsFilter();
    }

    protected void registerDmsFilter() {
        try {
            // The filter is loaded by name, so it is optional. Any Throwable, including a missing
            // class, only logs a warning and construction continues.
            final IIdcFilter dmsFilter = (IIdcFilter)Class.forName("oracle.stellent.ridc.filter.dms.DmsFilter").newInstance();
            m_filterManager.registerFilter(0, dmsFilter);
        }
        catch (Throwable t) {
            s_log.log("DMS filter cannot be instantiated", t, ILog.Level.WARN);
        }
    }
    
    public <T> Iterable<T> loadServices(Class<T> serviceClass) {
        return ServiceLoader.load(serviceClass, IdcClientManager.class.getClassLoader());
    }
    
    public void registerProvider(IdcClientProvider provider) {
        for(String protocol : provider.getProtocols()) {
            registerProvider(protocol, provider);
        }
    }
    
    public void registerProvider(String protocol, IdcClientProvider provider) {
        // There is one provider per protocol; a later registration replaces the earlier one.
        m_providers.put(protocol, provider);
    }
    
    public IdcClientProvider getProvider(String protocol) {
        return m_providers.get(protocol);
    }
    
    public IdcClientProvider getProvider(String protocol, String url) {
        if(!StringTools.isEmpty(url) && m_providers.containsKey(JAXWS_PROTOCOL)) {
            //if this URL is configured for WSDL, use jax-ws client
            if(url.matches(WSDL_URL_IDENTIFIER)) {
                protocol = JAXWS_PROTOCOL;
            }
        }
        return getProvider(protocol);
    }
    
    public ConnectionPoolManager getConnectionPoolManager() {
        return m_poolManager;
    }
    
    public IdcFilterManager getFilterManager() {
        return m_filterManager;
    }

    /**
     * Creates a client for the specified server URL.
     * A provider for the URL's protocol must be registered with this client manager before the
     * client can be created. 
     * @param url The server URL, including the protocol.
     * @return A client bound to the server defined by the URL.
     * @throws IdcClientException
     */
    public IdcClient createClient(String url) throws IdcClientException {
        int index = url.indexOf("://");
        if(index == -1) {
            throw new IdcClientException(RIDCMessages.client_invalid_url(url));
        }
        String protocol = url.substring(0, index);
        IdcClientProvider provider = getProvider(protocol, url);
        if(provider == null) {
            throw new IdcClientException(RIDCMessages.client_no_provider_for_protocol(protocol));
        }
        // The created client is not added to m_clients; naming it is a separate addClient call.
        return provider.createClient(this, url);
    }
    
    /**
     * Get the IdcClient which was created and named
     * @param name
     * @return null if not created
     */
    public IdcClient getClient(String name) {
        return m_clients.get(name);
    }

    /**
     * add a client with and associate a name to it
     * @param name
     * @param client
     */
    public void addClient(String name, IdcClient client) {
        m_clients.put(name, client);
    }

    /**
     * Remove the client from the list of clients
     * @param name
     */
    public void removeClient(String name) {
        m_clients.remove(name);
    }
    
    public Collection<String> getClientNames(){
        // m_clients is final and always set, so this returns the live key set, which reflects
        // later adds and removes.
        if (m_clients == null){
            return Collections.emptyList();
        }
        return m_clients.keySet();
    }    
}
