package oracle.stellent.ridc.protocol.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.http.impl.RIDCHttpPartImpl;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILog.Level;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.CaseInsensitiveKeyHashMap;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.filter.IdcFilterManager;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.stellent.ridc.model.serialize.HdaSerializerUtils;
import oracle.stellent.ridc.model.serialize.HdaSerializerUtils.FormatType;
import oracle.stellent.ridc.protocol.Protocol;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.stellent.ridc.protocol.ServiceResponse.ResponseType;
import oracle.stellent.ridc.protocol.http.auth.AuthenticationDetector;
import oracle.stellent.ridc.protocol.http.auth.BasicAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.BearerTokenAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.FormAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.GenericAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.OAM11GWebgateAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.OAMSSOAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.OAuth2IDCSAuthHandler;
import oracle.stellent.ridc.protocol.http.auth.OIMSSOAuthHandler;

/**
 * Contains the internal mechanics for acting as a vanilla HTTP protocol.
 */
public final class IdcHttpProtocol implements Protocol {

    public static final String IDC_HTTP_METHOD = "ridc:http-method";

    /**
     * This is the version that this RIDC uses to talk to Content Server. This
     * should be used so that Server can determine compatibility between itself
     * and RIDC.
     */
    public static final String IDC_VERSION = "IdcVersion";

    /**
     * Copy-on-write registry. Readers use the current map without locking, and every change builds
     * a new map and swaps it in under s_Synchronizer. Insertion order is the order of the handler
     * chain, so the order of the puts below matters.
     */
    private static volatile Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> s_handlers = new LinkedHashMap<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>>();
    static {
      s_handlers.put(IdcContext.HttpAuthScheme.OIM_SSO, OIMSSOAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.OAM_SSO, OAMSSOAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.OAM_11G_WG, OAM11GWebgateAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.OAuth2_IDCS, OAuth2IDCSAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.BasicAuth, BasicAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.BearerToken, BearerTokenAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.LoginForm, FormAuthHandler.class);
      s_handlers.put(IdcContext.HttpAuthScheme.Generic, GenericAuthHandler.class);
    }
    private static final Object s_Synchronizer = new Object();

    private static Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> copyHandlers() {
      return new LinkedHashMap<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>>(s_handlers);
    }

    /**
     * Add or replace an authentication handler in the ordered chain of handlers.
     * 
     * @param authScheme the scheme for which an authentication handler applies.
     * @param handler the authentication handler
     */
    public static void addHandler(IdcContext.HttpAuthScheme authScheme, Class<? extends AuthenticationHandler> handler) {
      synchronized(s_Synchronizer) {
        Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> newHandlers = copyHandlers();
        // Replacing an existing scheme keeps its current position in the chain, because
        // LinkedHashMap keeps the first insertion order.
        newHandlers.put(authScheme, handler);
        s_handlers = newHandlers;
      }
    }

    /**
     * Add a new authentication handler at the top of the ordered chain of handlers.
     * 
     * @param authScheme the scheme for which an authentication handler applies.
     * @param handler the authentication handler
     */
    public static void addHandlerFirst(IdcContext.HttpAuthScheme authScheme, Class<? extends AuthenticationHandler> handler) {
      synchronized(s_Synchronizer) {
        Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> newHandlers = new LinkedHashMap<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>>();
        // The new scheme goes first, and any older entry for the same scheme is dropped so the
        // scheme appears once.
        newHandlers.put(authScheme, handler);
        for (Map.Entry<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> entry : s_handlers.entrySet()) {
          if (!entry.getKey().equals(authScheme)) {
            newHandlers.put(entry.getKey(), entry.getValue());
          }
        }
        s_handlers = newHandlers;
      }
    }

    /**
     * Add a new authentication handler at the end of the ordered chain of handlers.
     * 
     * @param authScheme the scheme for which an authentication handler applies.
     * @param handler the authentication handler
     */
    public static void addHandlerLast(IdcContext.HttpAuthScheme authScheme, Class<? extends AuthenticationHandler> handler) {
      synchronized(s_Synchronizer) {
        Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> newHandlers = new LinkedHashMap<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>>();
        for (Map.Entry<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> entry : s_handlers.entrySet()) {
          // Any older entry for the scheme is dropped so that the re-added scheme ends up last.
          if (!entry.getKey().equals(authScheme)) {
            newHandlers.put(entry.getKey(), entry.getValue());
          }
        }
        newHandlers.put(authScheme, handler);
        s_handlers = newHandlers;
      }
    }

    /**
     * Removes an authentication handler for a scheme.
     * 
     * @param authScheme the scheme for which an authentication handler will be removed.
     * 
     * @return the authentication handler that is removed (if it exists, null otherwise).
     */
    public static Class<? extends AuthenticationHandler> removeHandler(IdcContext.HttpAuthScheme authScheme) {
      synchronized(s_Synchronizer) {
        Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> newHandlers = copyHandlers();
        Class<? extends AuthenticationHandler> result = null;
        // The shared map is only swapped when something is actually removed.
        if (newHandlers.containsKey(authScheme)) {
          result = newHandlers.remove(authScheme);
          s_handlers = newHandlers;
        }
        return result;
      }
    }

    /**
     * Removes all authentication handlers.
     */
    public static void removeAllHandlers() {
      synchronized(s_Synchronizer) {
        Map<IdcContext.HttpAuthScheme, Class<? extends AuthenticationHandler>> newHandlers = copyHandlers();
        newHandlers.clear();
        s_handlers = newHandlers;
      }
    }

    /**
     * Get the set of all the authentication schemes with handlers.
     * 
     * Do not modify this; use the static methods to add, remove handlers.
     * 
     * @return the set of schemes that have a handler.
     */
    public static Set<IdcContext.HttpAuthScheme> getAuthSchemes() {
        // This returns the key set of whichever map is current. A later add or remove swaps in a
        // new map, so the set does not follow that change. Changing it directly would edit the
        // shared map outside the lock.
        return s_handlers.keySet();
    }

    /**
     * Creates an authentication handler for a given scheme.
     * @param authScheme the scheme for which an authentication handler will be created.
     * @param idcHttpProtocol the protocol passed to the handler's constructor.
     * 
     * @return the authentication handler that implements the given arguments, null if does not exist.
     */
    public static AuthenticationHandler createAuthHandler(IdcContext.HttpAuthScheme authScheme, IdcHttpProtocol idcHttpProtocol) throws ProtocolException {
        // The handler class needs a public constructor taking IdcHttpProtocol. Any reflection or
        // constructor failure becomes a ProtocolException. An unregistered scheme gives null.
        Class<? extends AuthenticationHandler> handlerClass = s_handlers.get(authScheme);
        if (handlerClass != null) {
            try {
              Constructor<? extends AuthenticationHandler> constructor = handlerClass.getConstructor(IdcHttpProtocol.class);
              return constructor.newInstance(idcHttpProtocol);
            } catch (final Exception e) {
                throw new ProtocolException(RIDCMessages.protocol_error_constructing_auth_handler(authScheme, handlerClass.getName()), e);
            }
        }
        return null;
    }

    private ILog m_log = LogFactory.getLog(getClass());

    private ServiceRequest<IdcHttpClientConnection> m_serviceRequest;
    private final IdcHttpClient m_client;
    private IdcFilterManager m_filterManager = null;

    /**
     * Stream for reading data from the content server over the HTTP connection.
     */
    private InputStream m_inputStream = null;

    private DataFactory m_dataFactory = null;

    /**
     * The authentication handler for this protocol.
     */
    private AuthenticationHandler m_authHandler = null;

    private URI m_lastRequestURI = null;

    private final IdcHttpClientConfig m_clientConfig;

    public IdcHttpProtocol(IdcHttpClient client,
            ServiceRequest<IdcHttpClientConnection> serviceRequest) {
        m_client = client;
        m_serviceRequest = serviceRequest;
        m_dataFactory = m_client.getDataFactory();
        m_clientConfig = m_client.getConfig();
    }

    @Override
    public IdcHttpClient getClient() {
        return m_client;
    }

    /**
     * The local data factory.
     */
    public DataFactory getDataFactory() {
        // Falls back to a default factory when the client supplied none.
        if (m_dataFactory == null) {
            m_dataFactory = new DataFactoryImpl();
        }
        return m_dataFactory;
    }

    /**
     * Get the service request for the entire request.
     */
    public ServiceRequest<IdcHttpClientConnection> getServiceRequest() {
        return m_serviceRequest;
    }

    /**
     * The databinder for the send.
     */
    public DataBinder getDataBinder() {
        return getServiceRequest().getDataBinder();
    }

    /**
     * The user context.
     */
    public IdcContext getUserContext() {
        return getServiceRequest().getUserContext();
    }

    /**
     * The local encoding.
     */
    public String getEncoding() {
        return getUserContext().getEncoding();
    }

    /**
     * The configuration for this client.
     */
    public IdcHttpClientConfig getClientConfig() {
        return m_clientConfig;
    }

    /**
     * The HTTP connection.
     */
    public IdcHttpClientConnection getConnection() {
        return getServiceRequest().getConnection();
    }

    /**
     * General configuration settings for the current request.
     */
    public IdcRequestConfig getRequestConfig() {
        return getServiceRequest().getRequestConfig();
    }

    /**
     * The log to trace any exception dumps.
     */
    public ServiceLog getServiceLog() {
        return getServiceRequest().getServiceLog();
    }

    /**
     * The HTTP Client.
     */
    public RIDCHttpClient getHttpClient() {
        return getConnection().getHttpClient();
    }

    /**
     * The HTTP Method.
     */
    public RIDCHttpMethod getHttpMethod() {
        return getConnection().getMethod();
    }

    /**
     * Get the inputStream from the connection. Cache it so we don't get it
     * twice and we can reset the stream
     * 
     * @return the input stream
     */
    public InputStream getInputStream() throws IOException, ProtocolException {
        // The body stream is fetched once and cached, and writeRequest and readResponse share it.
        // Wrapping ensures mark/reset works, so the start can be inspected, for example to detect
        // the format, and then handed on.
        if (m_inputStream == null) {
            m_inputStream = getHttpMethod().getResponseBodyAsStream();
            if (!m_inputStream.markSupported()) {
                m_inputStream = new BufferedInputStream(m_inputStream);
            }
        }
        return m_inputStream;
    }

    @Override
    public void setFilterManager(IdcFilterManager filterManager) {
        m_filterManager = filterManager;
    }

    @Override
    public IdcFilterManager getFilterManager() {
        return m_filterManager;
    }

    public URI getLastRequestURI() {
        return m_lastRequestURI;
    }

    @Override
    public void writeRequest() throws ProtocolException {
      // A handler is chosen once per protocol instance. No handler is chosen for the anonymous
      // user or a context without credentials.
      if (!"anonymous".equals(getUserContext().getUser())
          && getUserContext().hasCredentials()
          && m_authHandler == null) {
        // 1. create specific auth handler if present.
        IdcContext.HttpAuthScheme scheme = getUserContext().getAuthScheme();
        if (scheme != null) {
          m_authHandler = createAuthHandler(scheme, this);
        }
        // 2. if no specific auth handler set, detect auth scheme automatically.
        if (m_authHandler == null) {
          m_authHandler = new AuthenticationDetector().determineAuthHandler(this);
          if (m_authHandler != null) {
            getUserContext().setAuthScheme(m_authHandler.getAuthScheme());
          }
        }
      }
      int code;
      if (m_authHandler != null) {
        // The handler drives the send itself and returns the final status code.
        code = m_authHandler.sendAuthenticatedRequest();
      } else {
        code = sendRequest();
      }

        boolean isInvalid;
        // A comma-separated list of accepted codes replaces the default. For example, "200,302"
        // makes a 301 invalid. Matching compares the code's decimal string with each entry.
        String validCodesStr = getDataBinder().getLocal("ridc:valid-http-codes");
        if (!StringTools.isEmpty(validCodesStr)) {
            List<String> validCodes = StringTools.getListFromCsv(validCodesStr);
            String codeAsString = String.valueOf(code);
            isInvalid = !validCodes.contains(codeAsString);
        } else {
            // By default only 200 and 301 are accepted.
            isInvalid = code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_MOVED_PERM;
        }

        // Only 400 to 599 are rechecked. A 4xx or 5xx whose body is HDA is accepted and left to
        // readResponse. For example, a 500 carrying an HDA binder is not thrown as an HTTP error.
        if (isInvalid && code >= HttpURLConnection.HTTP_BAD_REQUEST
                && code < 600) {
          try {
            InputStream is = getInputStream();
            FormatType format = HdaSerializerUtils.determineFormat(is, getEncoding());
            if (format == FormatType.HDA_TYPE) {
              // legacy weirdness in content server, ok
              isInvalid = false;
            }
          } catch(IOException e) {
            // ignore this error - continue handling error
          }
        }
        if (isInvalid) {
        	Map<String, String> headers = new HashMap<String, String>();
        	// try and read the HTTP headers and create useful error message
        	try {
        		List <RIDCHttpHeader> multiHeaders = getConnection().getMethod().getResponseHeaders();
        		for(RIDCHttpHeader header : multiHeaders){
        			
        		  String oldValue = headers.put(header.getName(), header.getValue());
        		  // if 2 items have the same name, rename them
        		  int i = 0;
        		  // Keeps every value of a repeated header name. The newest value takes the bare
        		  // name and older ones shift down. For values a, b and c of Set-Cookie, the
        		  // result is Set-Cookie=c, Set-Cookie@0=b and Set-Cookie@1=a.
        		  while (oldValue != null) {
        			  oldValue = headers.put(header.getName()+"@"+i, oldValue);
        			  i++;
        		  }
        		}
        	} catch (Exception e) {
        		// headers are only used for the error message
        	}
        	// Falls back to the bare code when the method has no status line.
        	String statusLine = String.valueOf(code);
        	String responseStatusLine = getConnection().getMethod().getStatusLine();
        	if (responseStatusLine != null) {
        		statusLine = responseStatusLine.toString();
        	}
        	
            getServiceLog().logExceptionResponse(String.format("'%s': %s %s", statusLine, code, headers));
            String body;
            try {
              // This reads whatever is left of the cached body stream into the exception.
              body = StreamUtil.getStringFromStream(getInputStream(), getEncoding());
            } catch (IOException e) {
              body = "Can't read body: " + e.toString();
            }
            throw new HttpProtocolException(RIDCMessages.protocol_http_status_line(statusLine), code, headers, body);
        }
    }

    @Override
    public ServiceResponse readResponse() throws ProtocolException {
        FormatType type = FormatType.UNKNOWN_TYPE;
        // Case-insensitive keys let "Content-Disposition" match however the server cased it.
        // Repeated header names keep only the last value here.
        Map<String, String> headers = new CaseInsensitiveKeyHashMap<String>();
        List <RIDCHttpHeader> multiHeaders = getConnection().getMethod().getResponseHeaders();
        for(RIDCHttpHeader header : multiHeaders){
        	headers.put(header.getName(), header.getValue());
        }
        
        // expose the HTTP status code and the status line (under the empty key) as headers
        RIDCHttpMethod method = getConnection().getMethod();
        headers.put("ridc-http-status-code", Integer.toString(method.getStatusCode()));
        String responseStatusLine = method.getStatusLine();
        if (responseStatusLine != null) {
        	headers.put("", responseStatusLine.toString());
        }
        
        boolean isResolved = false;
        ServiceResponse serviceResponse = null;
        // The first pass only detects the format from the buffered stream. A later pass builds the
        // response from the same stream.
        while (!isResolved) {
            try {
                switch (type) {
                case HDA_TYPE:
                    serviceResponse = new ServiceResponse(getDataFactory(),
                            getEncoding(), headers, getInputStream(),
                            ResponseType.BINDER);
                    isResolved = true;
                    break;
                case STREAM_TYPE:
                    // For a streamed file the Content-Server length is read from the stream. -1
                    // means none was found. Otherwise the value overwrites Content-Length and is
                    // also stored as idc-file.
                    if (headers.containsKey("Content-Disposition")) {
                        long contentLength = HdaSerializerUtils
                                .readIdcContentLength(getInputStream());
                        if (contentLength != -1L) {
                            String csvContentLength = String
                                    .valueOf(contentLength);
                            headers.put("Content-Length", csvContentLength);
                            headers.put("idc-file", csvContentLength);
                        }
                    }

                    serviceResponse = new ServiceResponse(getDataFactory(),
                            getEncoding(), headers, getInputStream(),
                            ResponseType.STREAM);
                    isResolved = true;
                    break;
                case UNKNOWN_TYPE:
                default:
                    type = HdaSerializerUtils.determineFormat(getInputStream(),
                            getEncoding());
                    break;
                }
                if (serviceResponse != null) {
                    serviceResponse.setServiceLog(getServiceLog());
                }
            } catch (IOException ioe) {
                throw new ProtocolException(ioe);
            }
        }
        return serviceResponse;
    }

    @Override
    public void logout() throws ProtocolException {
        // release the connection, if it is active.
        if (getConnection().getMethod() != null) {
            getConnection().getMethod().releaseConnection();
        }

        // explicitly log the user out of the portal
        IdcContext userContext = getUserContext();
        if (IdcContext.HttpAuthScheme.OAM_11G_WG.equals(userContext.getAuthScheme())) {
            String url = getClientConfig().getConnectionString();
            // The logout URL is derived from the connection string: "prefix/cs/idcplg" becomes
            // "prefix/cs/logout.htm". Without "/idcplg" in the string no logout call is made.
            int indexOfIdcPlg = url.indexOf("/idcplg");
            
            if (indexOfIdcPlg != -1) {
              RIDCHttpClient client = getHttpClient();
              String logoutUrl = url.substring(0, indexOfIdcPlg) + "/logout.htm";

              RIDCHttpMethod method = client.getGetMethod(logoutUrl);
              method.setFollowRedirects(true);
              method.setRequestConfig(getRequestConfig());
              method.setServiceLog(getServiceLog());
            
              RIDCHttpClientUtils.addRequestData(userContext, client, method,
                  getRequestConfig(), true);
            
              try {
                  execute(method);
              } catch (IOException e) {
                  // no-op - don't care or worry about failures here -- just get
                  // it released
              }
              finally {
                  // and it must be released.
                  try {
                      method.getResponseBodyAsStream().close();
                  }
                  catch (IOException e) {
                      // no-op - don't care or worry about failures here -- just get
                      // it released
                  }
                  method.releaseConnection();
              }
            }
        }

        // explicitly log the user out of basic auth or bearer token scheme
        if (IdcContext.HttpAuthScheme.BasicAuth.equals(userContext.getAuthScheme())
           || IdcContext.HttpAuthScheme.BearerToken.equals(userContext.getAuthScheme())) {
          // Credentials are set again and sent preemptively, so the logout request below carries
          // them without waiting for a challenge.
          getHttpClient().setCredentials("any", getUserContext().getCredentials());
          getHttpClient().setAuthenticationPreemptive(true);
        }

      // Actually do something to logout. This is an action that the webserver
        // would try to do.
        List<NameValuePair> parameterList = getDefaultParameters();
        ServiceResponse response = null;
        try {
            // send the request
            executeBinderMethod(parameterList, false);
            // process the results
            response = readResponse();
            if (response.getResponseType() != ResponseType.BINDER) {
                return;
            }
            response.getResponseAsBinder(false);
        }
        catch (IOException e) {
            // no-op, we're doing a logout, and the solution if this exception
            // occurs
            // is for them to log back in again.
        }
        catch (IdcClientException e) {
            // no-op, if there is a problem the solution is to log back in
            // again
        }
        finally {
            if (response != null)
                response.close();
        }
    }

    /**
     * Send a typical HTTP request. This blocks until there has been a complete
     * request/response.
     * 
     * @return the HTTP status code for the response.
     */
    public int sendRequest() throws ProtocolException {
        return sendRequest(null);
    }

    public int sendRequest(Boolean followRedirects) throws ProtocolException {
        // Don't re-use the connection.
        if (getConnection().getMethod() != null) {
            getConnection().getMethod().releaseConnection();
        }
      
        int statusCode;
        List<NameValuePair> parameterList = getDefaultParameters();
        try {
            // Binders with files need a multipart upload. Everything else goes through the binder
            // method.
            if (getDataBinder().containsFiles()) {
                statusCode = executeStreamMethod(parameterList);
            }
            else {
                statusCode = executeBinderMethod(parameterList, followRedirects);
            }
        }
        catch (IOException e) {
            getServiceLog().logExceptionResponse(e.getMessage());
            throw new ProtocolException(e);
        }
        return statusCode;
    }

    /**
     * @param key
     *            parameter name
     * @param headerString
     *            full header
     * @param binder
     *            databinder
     */
    protected void addStringToBinder(String key, String headerString,
            DataBinder binder) {
        // The whole header must be key=value. For key "charset" and header "charset=UTF-8", the
        // local charset becomes "UTF-8". A header with other text before the key does not match
        // and adds nothing.
        Pattern pattern = Pattern.compile(key + "=(.*)");
        Matcher matcher = pattern.matcher(headerString);
        if (matcher.matches()) {
            String encodingStringValue = matcher.group(1);
            if (encodingStringValue != null) {
                binder.putLocal(key, encodingStringValue);
            }
        }
    }

    /**
     * @return a default list of parameters to pass to Content Server for the
     *         current DataBinder
     */
    protected List<NameValuePair> getDefaultParameters() {
        // These are defaults only. Both execute methods drop a default whose name is already a
        // binder local, so the binder value wins.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("IsJava", "1"));
        parameters.add(new NameValuePair("IdcService",
                getServiceRequest().getService()));
        parameters.add(new NameValuePair("ClientEncoding",
                getEncoding()));
        return parameters;
    }

    /**
     * Executes a request with the stream method - which is required for
     * uploading content.
     * 
     * @param parameterList
     *            name value pair list to send
     * @return the HTTP status code
     * @throws IOException
     */
    protected int executeStreamMethod(List<NameValuePair> parameterList)
            throws IOException, ProtocolException {
        // The post-authentication connection string, when set, is used in place of the plain one.
        String url = (getClientConfig().getConnectionStringPostAuth() == null) ? getClientConfig().getConnectionString() : getClientConfig().getConnectionStringPostAuth();
        RIDCHttpPostMethod method = getHttpClient().getPostMethod(url);
        method.setRequestConfig(getRequestConfig());
        method.setServiceLog(getServiceLog());
        getConnection().setMethod(method);

        // This must run before the parts are built. It removes the IdcHeader: entries from the
        // locals, so they go out as request headers and not as form parts.
        addRequestData(method);

        List<RIDCHttpPart<?>> parts = new ArrayList<RIDCHttpPart<?>>();

        DataBinder binder = getDataBinder();

        for (NameValuePair pair : parameterList) {
            // Defaults are skipped when the binder supplies the same name.
            if (!binder.getLocalData().containsKey(pair.getName()))
                parts.add(new RIDCHttpPartImpl(pair.getName(), pair.getValue()));
        }

        NullHandlingStrategy nullHandling = DataObjectEncodingUtils.getNullHandlingStrategyFromBinder(binder, true);
        
        for (String pair : binder.getLocalData().keySet()) {
            String value = binder.getLocal(pair);
            // NULL_OMIT skips the field, NULL_TREAT_EMPTY sends "", and NULL_TREAT_LOWERCASENULL
            // sends "null". Any other strategy leaves the value null.
            if (value == null) {
              if (nullHandling.equals(NullHandlingStrategy.NULL_OMIT)) {
                continue;
              }
              if (nullHandling.equals(NullHandlingStrategy.NULL_TREAT_EMPTY)) {
                value = "";
              } else if (nullHandling.equals(NullHandlingStrategy.NULL_TREAT_LOWERCASENULL)) {
                value = "null";
              }
            }
            RIDCHttpPart part = new RIDCHttpPartImpl(pair, value, getEncoding());
            parts.add(part);
        }

        if (binder.containsFiles()) {
            for (String fileName : binder.getFileNames()) {
                TransferFile tm = binder.getFile(fileName);
                // A file name with no TransferFile is logged and skipped, so the upload goes on
                // without it.
                if (tm == null) {
                    m_log.log("TransferFile null: " + fileName, Level.WARN);
                    continue;
                }
                RIDCHttpPart part = new RIDCHttpPartImpl(fileName, tm,
                        getEncoding());
                parts.add(part);
            }
        }

        method.setRequestEntity(parts, getEncoding());

        return execute(method);
    }

    /**
     * Executes a request by sending the binder, either as an HDA POST body or
     * as GET query parameters.
     * 
     * @param parameterList
     *            name value pair list to send
     * @param followRedirects
     *            whether to follow the redirects on the execution.
     * @return the HTTP status code
     * @throws IOException
     */
    protected int executeBinderMethod(List<NameValuePair> parameterList, Boolean followRedirects)
            throws IOException, ProtocolException {
        RIDCHttpMethod method;
        DataBinder binder = getDataBinder();
        NullHandlingStrategy nullHandling = DataObjectEncodingUtils.getNullHandlingStrategyFromBinder(binder, true);
        String url = (getClientConfig().getConnectionStringPostAuth() == null) ? getClientConfig().getConnectionString() : getClientConfig().getConnectionStringPostAuth();
        // The remove consumes ridc:http-method so it is not sent to the server. Because of
        // short-circuit evaluation it is only read and removed when IsJava is true or absent. With
        // IsJava false the method is GET and the entry stays in the locals, where it goes out as a
        // query parameter.
        if (binder.getLocalData().getBoolean("IsJava", true)
                && !"GET".equalsIgnoreCase(binder.getLocalData().remove(
                        IDC_HTTP_METHOD))) {
            // use POST if IsJava is true, HTTP method is not explicitly GET

            RIDCHttpPostMethod postMethod = getHttpClient().getPostMethod(url);
            method = postMethod;
            method.setRequestConfig(getRequestConfig());
            method.setServiceLog(getServiceLog());

            StringWriter strWriter = new StringWriter();
            // The body is "IsJava=1\r\n<?hda jcharset=ENC?>\r\n" followed by the serialized
            // binder. With UTF-8 the header line is <?hda jcharset=UTF-8?>. The binder bytes are
            // decoded with the same encoding they were written in.
            strWriter.getBuffer().append("IsJava=1\r\n")
                    .append("<?hda jcharset=").append(getEncoding())
                    .append("?>\r\n");
            HdaBinderSerializer serializer = new HdaBinderSerializer(
                    getEncoding(), getDataFactory(), true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            serializer.serializeBinder(bos, binder, nullHandling);
            strWriter.getBuffer().append(bos.toString(getEncoding()));

            RIDCHttpPostMethod httpPostMethod = (RIDCHttpPostMethod) method;
            postMethod.setRequestEntity(strWriter.toString(), "text/hda", getEncoding());
        } else {
            method = getHttpClient().getGetMethod(url);
            method.setRequestConfig(getRequestConfig());
            method.setServiceLog(getServiceLog());
            // followRedirects applies only to GET. Null leaves the method's default.
            if (followRedirects != null) {
                method.setFollowRedirects(followRedirects);
            }

            List<NameValuePair> namedParameterList = new ArrayList<NameValuePair>();
            for (NameValuePair pair : parameterList) {
                if (!binder.getLocalData().containsKey(pair.getName()))
                    namedParameterList.add(pair);
            }
            // IdcHeader: keys are skipped here because addRequestData only moves them into headers
            // after the query string is set.
            for (String key : binder.getLocalData().keySet()) {
              if (!StringTools.isEmpty(key)) {
                if (key.startsWith("IdcHeader:")) {
                  continue;
                }
              }
                String value = binder.getLocal(key);
                if (value == null) {
                  if (nullHandling.equals(NullHandlingStrategy.NULL_OMIT)) {
                    continue;
                  }
                  if (nullHandling.equals(NullHandlingStrategy.NULL_TREAT_EMPTY)) {
                    value = "";
                  } else if (nullHandling.equals(NullHandlingStrategy.NULL_TREAT_LOWERCASENULL)) {
                    value = "null";
                  }
                }
              namedParameterList.add(new NameValuePair(key, value));
            }

            // Result sets cannot be carried in a query string, so a GET drops them and only warns.
            if (!binder.getResultSetNames().isEmpty()) {
                m_log.log(RIDCMessages.protocol_execute_unable_to_set_isjava(binder.getResultSetNames()),
                        Level.WARN);
            }

            method.setQueryString(namedParameterList);
        }
        getConnection().setMethod(method);
        addRequestData(method);
        return execute(method);
    }

    /**
     * Call the httpclient and execute the request.
     * 
     * @param method
     *            httpclient method
     * @return the status returned by the execute method
     */
    private int execute(RIDCHttpMethod method) throws ProtocolException, IOException {

        try {
            // The URI is recorded before execution, so getLastRequestURI shows the attempted
            // request even if execute throws.
            m_lastRequestURI = method.getURI();
        } catch (URISyntaxException e) {
            throw new ProtocolException(e);
        }


        int result = method.execute();

        // After any Set-Cookie, the context's cookies are replaced with the client's whole cookie
        // set, keyed by name. Cookies sharing a name collapse to the last one returned.
        if (method.getResponseHeader("Set-Cookie") != null) {
            Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>();
            for (RIDCCookie c : getHttpClient().getCookies()) {
                cookies.put(c.getName(), c);
            }
            getServiceRequest().getUserContext().setCookies(cookies);
        }

        return result;
    }

    /**
     * Add headers for request.
     * 
     * @param method
     *            the HTTP method to add the headers to.
     */
    protected void addRequestData(RIDCHttpMethod method) {
        DataBinder binder = getDataBinder();

        if (binder != null) {
            // Moves each IdcHeader:name local into a request header and strips the 10-character
            // prefix, so IdcHeader:X-Foo becomes header X-Foo. The entries are deleted from the
            // binder, so a later send on the same binder no longer carries them.
            Iterator<Map.Entry<String, String>> i = binder.getLocalData().entrySet()
                    .iterator();
            // iterate and process all the IdcHeader parameters, move them to the method headers.
            while (i.hasNext()) {
              Map.Entry<String, String> entry = i.next();
              String key = entry.getKey();
                if (!StringTools.isEmpty(key)) {
                    if (key.startsWith("IdcHeader:")) {
                      method.setRequestHeader(key.substring(10), entry.getValue());
                      i.remove();
                    }
                }
            }
        }

        RIDCHttpClientUtils.addRequestData(getUserContext(), getConnection().getHttpClient(),
            method, getRequestConfig(), true);
    }
}
