package oracle.wcc.ridc.adfca.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import oracle.adf.mbean.share.connection.wcc.WccConnection;
import oracle.adf.mbean.share.connection.wcc.WccConnectionUtils;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.stellent.ridc.filter.IdcFilterException;
import oracle.stellent.ridc.filter.adapters.BeforeJaxwsServiceFilter;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.intradoc.IntradocClientConfig;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;
import oracle.wcc.ridc.adfca.RidcConnection;
import oracle.wcc.ridc.adfca.session.auth.ADFSecurityContextCredentialProvider;
import oracle.wcc.ridc.adfca.session.auth.RidcCredentialProvider;

/**
 * Responsible to manage the Application Scope Connection Map: add, remove,
 * initialize, etc.
 */
public class RidcConnectionProvider {

	/** Class name. */
	private static final String CLASS = RidcConnectionProvider.class.getName();
	
	/** Class logger. */
	private static final ADFLogger LOGGER = ADFLogger.createADFLogger(RidcConnectionProvider.class, "oracle.wcc.ridc.adfca.resource.RidcMsgBundle");
	
	/** ADF application scope key name for connection map. */
	private static final String APP_SCOPE_CONN_MAP_KEY = CLASS;
	
	/** Object to synchronize on to ensure one connection map and one connection per name is created. */
	private static final Object SYNCHRONIZER = new Object();
	
	/** RIDC's JAXWSClientConfig stackOptimizationSkipped attribute toggled optimization pattern. */
	private static Method s_RidcJaxWSStackOptimizeSkipMethod = null;

    /**
     * This class implements a try-and-check pattern discovery for the existence
     * of the optimization skipped method. If the method is not found then it is ignored.
     * If the method is present it will be invoked once the connection parameter is
     * set. If the method doesn't exist on the class then the setStackOptimizationsSkipped(...) 
     * value on the parameter value will be ignored.
     */
	static {
		Method m = null;
		try {
			// The method is looked up by reflection because not every JaxWSClientConfig has it.
			// When it is missing, m stays null and the stack-optimization property is ignored
			// later.
			m = JaxWSClientConfig.class.getMethod("setStackOptimizationsSkipped", boolean.class);
		} catch (NoSuchMethodException e) {
			// NoSuchMethodException is a normal exception.
		} catch (Throwable e) {
			// Any failure other than a missing method aborts class initialization. getMethod
			// declares only NoSuchMethodException, so only unchecked throwables reach this
			// rethrow.
			s_RidcJaxWSStackOptimizeSkipMethod = null;
			throw e;
		}
		// Assigned once at class load. Null means the setter is unavailable.
		s_RidcJaxWSStackOptimizeSkipMethod = m;
	}
	
	/**
	 * Return the RidcConnection for a given connection name. The connection is created and initialized
	 * if it is not exists.
	 * @param connName The name of the connection.
	 * @return RidcConnection Object.
	 * @throws NamingException, IdcClientException.
	 */
	public static RidcConnection getConnection(final String connName) throws NamingException, IdcClientException {

		// Check on the connection name.
		if (connName == null) {
			// The name is rejected before any map access. ConcurrentHashMap does not accept null
			// keys either.
			throw new NullPointerException("connectionName");
		}

		// Get the Application Scope Map that contains the RidcConnection objects.
		final ADFContext context = ADFContext.getCurrent();
		// The application-scope entry under this class name must hold a ConcurrentHashMap, or this
		// cast fails with a ClassCastException.
		ConcurrentHashMap<String, RidcConnection> mapOfConnections = (ConcurrentHashMap<String, RidcConnection>) context.getApplicationScope().get(APP_SCOPE_CONN_MAP_KEY);
		
		// If not found then create too.
		if (mapOfConnections == null) {
			// Same double-checked pattern as below: the first unlocked read is only a fast path,
			// and creation happens only under the lock.
			synchronized(SYNCHRONIZER){
				// Re-check with the synchronization lock.
				mapOfConnections = (ConcurrentHashMap<String, RidcConnection>)  context.getApplicationScope().get(APP_SCOPE_CONN_MAP_KEY);
				// Re-read under the lock so that two first callers cannot each store their own map
				// and lose entries.
				if (mapOfConnections == null) {
					mapOfConnections = new ConcurrentHashMap<String, RidcConnection>();
					context.getApplicationScope().put(APP_SCOPE_CONN_MAP_KEY, mapOfConnections);
				}
			}
		}
		
		// Get the connection object.
		RidcConnection ridcConn = mapOfConnections.get(connName);
		
		// If not found then create too.
		if (ridcConn == null) { 
			// A single global lock guards creation, so only one thread builds a given name. A slow
			// ping in initializeConnection delays creation of every other name while it runs.
			synchronized(SYNCHRONIZER){
				// Re-check with the synchronization lock.
				ridcConn = mapOfConnections.get(connName);
				// The re-check stops a second thread, which waited on the lock, from building and
				// pinging the same connection again.
				if (ridcConn == null) {
					// Create and add to the map.
					ridcConn = __internalGetConnection(context, connName);
					// If validation, filter registration or the ping throws, nothing is stored.
					// The next call for the same name retries from scratch.
					initializeConnection(ridcConn);
					// The connection is stored only after initialization succeeds, so the map
					// never holds an unvalidated or unpinged connection.
					mapOfConnections.put(connName, ridcConn);
				}
			}
		}// end of if check on RidcConnection object.
		return ridcConn;
	}

	
	/**
	 * This method returns the RidcConnection from the ADFContext.
	 * @param context The ADFContext object.
	 * @param connName The name of the connection.
	 * @return RidcConnection object defined in the ADF application.
	 * @throws NamingException
	 */
	protected static RidcConnection __internalGetConnection(final ADFContext context, final String connName) 
		throws NamingException {
		
		LOGGER.entering(CLASS, "__internalGetConnection", new Object[]{context, connName});
		
		// Get the connection from the ADFContext.
		Object objBaseConn = context.getConnectionsContext().lookup(connName);
		
		// Check for null.
		if (objBaseConn != null) {
			// Check the object type is oracle.adf.mbean.share.connection.wcc.WccConnection.
			if (objBaseConn instanceof WccConnection == false) {
				// A bound object that is not a WccConnection is logged and reported as a
				// NamingException naming its actual class.
				final String confType = objBaseConn.getClass().getName();
				LOGGER.warning(CLASS, "__internalGetConnection", "NOT_RIDC_CONNECTION_ERROR", 
								new Object[] {connName, confType});
				final String errMessage = RidcConnectionUtils.getMessage(LOGGER, "NOT_RIDC_CONNECTION_ERROR",
								new Object[] {connName, confType});
				throw new NamingException(errMessage);
			}
			LOGGER.exiting(CLASS, "__internalGetConnection");
			// A new wrapper is returned on every call, so callers rely on getConnection's map for
			// reuse.
			return new RidcConnectionImpl((WccConnection) objBaseConn);
		}
		
		// Not found then throw a naming exception carrying the remaining name.
		LOGGER.warning(CLASS, "__internalGetConnection", "CONNECTION_NOT_FOUND", 
				new Object[] { connName });
		NameNotFoundException e = new NameNotFoundException(connName);
		// With empty syntax properties the CompoundName is flat, so the whole connection name
		// becomes one remaining-name component.
		e.setRemainingName(new CompoundName(connName, new Properties()));
	    throw e;
	}
	

	/**
	 * Validate the connection configuration, create a new IdcClient 
	 * and verify the connection with ping(). 
	 * @param conn RidcConnection object.
	 * @throws IdcClientException
	 */
	protected static void initializeConnection(final RidcConnection conn) throws IdcClientException {
	
		LOGGER.entering(CLASS, "initializeConnection", new Object[]{conn});
		
		// Validate connection definition first.
		validateConnectionDefinition(conn);
		
		// Create IdcClientManager first. 
		final IdcClientManager idcClientMgr = new IdcClientManager();
		
		// Create the IdcClient. 
		final RidcConnectionImpl connImpl = (RidcConnectionImpl) conn;
		// Each connection gets its own IdcClientManager. The config type examined in
		// setConnectionProperties follows from the client created for this URL.
		IdcClient idcClient = idcClientMgr.createClient(connImpl.getPropConnectionUrl());
		// The client is attached to the connection before the properties are applied and before
		// the ping.
		connImpl.setIdcClient(idcClient);
		LOGGER.info(CLASS, "initializeConnection", "RIDC_VERSION", idcClient.getVersion());
		
		// Set the connection properties.
		setConnectionProperties(conn, idcClient);
		
		// Do ping as validation meaning any exception will fail this method.
		try {
			// The ping is the final gate. Any IdcClientException is logged and rethrown, so a
			// connection whose server cannot be reached is never cached.
			DataBinder db = conn.ping();
			LOGGER.fine(CLASS, "initializeConnection", "PING_SUCCESS", new Object[] {
					conn.getConnectionName(), db.getLocal("dUser") });
		} catch (IdcClientException e) {
			RidcConnectionUtils.logIdcClientException(LOGGER, CLASS, "initializeConnection", e, 
					conn.getConnectionName(), "connection.ping()");
			throw e;
		}
		
		// Set the session pool configurations.
		setSessionPoolProperties(conn, idcClient);
		LOGGER.exiting(CLASS, "initializeConnection");
	}


	/**
	 * Set the connection properties.
	 * @param conn RidcConnection object.
	 * @param idcClient The IdcClient created.
	 */
	protected static void setConnectionProperties(final RidcConnection conn, final IdcClient idcClient) {
		
		final String connName = conn.getConnectionName();
		final RidcConnectionImpl connImpl = (RidcConnectionImpl) conn;
		
		// Socket Timeout, convert to milliseconds.
		final Integer socketTimeout = connImpl.getPropConnectionSocketTimeout();
		if (socketTimeout != null) {
			// Seconds are converted to milliseconds, e.g. 30 becomes 30000. Validation has already
			// rejected zero and negative values.
			int milliSeconds = socketTimeout * 1000;
			idcClient.getConfig().setSocketTimeout(milliSeconds);
			LOGGER.finest(CLASS, "setConnectionProperties()", "SOCKET_TIMEOUT_SET",
					new Object[]{connName, socketTimeout});
		}
		
		// Pool Method
		final String poolMethod = connImpl.getPropConnectionPoolMethod();
		// Null or blank values leave the RIDC default in place. The same applies to every string
		// property below.
		if (RidcConnectionUtils.nonEmptyPostTrim(poolMethod)) {
			idcClient.getConfig().setConnectionPool(poolMethod);
			LOGGER.finest(CLASS, "setConnectionProperties()", "POOL_METHOD_SET",
					new Object[]{connName, poolMethod});
		}
		
		// Pool Size
		final Integer poolSize = connImpl.getPropConnectionPoolSize();
		if (poolSize != null) {
			idcClient.getConfig().setConnectionSize(poolSize);
			LOGGER.finest(CLASS, "setConnectionProperties()", "POOL_SIZE_SET",
					new Object[]{connName, poolSize});
		}
		
		// Wait Time
		final Integer waitTime = connImpl.getPropConnectionWaitTime();
		if (waitTime != null) {
			idcClient.getConfig().setConnectionWaitTime(waitTime);
			LOGGER.finest(CLASS, "setConnectionProperties()", "CONNECTION_WAITTIME_SET",
					new Object[]{connName, waitTime});
		}
		
		// Exactly one of the three branches applies. A config of any other type leaves the
		// protocol unset and applies no protocol options.
		final IdcClientConfig clientConfig = idcClient.getConfig();

		// If intradoc then set the IDCS configuration. 
		if (clientConfig instanceof IntradocClientConfig) {

			connImpl.setProtocol(RidcConnection.Protocol.intradoc);
			final IntradocClientConfig idcsConfig = (IntradocClientConfig) clientConfig;
			
			// IDCS Algorithm.
			final String algorithm = connImpl.getPropProtocolIdcsAlgorithm();
			if (RidcConnectionUtils.nonEmptyPostTrim(algorithm)){
				idcsConfig.setAlgorithm(algorithm);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_ALGORITHM_SET",
						new Object[]{connName, algorithm});
			}
			
			// IDCS Keystore File.
			final String keystore = connImpl.getPropProtocolIdcsKeystoreFile();
			if (RidcConnectionUtils.nonEmptyPostTrim(keystore)){
				idcsConfig.setKeystoreFile(keystore);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_KEYSTORE_SET",
						new Object[]{connName, keystore});
			}
			
			// IDCS Keystore Password.
			final char[] keystorePassword = connImpl.getPropProtocolIdcsKeystorePassword();
			// Passwords are char arrays. Empty arrays are skipped, and only the connection name is
			// logged, never the password.
			if (keystorePassword != null && keystorePassword.length > 0){
				idcsConfig.setKeystorePassword(keystorePassword);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_KEYSTOREPASSWORD_SET",
						new Object[]{connName});
			}
			
			// IDCS Keystore Alias.
			final String keystoreAlias = connImpl.getPropProtocolIdcsKeystoreAlias();
			if (RidcConnectionUtils.nonEmptyPostTrim(keystoreAlias)){
				idcsConfig.setKeystoreAlias(keystoreAlias);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_KEYSTOREALIAS_SET",
						new Object[]{connName, keystoreAlias});
			}
			
			// IDCS Keystore Alias Password.
			final char[] keystoreAliasPassword = connImpl.getPropProtocolIdcsKeystoreAliasPassword();
			if (keystoreAliasPassword != null && keystoreAliasPassword.length > 0){
				idcsConfig.setKeystoreAliasPassword(keystoreAliasPassword);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_KEYSTOREALIASPASSWORD_SET",
						new Object[]{connName});
			}

			// IDCS TrustManager File.
			final String trustManager = connImpl.getPropProtocolIdcsTrustManagerFile();
			if (RidcConnectionUtils.nonEmptyPostTrim(trustManager)){
				idcsConfig.setTrustManagerFile(trustManager);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_TRUSTMANAGER_SET",
						new Object[]{connName, trustManager});
			}
			
			// IDCS TrustManager Password.
			final char[] trustMangerPassword = connImpl.getPropProtocolIdcsTrustManagerPassword();
			if (trustMangerPassword != null && trustMangerPassword.length > 0){
				idcsConfig.setTrustManagerPassword(trustMangerPassword);
				LOGGER.finest(CLASS, "setConnectionProperties()", "IDCS_TRUSTMANAGERPASSWORD_SET",
						new Object[]{connName});
			}

		} else if (clientConfig instanceof IdcHttpClientConfig) {

			connImpl.setProtocol(RidcConnection.Protocol.http);
			// IDC HTTP Client Config.
			final IdcHttpClientConfig httpConfig = (IdcHttpClientConfig) clientConfig;
			
			// HTTP Library
			final String httpLibrary = connImpl.getPropProtocolHttpLibrary();
			if (RidcConnectionUtils.nonEmptyPostTrim(httpLibrary)){
				
				// valueOf needs an exact, case-sensitive constant name. The loop in
				// validateConnectionDefinition has already rejected anything else, including
				// values with surrounding spaces.
				httpConfig.setHttpLibrary(RIDCHttpConstants.HttpLibrary.valueOf(httpLibrary));
				LOGGER.finest(CLASS, "setConnectionProperties()", "HTTP_LIBRARY_SET",
						new Object[]{connName, httpLibrary});
			}

		} else if (clientConfig instanceof JaxWSClientConfig) {
			
			connImpl.setProtocol(RidcConnection.Protocol.jaxws);
			// JAXWS Configuration.
			final JaxWSClientConfig jaxWsConfig = (JaxWSClientConfig) clientConfig;
			
			// Instance Name
			final String insName = connImpl.getPropProtocolJaxWSServerInsName();
			// Only null skips this setting. An empty or blank instance name is still passed on,
			// after a warning that cites the default "/cs/".
			if (insName != null) {
				// Warn on an empty instance name but still pass it on.
				if (insName.trim().length()  == 0) {
					LOGGER.warning(CLASS, "setConnectionProperties()", 
							"JAXWS_INSTANCENAME_EMPTY", new Object[]{connName, "/cs/"});
				}
				jaxWsConfig.setServerInstanceName(insName);
				LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_INSTANCENAME_SET",
						new Object[]{connName, insName});
			}
			
			// JAXWS Stack Type.
			final String jaxWsStack = connImpl.getPropProtocolJaxWSStack();
			if (RidcConnectionUtils.nonEmptyPostTrim(jaxWsStack)) {
				// Safe to call valueOf for the same reason as the HTTP library: validation
				// requires an exact match first.
				jaxWsConfig.setJaxWSStack(JaxWSClientConfig.JAXWSSTACK.valueOf(jaxWsStack));
				LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_STACK_SET",
						new Object[]{connName, jaxWsStack});
			}
			
			// JAXWS Policy.
			final String jaxWsPolicy = connImpl.getPropProtocolJaxWSPolicy();
			if (RidcConnectionUtils.nonEmptyPostTrim(jaxWsPolicy)){
				jaxWsConfig.setClientSecurityPolicy(jaxWsPolicy);
				LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_POLICY_SET",
						new Object[]{connName, jaxWsPolicy});
			}
			else {
				// With no explicit policy, the client security policy is left unset and only this
				// log entry records it.
				LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_POLICY_GPA",
						new Object[]{connName});
			}
			
			// JAXWS JPS Config File.
			final String jpsConfig= connImpl.getPropProtocolJaxWSJpsConfigFile();
			if (RidcConnectionUtils.nonEmptyPostTrim(jpsConfig)) {
				jaxWsConfig.setJpsConfigFile(jpsConfig);
				LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_JPSCONFIGFILE_SET",
						new Object[]{connName, jpsConfig});
			}
			
			// JAXWS Stack Optimization
			final Boolean propStackOptimizeSkipped = connImpl.getPropProtocolJaxWSSkipStackOptimize();
			if (propStackOptimizeSkipped != null) {
				final Method meth = s_RidcJaxWSStackOptimizeSkipMethod;
				if (meth != null) {
					try {
						// The Boolean is unboxed and re-boxed for the reflective call. Invocation
						// failures are printed and do not stop connection setup.
						meth.invoke(jaxWsConfig, propStackOptimizeSkipped.booleanValue()); // invoke the method
						LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_STACKOPTIMIZATIONSSKIPPED_SET",
								new Object[]{connName, propStackOptimizeSkipped});
					} catch (IllegalAccessException iae) {
						iae.printStackTrace();
					} catch (InvocationTargetException ite) {
						ite.printStackTrace();
					}
				}
			}
			
			// Register the Identity Switch filter.
			final Boolean propIdentitySwitchFilter = connImpl.getPropProtocolJaxWSRegisterIdentitySwitchFilter();
			// A null or false value registers no filter. The null check comes first so the
			// comparison cannot unbox null.
			if (propIdentitySwitchFilter != null && propIdentitySwitchFilter == true) {
				try {
					// The filter goes on this connection's own IdcClientManager, so it affects
					// only clients of this connection. 100 is its registration order value.
					idcClient.getClientManager().getFilterManager().registerFilter(
							100, new BeforeJaxwsServiceFilter() {
								// Before each JAX-WS user authentication, WSM subject precedence
								// is turned off for that service call.
								@Override
								public void beforeJaxwsAuthenticateUser(IdcContext ridcCtx, DataBinder dataBinder, Map<String,Object> serviceProperties) 
										throws IdcClientException {
									// Turn off the WSM subject precedence.
									serviceProperties.put("oracle.wsm.subject.precedence", "false");
								}
							});
				} catch (IdcFilterException e) {
					final String errMessage = RidcConnectionUtils.getMessage(LOGGER, 
							"RIDC_FILTER_REGISTRATION_FAILURE", new Object[]{connName});
					// A registration failure is rethrown as unchecked and propagates out of
					// getConnection, so the connection is not cached.
					throw new RuntimeException(errMessage, e);
				}
				LOGGER.finest(CLASS, "setConnectionProperties()", "JAXWS_IDENTITYSWITCH_FILTER_REGISTERED",
						new Object[]{connName});
			}
			
		} // end of if jaxws protocol parameters setup...
		
	}

	
	/**
	 * Set the session pool related configurations. 
	 * @param conn The RidcConnection object.
	 * @param idcClient The IdcClient created.
	 */
	protected static void setSessionPoolProperties(final RidcConnection conn, final IdcClient idcClient) {
		
		final RidcConnectionImpl connImpl = (RidcConnectionImpl) conn;
		// Boolean.TRUE.equals treats an unset (null) flag as false.
		if (Boolean.TRUE.equals(connImpl.getPropSessionPoolSupport())) {
			final String className = connImpl.getPropSessionPoolCredentialProviderClass();
			Class<?> providerClass = null;
			if (RidcConnectionUtils.nonEmptyPostTrim(className)) {
				try {
					// Validation has already loaded this class, so this lookup normally succeeds.
					// If it does not, ADFSecurityContextCredentialProvider is used.
					providerClass = Class.forName(className);
				} catch (ClassNotFoundException cnfe) {
					/*ignore*/
				}
			}
			connImpl.setSessionPoolCredentialProviderClass(providerClass != null ? providerClass 
					: ADFSecurityContextCredentialProvider.class);
			
			// Set anonymous fall back to true by default unless specified.
			if (conn.getPropSessionPoolAnonymousFallback() == null) {
				// The fallback defaults to true only when unset. An explicit false is kept.
				connImpl.setPropSessionPoolAnonymousFallback(Boolean.TRUE);
			}
		}
	}

	
	/**
	 * Remove the Connection Map from the Application Scope.
	 */
	public static void dispose() {
		// Only the map entry is removed. The next getConnection builds, validates and pings each
		// connection again.
		ADFContext.getCurrent().getApplicationScope().remove(APP_SCOPE_CONN_MAP_KEY);
		LOGGER.info("CONNECTION_MAP_DISPOSED");
	}


	/**
	 * Return list of RIDC connection names defined in the scope of the application as String array.
	 * @return String[].
	 * @throws NamingException
	 */
	public static String[] listRidcConnections() throws NamingException {

		LOGGER.entering(CLASS, "listRidcConnections()");
		
		final ADFContext context = ADFContext.getCurrent();
		final Context ctxConnectionsRoot = context.getConnectionsContext();

		// Collect all the WCC applicable connections.
		final List<String> lstWccConns = new ArrayList<String>();

		// Get the list of connections of the root Apps Scope.
		NamingEnumeration<NameClassPair> enumName = ctxConnectionsRoot.list("");
		// Any NamingException from enumerating the connections propagates to the caller.
		while(enumName.hasMore()){
			NameClassPair pair = enumName.next();
			// Get pieces of information about the Connection.
			String connClassType = pair.getClassName();
			String connName = pair.getName();

			// Check for WCC connection, one that defined as an ADF WCC Connection via the
			// oracle.adf.mbean.share.connection.wcc.WccConnection class.
			if (WccConnectionUtils.isWccConnection(connClassType)) {
				// Connections are matched by class-name string alone, without a lookup. No
				// connection is created here.
				lstWccConns.add(connName);
				LOGGER.fine(CLASS, "listRidcConnections()", "Found WebCenter Content connection: " + connName);
			} else {
				LOGGER.fine(CLASS, "listRidcConnections()", "Skip non-applicable connection: " + connName + 
									" of class: " + connClassType);
			}
		}
		LOGGER.exiting(CLASS, "listRidcConnections()");
		// When no WCC connection is defined, the result is an empty array, never null.
		return lstWccConns.toArray(new String[lstWccConns.size()]);
	}
	
	
	/**
	 * Validate the definition of the RidcConnection object that represents the 
	 * connection as defined by the ADF WCC connection but extended to hold the 
	 * RIDC specific configuration additions.
	 * @param conn
	 * @throws RuntimeException if the definition is invalid.
	 */
	protected static void validateConnectionDefinition(final RidcConnection conn) {
		
		LOGGER.entering(CLASS, "validateConnectionDefinition()");
		
		// Fast access to connection impl and its fields.
		final String connName = conn.getConnectionName();
		final RidcConnectionImpl connImpl = (RidcConnectionImpl) conn;
		
		// List of errors and warnings collected and throw single exception.
		final List<String> lstErrors = new ArrayList<String>();

		// *************************************************************************/
		// Generic Connection Properties: 
		// *************************************************************************/
		// Connection URL: Paranoia.
		final String connURL = connImpl.getPropConnectionUrl();
		// The URL is checked first because createClient depends on it. A null or blank URL is
		// recorded as an error.
		if (!RidcConnectionUtils.nonEmptyPostTrim(connURL)) {
			lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "CONNECTION_URL_INVALID", 
					new Object[]{connName, connURL}));
		}
		
		// Socket Timeout
		final Integer socketTimeout = connImpl.getPropConnectionSocketTimeout();
		// Socket timeout and pool size must be at least 1 when given. Wait time may be 0, and only
		// negatives are rejected.
		if (socketTimeout != null && socketTimeout <= 0) {
			lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "SOCKET_TIMEOUT_INVALID", 
					new Object[]{connName, socketTimeout}));
		}
		
		// Pool Method: !"simple".equals(poolMethod) && !"pool".equals(poolMethod)
		final String poolMethod = connImpl.getPropConnectionPoolMethod();
		// A pool method other than "simple" or "pool" only triggers a warning and is still applied
		// later.
		if (RidcConnectionUtils.nonEmptyPostTrim(poolMethod) && !"simple".equals(poolMethod) && !"pool".equals(poolMethod)) {
			LOGGER.warning(CLASS, "validateConnectionDefinition()", "CUSTOM_POOL_METHOD",
					new Object[]{connName, poolMethod});
		}
		
		// Pool Size
		final Integer poolSize = connImpl.getPropConnectionPoolSize();
		if (poolSize != null && poolSize <= 0) {
			lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "POOL_SIZE_INVALID", 
					new Object[]{connName, poolSize}));
		}
		
		// Wait Time
		final Integer waitTime = connImpl.getPropConnectionWaitTime();
		if (waitTime != null && waitTime < 0) {
			lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "CONNECTION_WAITTIME_INVALID", 
					new Object[]{connName, waitTime}));
		}
		
		// *************************************************************************/
		// JAXWS Protocol Specific Properties: jaxWS.stackInUse
		// *************************************************************************/
		// Validate the stack if defined and if correct value.
		final String stackInUse = connImpl.getPropProtocolJaxWSStack();
		// The stack name must equal an enum constant exactly, including case. On a miss, the
		// message lists every constant, e.g. "A, B" for constants A and B.
		if (RidcConnectionUtils.nonEmptyPostTrim(stackInUse)) {
			boolean found = false;
			final StringBuffer validStacks = new StringBuffer();
			for (JaxWSClientConfig.JAXWSSTACK stack : JaxWSClientConfig.JAXWSSTACK.values()) {
				// Names are collected only until a match is found. When nothing matches, the
				// collected list is complete.
				if (stackInUse.equals(stack.name()) == false) {
					if (validStacks.length() > 0) {
						validStacks.append(", ");
					}
					validStacks.append(stack.name());
				} else {
					found = true;
					break;
				}
			}
			if (found == false) {
				lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "JAXWS_STACK_INVALID", 
						new Object[]{connName, stackInUse, validStacks.toString()}));
			}
		}

		// *************************************************************************/
		// HTTP Protocol Specific Properties: http.library
		// *************************************************************************/
		// Validate the library if defined and if correct value.
		final String httpLibrary = connImpl.getPropProtocolHttpLibrary();
		if (RidcConnectionUtils.nonEmptyPostTrim(httpLibrary)) {
			boolean found = false;
			final StringBuffer validLibraries = new StringBuffer();
			for (RIDCHttpConstants.HttpLibrary library : RIDCHttpConstants.HttpLibrary.values()) {
				// Same exact-match rule and message building as for the JAX-WS stack.
				if (httpLibrary.equals(library.name()) == false) {
					if (validLibraries.length() > 0) {
						validLibraries.append(", ");
					}
					validLibraries.append(library.name());
				} else {
					found = true;
					break;
				}
			}
			if (found == false) {
				lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "HTTP_LIBRARY_INVALID", 
						new Object[]{connName, httpLibrary, validLibraries.toString()}));
			}
		}
		
		// *************************************************************************/
		// Session Pool: Class of credentialsProvider specified must be valid Java class.
		final String credProvClass = connImpl.getPropSessionPoolCredentialProviderClass();
		if (RidcConnectionUtils.nonEmptyPostTrim(credProvClass)) {
			try {
				// Instantiate to verify the class is a usable credential provider.
				RidcCredentialProvider credProv = (RidcCredentialProvider) Class.forName(credProvClass).newInstance();
			} catch (ClassNotFoundException cnfe) {
				// Instantiation requires an accessible no-argument constructor. Each failure adds
				// an error and is also logged with its cause.
				lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "CREDENTIALPROVIDER_CLASS_NOTFOUND", 
						new Object[]{connName, credProvClass}));
				LOGGER.logp(ADFLogger.ERROR, CLASS, "validateConnectionDefinition()", "CREDENTIALPROVIDER_CLASS_NOTFOUND",
						new Object[]{connName, credProvClass}, cnfe);
			} catch (InstantiationException e) {
				lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "CREDENTIALPROVIDER_CLASS_INVALID", 
						new Object[]{connName, credProvClass}));
				LOGGER.logp(ADFLogger.ERROR, CLASS, "validateConnectionDefinition()", "CREDENTIALPROVIDER_CLASS_INVALID",
						new Object[]{connName, credProvClass}, e);
			} catch (IllegalAccessException e) {
				lstErrors.add(RidcConnectionUtils.getMessage(LOGGER, "CREDENTIALPROVIDER_CLASS_INVALID", 
						new Object[]{connName, credProvClass}));
				LOGGER.logp(ADFLogger.ERROR, CLASS, "validateConnectionDefinition()", "CREDENTIALPROVIDER_CLASS_INVALID",
						new Object[]{connName, credProvClass}, e);
			}
		}
		
		// *************************************************************************/
		// Output the errors and fail, if okay then do nothing!
		if (lstErrors.size() > 0) {
			// Every problem is gathered before failing, so one run reports all of them. Because
			// this runs before the client is created, an invalid definition never reaches the
			// server.
			for (String errMessage : lstErrors) {
				LOGGER.warning(CLASS, "validateConnectionDefinition()", errMessage);
			}
			final String errMessage = RidcConnectionUtils.getMessage(LOGGER, 
					"RIDC_CONNECTION_VALIDATION_FAILURE", new Object[]{connName});
			// An unchecked exception is thrown, so getConnection stores nothing for this name.
			throw new RuntimeException(errMessage);
		}
		
		LOGGER.exiting(CLASS, "validateConnectionDefinition()");
	}
	
}
