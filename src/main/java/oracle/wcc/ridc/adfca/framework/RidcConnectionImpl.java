/*
 * Wraps one configured Content Server connection. The WccConnection passed to the constructor
 * holds the configuration, and the getPropX/setPropX methods pass straight through to it, while
 * the IdcClient, protocol and session pool provider class live in fields set after construction.
 * The protocol decides how credential contexts are built: __internalGetCredential turns the
 * configured user name, password or AppId key into a context, and getCredential(String) either
 * uses the requested name or verifies impersonation through getCredentialForImpersonatee, which
 * pings the server as that user. ping and the impersonation check call logout, which acts only
 * when IdcClient offers logout(IdcContext), looked up once by reflection.
 */
package oracle.wcc.ridc.adfca.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.adf.mbean.share.connection.wcc.WccConnection;
import oracle.adf.mbean.share.connection.wcc.WccConnectionDefinition;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.security.SecurityContext;
import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.impl.AppIdClientCredentials;
import oracle.stellent.ridc.auth.impl.UserNameOnlyCredentials;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.wcc.ridc.adfca.RidcConnection;

public class RidcConnectionImpl extends RidcConnection implements WccConnectionDefinition {
    private static final String CLASS = 
        "oracle.wcc.ridc.adfca.framework.RidcConnectionImpl";
    private static final ADFLogger LOGGER = 
        ADFLogger.createADFLogger(RidcConnectionImpl.class, "oracle.wcc.ridc.adfca.resource.RidcMsgBundle");

    /**
     * Source for every getPropX/setPropX accessor; assigned once in the constructor.
     */
    private WccConnection m_Connection;
    static { 
       Method l_RidcLogoutMethod = null;
       try {
           // Looked up once per class load; a null result here makes logout a no-op for every
           // instance.
           l_RidcLogoutMethod = IdcClient.class.getMethod("logout", IdcContext.class);
       } catch(NoSuchMethodException nsex) {    
        l_RidcLogoutMethod = null;
           // IdcClient without logout(IdcContext): logout is skipped
       } catch(Throwable ex) {
           throw ex;
       }
       
       // s_RidcLogoutMethod is declared below without an initializer, so this assignment is kept;
       // static initializers run in textual order, and an '= null' on that declaration would
       // overwrite the value found here.
       s_RidcLogoutMethod = l_RidcLogoutMethod;       

    }
    private static Method s_RidcLogoutMethod;
    private IdcClient m_idcClient ;
    /**
     * While null, all three isXConnection checks return false, so __internalGetCredential and
     * getCredential(String) return null for any input that passes validation.
     */
    private Protocol m_protocol ;
    
    /**
     * Only the configuration is set here; the IdcClient and protocol stay null until setIdcClient
     * and setProtocol are called, and createBinder, sendRequest, ping and the credential methods
     * all depend on them.
     */
    protected RidcConnectionImpl(final WccConnection wccconnection) {       
        m_Connection = wccconnection;               
    }
    
    public String getConnectionName() {
        return m_Connection.getConnectionName();
    }
    
         
    public void setIdcClient(IdcClient idcClient) {
        this.m_idcClient = idcClient;
    }
    
    public IdcClient getIdcClient() {
        return m_idcClient;
    }
    
    public void setProtocol(Protocol protocol) {
        this.m_protocol = protocol;
    }
    
    public Protocol getProtocol() {
        return m_protocol;
    }
    
    public boolean isJaxwsConnection() {  
         return getProtocol() == Protocol.jaxws;
    }
    
    public boolean isHttpConnection() {
        return getProtocol() == Protocol.http; 
    }
    
    public boolean isIntradocConnection() {
        return getProtocol() == Protocol.intradoc; 
    }
          
          
    /**
     * Invokes IdcClient.logout(userContext) reflectively when that method exists, and does nothing
     * when it does not or the context is null. IllegalAccessException and
     * InvocationTargetException, the latter wrapping anything logout throws, are caught and not
     * rethrown, so the finally blocks that call this do not replace the caller's result with a
     * logout failure.
     */
    public void logout(IdcContext userContext) {
       if(s_RidcLogoutMethod != null && userContext != null) { 
          // Without a logout method on IdcClient the logout is skipped       
          IdcClient idcClient = getIdcClient();          
          try { 
             s_RidcLogoutMethod.invoke(idcClient, userContext);
          } catch (IllegalAccessException e) {
             e.printStackTrace();
          } catch (InvocationTargetException e) {
             e.getCause()  ;              
          }         
       }       
            
    }
  
    /**
     * Sends PING_SERVER and returns the response binder. A missing binder or one that does not
     * echo PING_SERVER is logged and turned into IllegalStateException, while an
     * IdcClientException from sendRequest propagates unchanged.
     */
    public DataBinder ping() throws IdcClientException {
        
        DataBinder l_dataBinder = null;
        // A new context with no user on every call; the finally block logs it out whether the
        // request succeeded, failed the echo check or threw.
        IdcContext nullContext = new IdcContext();
        try {                       
            DataBinder pingBinder = createBinder();       
            pingBinder.putLocal("IdcService", "PING_SERVER");
            // Allow the ping with an anonymous context
            pingBinder.putLocal("IsAllowAnonymous", "1");             
            ServiceResponse reponse = sendRequest(nullContext, pingBinder);
            l_dataBinder = reponse.getResponseAsBinder();            
            
            // Success is judged only by the response echoing IdcService=PING_SERVER; a null binder
            // or any other value is treated as the server being unavailable.
            if (l_dataBinder == null
                || !"PING_SERVER".equals(l_dataBinder.getLocal("IdcService"))) {
                
                        LOGGER.severe(CLASS, "ping()", "PING_FAILURE",
                                                        new Object[]{getPropConnectionUrl(),
                                                                            getConnectionName()});
                        throw new IllegalStateException("Content Server Unavailable");               
            }
                           
        } finally {   
           logout(nullContext);             
        }
        return l_dataBinder;        
    }
        
    
    /**
     * Returns a new binder whose RunAs local names the impersonatee. StickyImpersonation=true is
     * added only when isCreateStickyContext is true; otherwise the key is absent rather than set
     * to false. A null impersonatee throws NullPointerException, but an empty string is accepted
     * here.
     */
    public DataBinder createImpersonationBinder(String impersonatee,
                                                boolean isCreateStickyContext) {
        if (impersonatee == null) {
            throw new NullPointerException("impersonatee");
        }
        DataBinder dataBinder = createBinder();       
        dataBinder.putLocal("RunAs", impersonatee);
        if(isCreateStickyContext == true) { 
          dataBinder.putLocal("StickyImpersonation","true");
        }    
        
       return dataBinder;        
    }
    
    
    /**
     * Returns a new context with no user or credentials on each call; no configuration is read.
     */
    public IdcContext getAnonymousCredential() {
        
       IdcContext idcContext = new IdcContext();
       
       return idcContext; 
    }
    
    
    /**
     * Unlike __internalGetCredential, which returns null, this turns a missing configured
     * credential into IllegalStateException after logging CREDENTIALS_NOT_SET.
     */
    public IdcContext getCredential() {
    
        IdcContext idcContext = __internalGetCredential();
        if(idcContext == null) {  
           LOGGER.severe(CLASS, "getCredential()", "CREDENTIALS_NOT_SET",
                         new Object[] {getConnectionName()});
           throw new IllegalStateException("Connection requires a valid credential to be configured to leverage RidcConnection.getCredential()");                     
        }
        return idcContext; 
    }
   
    /**
     * Builds a new context from the configured values on every call, or returns null. A user name
     * or AppId key rejected by RidcConnectionUtils.nonEmptyPostTrim becomes null, and an accepted
     * one is kept as configured, not trimmed.
     */
    private IdcContext __internalGetCredential() { 
        // Username, password and appIdKey come from the connection configuration
        // and may be null if not set    
        String l_username = getPropCredentialUsername(); 
        l_username = RidcConnectionUtils.nonEmptyPostTrim(l_username) ? l_username : null;
        char[] l_password = getPropCredentialPassword();                      
        String l_appIdKey = getPropCredentialAppIdKey();
        l_appIdKey = RidcConnectionUtils.nonEmptyPostTrim(l_appIdKey) ? l_appIdKey : null;       
        
        // jaxws can run with only an AppId key; the other protocols need a user name. Example:
        // intradoc with no user name returns null here, while jaxws with no user name but a key
        // set goes on to the AppId branch.
        if (((l_username == null) && !isJaxwsConnection()) ||
            ((l_username == null) && (l_appIdKey==null)
                && isJaxwsConnection())) {
            // We need at least the username if username is not available then credential from connection is not defined
            return null;
        } 
        
        IdcContext l_context = null;
        if (isIntradocConnection()) {
            l_context = new IdcContext(l_username); 
        } else if (isHttpConnection()) {
            // The password is passed even when null or empty; only the jaxws branch checks it.
            l_context = new IdcContext(l_username, l_password); 
        } else if (isJaxwsConnection()) {
            // Precedence for jaxws: AppId key first, then user name plus non-empty password, then
            // user name alone. A password configured alongside a key is ignored.
            if(l_appIdKey != null) {
              AppIdClientCredentials appIdClientCredentials = 
                new AppIdClientCredentials(l_appIdKey);
              l_context = new IdcContext(appIdClientCredentials);
            } else if ((l_password != null) && (l_password.length > 0)) {
                l_context = new IdcContext(l_username, l_password);
            } else {
                // No password configured: username-only context
                l_context = new IdcContext(l_username); 
            }
        }   else { 
            // Reached only when the protocol is null and a user name is configured.
            l_context = null;
        }     
        return l_context;
   }
   
   
   /**
    * Anonymous contexts are not allowed here, so an unauthenticated caller gets null.
    */
   public IdcContext getCredentialForADFSecurityContextUser() {
       return getCredentialForADFSecurityContextUser(false);
   }
   
   /**
    * Authenticated users go through getCredential(String), so its rules apply: an empty name
    * throws IllegalArgumentException, and http or jaxws can return null when impersonation is off
    * or fails. Unauthenticated users get an anonymous context only if allowAnonymous is true,
    * otherwise null.
    */
   public IdcContext getCredentialForADFSecurityContextUser(boolean allowAnonymous) {
       SecurityContext securityContext =
           ADFContext.getCurrent().getSecurityContext();
       if (securityContext.isAuthenticated()) {
           String userName = securityContext.getUserName();
           return getCredential(userName);
       }
       if (allowAnonymous) {
           return getAnonymousCredential();
       }
       
       LOGGER.finest(CLASS, "getCredentialForADFSecurityContextUser()", 
                         "USER_NOT_AUTHENTICATED");
       return null;
   }
    
   
  /**
   * Returns a context for userName by protocol, or null when one cannot be given. Intradoc uses
   * the name alone. Http requires a configured credential, and for a different user it also
   * requires impersonation to be allowed. Jaxws falls back to a name-only context when the
   * configured credential is absent or name-only. An empty name throws IllegalArgumentException.
   */
  public IdcContext getCredential(String userName) {
     
       IdcContext  context = null;              
       // used for identity propagation; an empty user name is rejected      
       
       userName = RidcConnectionUtils.nonEmptyPostTrim(userName) ? userName : null;
       if(null == userName) {
           LOGGER.warning(CLASS, 
                          "getCredential(String username)", 
                          "USERNAME_INVALID", 
                          new Object[] {getConnectionName(), userName});

           throw new IllegalArgumentException("username must not be empty");                                         
       }          
       
         
       if (isIntradocConnection()) { 
             context = new IdcContext(userName);             
       } else if (isHttpConnection()) {       
          
           IdcContext backingCredContext   =  __internalGetCredential();
           if(backingCredContext == null) { 
               // connection has no credentials set 
               // we dont allow identity propagation on anonymous connections               
               LOGGER.severe(CLASS, 
                             "getCredential(String username)", 
                             "CREDENTIALS_NOT_SET", 
                             new Object[] { getConnectionName() });
               // return null to reflect that context cannot be returned
               return context;
           } else if (userName != null && !userName.equals(backingCredContext.getUser())) {
               // Allow identity propagation if allowImpersonation is enabled
               if (Boolean.TRUE.equals(getPropCredentialImpersonationAllowed())) {
                   // Only Boolean.TRUE enables this; a null flag counts as disabled and leaves
                   // context null. Example: configured user admin, requested user alice, flag
                   // true: the impersonation ping runs with admin's context, and if it reports
                   // dUser alice, that same context is returned.
                   context =
                       getCredentialForImpersonatee(userName, backingCredContext);
               } else {
                   // Log a message saying that impersonation is turned off
                   LOGGER.severe(CLASS, 
                                 "getCredential(String username)", 
                                 "IMPERSONATION_DISABLED", 
                                 new Object[] {getConnectionName(), backingCredContext.getCredentials().getCredentialsClassName()});
               }
           } else {
               // same as the backing username. So no point 
               // constructing Idc context instance again.
               context = backingCredContext;
           }
       } else if (isJaxwsConnection()) {           
           // Unlike the http branch, a missing configured credential is not an error here.
           IdcContext backingCredContext = __internalGetCredential();
           if(backingCredContext == null) {  
               // connection has no credentials set: 
               // the client context is created using just
               // the user name                            
               context = new IdcContext(userName); 
               
           } else if(backingCredContext.getCredentials() instanceof 
                                                UserNameOnlyCredentials) {
              // connection has only a user name set: use the requested user name
              context = new IdcContext(userName);
             
           } else if (userName != null && !userName.equals(backingCredContext.getUser())) { 
               // Allow identity propagation if allowImpersonation is enabled
               if(Boolean.TRUE.equals(getPropCredentialImpersonationAllowed())) {
                   context = getCredentialForImpersonatee(userName, backingCredContext);               
               } else {  
                   // Log a message saying that impersonation is turned off
                   LOGGER.severe(CLASS, 
                                 "getCredential(String username)", 
                                 "IMPERSONATION_DISABLED", 
                                 new Object[] {getConnectionName(), backingCredContext.getCredentials().getCredentialsClassName()});

               }               
           } else {
               // same as the backing username. So no point 
               // constructing Idc context instance again.
               context = backingCredContext;               
           }                          
       } 
    // Null here means the protocol was unset, the http connection had no credential, or
    // impersonation was disabled or could not be verified.
    return context;
  }
    
   /**
    * Checks that the server accepts backingContext acting as id. It sends PING_SERVER with
    * RunAs=id and sticky impersonation; on success it records id on backingContext and returns
    * that same object, otherwise it returns null. IdcClientException is logged and swallowed, but
    * a missing or wrong echo throws IllegalStateException.
    */
   public IdcContext getCredentialForImpersonatee(String id, IdcContext backingContext) {
     
       IdcContext  context = null;     
       // preValidate before going into tries 
       id = RidcConnectionUtils.nonEmptyPostTrim(id) ? id : null;
       if(null == id) {
           LOGGER.warning(CLASS, 
                          "getCredentialForImpersonatee()", 
                          "IMPERSONATEE_INVALID", 
                          new Object[] {id});
           throw new IllegalArgumentException("impersonatee must not be empty");                                     
       }          
        
       if (backingContext == null ) 
            throw new NullPointerException("impersonatorContext");
       
       DataBinder impersonationBinder = createImpersonationBinder(id, true);       
            
       // a ping verifies the impersonation
       impersonationBinder.putLocal("IdcService", "PING_SERVER"); 
       
       boolean pingSuccessful = false;
            
       try { 
           ServiceResponse response = sendRequest(backingContext, impersonationBinder);
           DataBinder returnBinder = response.getResponseAsBinder();           
           if (returnBinder == null
               || !"PING_SERVER".equals(returnBinder.getLocal("IdcService"))) {
                   LOGGER.severe(CLASS, 
                                 "getCredentialForImpersonatee()", 
                                 "PING_FAILURE", 
                                 new Object[] {getPropConnectionUrl(), getConnectionName()});
                   throw new IllegalStateException("Content Server Unavailable");              
           }
           // The response's dUser local is compared with the requested id using exact,
           // case-sensitive equals; any difference, including null, is a failed check.
           String actualIdentity = returnBinder.getLocal("dUser");                                         
           if (id.equals(actualIdentity)) {
              // check passed : return the same context for the impersonatee and record the impersonatee
              pingSuccessful = true;
              // The caller gets the backing context itself, now carrying the impersonatee, not a
              // copy. When called from getCredential(String), that context was freshly built by
              // __internalGetCredential, so no other caller's context is changed.
              context = backingContext;
              backingContext.recordImpersonatee(id);
           } else {
               // check failed if logging levels permit a logger.warn entry. 
               if (LOGGER.isWarning()) {
                   // The AppId or the user name identifies the impersonator in the log
                   String surrogateIdentityForBackingCred = null;  

                   // The impersonator's AppId, or else its user name, is worked out only when
                   // warning logging is enabled.
                   Credentials credentials = backingContext.getCredentials(); 
                   if (credentials instanceof AppIdClientCredentials) {
                       surrogateIdentityForBackingCred = ((AppIdClientCredentials)credentials).getAppId();                                     
                   } else {
                       surrogateIdentityForBackingCred = backingContext.getUser();
                   }
                   LOGGER.warning(CLASS, 
                                          "getCredentialForImpersonatee()", 
                                  "IMPERSONATION_FAILED", 
                                  new Object[] {getConnectionName(),
                                                       id,
                                                       surrogateIdentityForBackingCred,
                                                       actualIdentity});
               }           
           }               
      }  catch(IdcClientException idcClientException) { 
            
            // we catch and consume exception and cleanup as part of 
            // finally block
            RidcConnectionUtils.logIdcClientException(LOGGER, CLASS, "getCredentialForImpersonatee()", 
            idcClientException, getConnectionName(), "impersonate via ping()");                               
       } finally {            
          // Covers the dUser mismatch, a swallowed IdcClientException and the
          // IllegalStateException above. In each case the backing context is logged out before
          // null is returned or the exception continues.
          if (!pingSuccessful) {
              // the impersonation could not be verified: release the backing context
              logout(backingContext);                                              
          }                            
      }           
     return context;
  }   
   
     
 
   /**
    * Every getPropX/setPropX below reads or writes the wrapped WccConnection directly; nothing is
    * cached in this object, so a later read sees a change at once.
    */
   public void setPropConnectionProtocol(String  pProtocol) {
       m_Connection.setPropConnectionProtocol(pProtocol);
   }
   
   public String getPropConnectionProtocol() {
       return m_Connection.getPropConnectionProtocol();
   }
   
   public void setPropConnectionUrl(String pUrl) {
       m_Connection.setPropConnectionUrl(pUrl);
   }
   
   public String getPropConnectionUrl() {
       return m_Connection.getPropConnectionUrl();
   }
   
   public void setPropConnectionSocketTimeout(Integer pTimeout) {
       m_Connection.setPropConnectionSocketTimeout(pTimeout);
   }
   
   public Integer getPropConnectionSocketTimeout() {
       return m_Connection.getPropConnectionSocketTimeout();
   }
   
   public void setPropConnectionPoolMethod(String pMethod) {
       m_Connection.setPropConnectionPoolMethod(pMethod);
   }
   
   public String getPropConnectionPoolMethod() {
       return m_Connection.getPropConnectionPoolMethod();
   }
   
   public void setPropConnectionPoolSize(Integer i) {
       m_Connection.setPropConnectionPoolSize(i);
   }
   
   public Integer getPropConnectionPoolSize() {
       return m_Connection.getPropConnectionPoolSize();
   }
   
   public void setPropConnectionWaitTime(Integer i) {
       m_Connection.setPropConnectionWaitTime(i);
   }
   
   public Integer getPropConnectionWaitTime() {
       return m_Connection.getPropConnectionWaitTime();
   }
   
   public void setPropCredentialUsername(String pUserName) {
       m_Connection.setPropCredentialUsername(pUserName);
   }
   
   public String getPropCredentialUsername() {
       return m_Connection.getPropCredentialUsername();
   }
   
   public void setPropCredentialPassword(String pPassword) {
       m_Connection.setPropCredentialPassword(pPassword);
   }
    
   /**
    * Passwords are set as String but read back as char[] from the WccConnection; the same holds
    * for the keystore, alias and trust manager passwords.
    */
   public char[] getPropCredentialPassword() {
       return m_Connection.getPropCredentialPassword();
   }
   
   public void setPropCredentialAppIdKey(String pKey) {
       m_Connection.setPropCredentialAppIdKey(pKey);
   }
   
   public String getPropCredentialAppIdKey() {
       return m_Connection.getPropCredentialAppIdKey();
   }
   
   public void setPropCredentialImpersonationAllowed(Boolean allowFlag) {
       m_Connection.setPropCredentialImpersonationAllowed(allowFlag);
   }
    
   /**
    * The credential methods enable impersonation only when this returns Boolean.TRUE; null behaves
    * as false.
    */
   public Boolean getPropCredentialImpersonationAllowed() {
       return m_Connection.getPropCredentialImpersonationAllowed();
   }
   
   public void setPropProtocolJaxWSStack(String pStack) {
       m_Connection.setPropProtocolJaxWSStack(pStack);
   }
   
   public String getPropProtocolJaxWSStack() {
       return m_Connection.getPropProtocolJaxWSStack();
   }
     
   public void setPropProtocolJaxWSPolicy(String pPolicy) {
       m_Connection.setPropProtocolJaxWSPolicy(pPolicy);
   }
       
   public String getPropProtocolJaxWSPolicy() {
       return m_Connection.getPropProtocolJaxWSPolicy();
   }
   
   public void setPropProtocolJaxWSJpsConfigFile(String pFile) {
       m_Connection.setPropProtocolJaxWSJpsConfigFile(pFile);
   }
       
   public String getPropProtocolJaxWSJpsConfigFile() {
       return m_Connection.getPropProtocolJaxWSJpsConfigFile();
   }
   
   
  public void setPropProtocolJaxWSSkipStackOptimize(Boolean skipOptimize) {
       m_Connection.setPropProtocolJaxWSSkipStackOptimize(skipOptimize);
   }
       
   public Boolean getPropProtocolJaxWSSkipStackOptimize() {
       return m_Connection.getPropProtocolJaxWSSkipStackOptimize();
   }
    
   public void setPropProtocolJaxWSServerInsName(String instanceName) {
       m_Connection.setPropProtocolJaxWSServerInsName(instanceName);
   }
   
   
   public String getPropProtocolJaxWSServerInsName() {
       return m_Connection.getPropProtocolJaxWSServerInsName();
   }
 
   public void setPropProtocolJaxWSRegisterIdentitySwitchFilter(Boolean register) {
       m_Connection.setPropProtocolJaxWSRegisterIdentitySwitchFilter(register);     
   }
   
   
   public Boolean getPropProtocolJaxWSRegisterIdentitySwitchFilter() {
       return m_Connection.getPropProtocolJaxWSRegisterIdentitySwitchFilter();          
   }
   
   public void setPropProtocolHttpLibrary(String pLibrary) {
       m_Connection.setPropProtocolHttpLibrary(pLibrary);
   }
   
   public String getPropProtocolHttpLibrary() {
       return m_Connection.getPropProtocolHttpLibrary();
   }
  
   public void setPropProtocolIdcsAlgorithm(String pAlgorithm) {
       m_Connection.setPropProtocolIdcsAlgorithm(pAlgorithm);
   }
   
   public String getPropProtocolIdcsAlgorithm() {
        return m_Connection.getPropProtocolIdcsAlgorithm();
   }
   
   public void setPropProtocolIdcsKeystoreFile(String pFile) {
       m_Connection.setPropProtocolIdcsKeystoreFile(pFile);
   }
       
   public String getPropProtocolIdcsKeystoreFile() {
       return m_Connection.getPropProtocolIdcsKeystoreFile();
   }
   
   public void setPropProtocolIdcsKeystorePassword(String pPassword) {
       m_Connection.setPropProtocolIdcsKeystorePassword(pPassword);
   }
   
   public char[] getPropProtocolIdcsKeystorePassword() {
       return m_Connection.getPropProtocolIdcsKeystorePassword();
   }
   
   
   public void setPropProtocolIdcsKeystoreAlias(String pAlias) {
       m_Connection.setPropProtocolIdcsKeystoreAlias(pAlias);
   }
   
   public String getPropProtocolIdcsKeystoreAlias() {
       return m_Connection.getPropProtocolIdcsKeystoreAlias();
   }
   
   public void setPropProtocolIdcsKeystoreAliasPassword(String pAliasPassword) {
       m_Connection.setPropProtocolIdcsKeystoreAliasPassword(pAliasPassword);
   }
   
   public char[] getPropProtocolIdcsKeystoreAliasPassword() {
       return m_Connection.getPropProtocolIdcsKeystoreAliasPassword();
   }
  
  public void setPropProtocolIdcsTrustManagerFile(String pFile) {
      m_Connection.setPropProtocolIdcsTrustManagerFile(pFile);
  }
      
  public String getPropProtocolIdcsTrustManagerFile() {
      return m_Connection.getPropProtocolIdcsTrustManagerFile();
  }
  
  public void setPropProtocolIdcsTrustManagerPassword(String pFile) {
      m_Connection.setPropProtocolIdcsTrustManagerPassword(pFile);
  }
      
  public char[] getPropProtocolIdcsTrustManagerPassword() {
      return m_Connection.getPropProtocolIdcsTrustManagerPassword();
  }
  
  public void setPropSessionPoolSupport(Boolean enable) { 
       m_Connection.setPropSessionPoolSupport(enable);
   }
   
   
   public Boolean getPropSessionPoolSupport() { 
       return m_Connection.getPropSessionPoolSupport();
   }
   
   public void setPropSessionPoolAnonymousFallback(Boolean enable) { 
       m_Connection.setPropSessionPoolAnonymousFallback(enable);
   }
   
   
   public Boolean getPropSessionPoolAnonymousFallback() { 
       return m_Connection.getPropSessionPoolAnonymousFallback();
   }
   
   
    public void setPropSessionPoolCredentialProviderClass(String pFile) {
        m_Connection.setPropSessionPoolCredentialProviderClass(pFile);
    }
       
    public String getPropSessionPoolCredentialProviderClass() {
        return m_Connection.getPropSessionPoolCredentialProviderClass();
    }
  
    /**
     * Held here rather than in the WccConnection, and not derived from
     * getPropSessionPoolCredentialProviderClass; it stays null until
     * setSessionPoolCredentialProviderClass is called.
     */
    private Class m_SessionPoolCredProviderClass = null;
    public void setSessionPoolCredentialProviderClass(Class  pClass) {
        m_SessionPoolCredProviderClass = pClass;      
    }
 
    public Class getSessionPoolCredentialProviderClass() {
        return m_SessionPoolCredProviderClass;      
    }

}
