package oracle.wcc.ridc.adfca;

import javax.naming.NamingException;

import oracle.adf.share.logging.ADFLogger;
import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.wcc.ridc.adfca.framework.RidcConnectionProvider;

/**
 * Each {@code oracle.wcc.ridc.adfca.RidcConnection} object represents a configured
 * connection to a Content Server (for a specific protocol), giving access to its
 * IdcClient, to data binders and to credential contexts.
 *
 * <p>Instances are obtained by name through {@link #getConnection(String)}.
 * 
 * @see oracle.stellent.ridc.IdcClient
 *
 */
public abstract class RidcConnection {
    private static final String CLASS = "oracle.wcc.ridc.adfca.RidcConnection";    
    private static final ADFLogger LOGGER = 
        ADFLogger.createADFLogger(RidcConnection.class, "oracle.wcc.ridc.adfca.resource.RidcMsgBundle");    

                          
    /**
     * getProtocol() returns one of these; RidcConnectionImpl returns null until a protocol is set.
     */
    public enum Protocol {
        intradoc, 
        http, 
        jaxws
    }
    
    
    /**
     * get a connection instance using a look up using the provided name
     * @param    connectionName   This is the name of RidcConnection instance that
     * will be used in  look up
     * @return A RidcConnection instance
     * @throws javax.naming.NamingException if look up fails
     * @throws oracle.stellent.ridc.IdcClientException if connection instances exception occurs 
     * while looking up RIDC connection  
     */
    public static RidcConnection getConnection(String connectionName) throws NamingException, IdcClientException  {
       
        // A null name is rejected before the provider lookup, so the exception names the argument
        // rather than failing inside the lookup.
        if (connectionName == null) {
            throw new NullPointerException("connectionName");
        }
        
        return RidcConnectionProvider.getConnection(connectionName);
    }
         
   
    /**
     * Returns the idc client manager of this connection's idc client.
     * Please see idc client documentation for information on idc client manager and methods 
     * supported by manager 
     * @return idc manager is returned for connection instance
     */
    
    public IdcClientManager getIdcClientManager() {
       
        // Needs getIdcClient() to return a client; RidcConnectionImpl returns null until one is
        // set.
        return getIdcClient().getClientManager();
    }
    
    
    public abstract IdcClient getIdcClient();
    
    /**
     * Creates DataBinder instance for this Connection instance
     * The data binder instance returned can be modified further
     * Please see Databinder documentation for client specific features
     * 
     * @return DataBinder instance for connection instance
     */
    
    
    public DataBinder createBinder() {
       return getIdcClient().createBinder();
    }
    
    /**
     * Sends a service request through this connection's idc client.
     * @param    userContext the credential context of the request
     * @param    binder the request binder
     * @return   ServiceResponse of the request
     * @throws   IdcClientException if the request fails
     */
    public ServiceResponse sendRequest(IdcContext userContext, DataBinder binder) throws IdcClientException {
        // Both arguments are checked here so a null fails with the parameter name before it
        // reaches the idc client.
        if (userContext == null) {
            throw new NullPointerException("userContext");
        }
        if (binder == null) {
            throw new NullPointerException("binder");
        }
        return getIdcClient().sendRequest(userContext, binder);
    }
   
    
    //
    //  Ping & Authentication Methods (Including for Intradoc connections).
    //

    public abstract Protocol getProtocol();
    
    /**
     * In RidcConnectionImpl each of these compares getProtocol() with one constant, so at most one
     * is true and all are false while the protocol is unset.
     */
    public abstract boolean isJaxwsConnection();
    
    public abstract boolean isHttpConnection();
    
    public abstract boolean isIntradocConnection();

    /**
     * RidcConnectionImpl does nothing for a null context or when IdcClient has no
     * logout(IdcContext).
     */
    public abstract void logout(IdcContext userContext);
    
       
    /**
     * This method is used to ping the server associated with the connection 
     * @return   DataBinder of the ping service response  
     * @throws   IdcClientException exceptions occurred during service call                
     */
    
    public abstract DataBinder ping() throws IdcClientException;
    
    /**
     * A null impersonatee is rejected in RidcConnectionImpl; the sticky flag adds
     * StickyImpersonation to the binder.
     */
    public abstract DataBinder createImpersonationBinder(String impersonatee,
                                                         boolean isCreateStickyContext);

   // Context creation  
    
    /**
     * This method creates a "anonymous" credential context  
     * @return   IdcContext representing the credential     
     */ 
     public abstract IdcContext getAnonymousCredential();
     
     /**
      * This method creates an instance of credential context using username 
      * and password or other credential information provided in connection 
      * configuration.
      * @return   IdcContext representing the credential
      * @throws IllegalStateException 
      */
     public abstract IdcContext getCredential();
     
    /**    
     * This method creates a credential context for the provided user name using the
     * provided password or other credential information in configuration   
     * @param   userName this is the user name for which credentials need to be provided 
     *          successfully during the login to content server.         
     * @return   IdcContext representing the credential    
     * @throws   IllegalArgumentException if the user name is empty    
     */
     public abstract IdcContext getCredential(String userName);
   
    /**
     * Same as getCredentialForADFSecurityContextUser(false): null when no user is authenticated.
     */
    public abstract IdcContext getCredentialForADFSecurityContextUser();
    
   
    /** 
     * This method returns a IdcContext that is based on the ADFSecurity context username if available. 
     * If allowAnonymous is set to true and the ADFSecurityContext not authenticated ie no username is available a 
     * anonymous credential context is created. 
     * If allowAnonymous is set to false and the ADFSecurityContext is not authenticated,
     * NULL is returned from this method.
     * @param    allowAnonymous boolean flag indicating whether anonymous credential context can be used
     * @return   IdcContext representing the credential     
     */
    
    public abstract IdcContext getCredentialForADFSecurityContextUser(boolean allowAnonymous);
    
   
    /**     
     * This API returns a IdcContext based on the provided impersonatee. The context is generated using the 
     * impersonator's credential
     * @param    impersonatee this is the a user name for which impersonator credential needs to be used to log in       
     * @param    impersonatorContext this is context for which the impersonatee is being created
     * @return   IdcContext representing the credential                    
     */
    
    public abstract IdcContext getCredentialForImpersonatee(String impersonatee,
                                                            IdcContext impersonatorContext);

        
    public abstract String getConnectionName();
    
    /**
     * A Boolean, so null is possible when the property is not configured.
     */
    public abstract Boolean getPropSessionPoolAnonymousFallback();
    
    /**
     * RidcConnectionImpl returns null until a class is set; nothing ties it to the configured
     * class name.
     */
    public abstract Class getSessionPoolCredentialProviderClass();
}
