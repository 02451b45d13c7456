/*
 * Streams files and thumbnails from the content server to the HTTP client. service sends GET and
 * HEAD to doGetOrHead and OPTIONS to doOptions, and turns every other verb into a forbidden error.
 * doGetOrHead checks the path and query parameters, builds a request binder, and borrows a session
 * for the chosen connection from a per-thread ThreadRidcSessionManager. It sends the binder
 * through getResponseStream and copies the headers and body into the servlet response. Every
 * failure becomes an HttpServiceException that handleException turns into an HTTP error status,
 * and service's finally block calls cleanup to release the thread's sessions after each request.
 */
package oracle.wcc.ridc.adfca.http.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.logging.ADFLogger;
import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.wcc.ridc.adfca.RidcConfiguration;
import oracle.wcc.ridc.adfca.framework.RidcConnectionUtils;
import oracle.wcc.ridc.adfca.http.RidcProxyService;
import oracle.wcc.ridc.adfca.http.internal.exception.BadRequestException;
import oracle.wcc.ridc.adfca.http.internal.exception.HttpServiceException;
import oracle.wcc.ridc.adfca.http.internal.exception.HttpServiceExceptionFactory;
import oracle.wcc.ridc.adfca.http.internal.exception.InternalServerErrorException;
import oracle.wcc.ridc.adfca.http.internal.exception.NotFoundException;
import oracle.wcc.ridc.adfca.resource.RidcMsgBundle;
import oracle.wcc.ridc.adfca.session.RidcSession;

/**
 * Handles requests from the proxy servlet and takes appropriate action using
 * a RIDC session.
 */
public class RidcProxyServiceImpl
  implements RidcProxyService
{
  /**
   * Source-class name passed to every entering, exiting and logp call and to each exception
   * factory call, so log records and errors name this class.
   */
  private static final String CLASS = RidcProxyServiceImpl.class.getName();
  /**
   * Size of the copy buffer used when streaming a body, 8192 bytes per read.
   */
  private static final int DEFAULT_BUFFER_SIZE = 8192;
  /**
   * Binder key used only inside this class to hand the connection name to getResponseStream for
   * logging; it is removed from the binder before the request is sent.
   */
  private static final String RIDC_BINDER_LOCALDATA_CONNECTION_NAME_KEY = "#RidcConnection";
  private static final String RESOURCE_BUNDLE_NAME = RidcMsgBundle.class.getName();
  /**
   * Logger created with the message bundle's class name, so message keys such as
   * "SERVICE_EXCEPTION" and "HTTPSTATUS_BAD_REQUEST" are passed as keys rather than text.
   */
  private static final ADFLogger LOGGER = ADFLogger.createADFLogger(RidcProxyServiceImpl.class, RESOURCE_BUNDLE_NAME);

  /**
   * Matches one or more slashes, so "//generic" splits the same way as "/generic".
   */
  private static final Pattern PATH_SPLITTER = Pattern.compile("/+");
  /**
   * Verbs advertised in the Allow header; they are the same three verbs that service dispatches.
   */
  private static final List<String> CONTENT_METHODS = Arrays.asList("GET", "HEAD", "OPTIONS");
 
  private final HttpServlet m_Servlet;
  private final HttpServiceExceptionFactory m_ExceptionFactory;
  /**
   * Each thread lazily gets its own manager through initialValue, so concurrent requests never
   * share session maps.
   */
  private final ThreadLocal<ThreadRidcSessionManager> m_threadSessionManager;

  /**
   * Keeps the servlet and builds the shared exception factory around this class's logger and the
   * per-thread session manager holder.
   */
  public RidcProxyServiceImpl(HttpServlet servlet)
  {
    m_Servlet = servlet;
    m_ExceptionFactory = new HttpServiceExceptionFactory(LOGGER);
    m_threadSessionManager = new ThreadLocal<ThreadRidcSessionManager>()
    {
      @Override
      protected ThreadRidcSessionManager initialValue()
      {
        return new ThreadRidcSessionManager();
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // we would address all possible exceptions by returning a specific HTTP status to the client. We're not
    // blowing a hole in the application server
    try
    {
      LOGGER.entering(CLASS, "service(HttpServletRequest request, HttpServletResponse response)");
      // logRequest returns at once unless FINE logging is enabled, so the dump costs nothing in
      // normal operation.
      logRequest( request );

      String method = request.getMethod();
      try
      {
        // Routine to handle requests based on HTTP verb
        if ("GET".equals(method) || "HEAD".equals(method))
        {
          doGetOrHead(request, response);
        }
        else if ("OPTIONS".equals(method))
        {
          doOptions(request, response);
        }
        else
        {
          // sorry, we don't implement anything else
          throw getExceptionFactory().createForbidden(CLASS,
                  "service(HttpServletRequest request, HttpServletResponse response)",
                  "HTTPSTATUS_FORBIDDEN", method, null);
        }
      }
      // we do not want to blow a whole in the application server so handle
      // and report the exception.
      catch (HttpServiceException exception)
      {
        handleException( exception, response );
      }
      // trap every other possible exception here
      catch (Throwable throwable)
      {
        handleException( getExceptionFactory().createInternalServerError(CLASS,
          "service(HttpServletRequest request, HttpServletResponse response)", throwable), response );
      }

      // Skipped if handleException itself throws, but cleanup in the finally block still runs.
      LOGGER.exiting(CLASS, "service(HttpServletRequest request, HttpServletResponse response)");
    }
    finally
    {
      // Runs on every exit path, so sessions borrowed during this request are returned even after
      // an error.
      cleanup();
    }
  }

  /**
   * The path must be one segment, "thumbnail" or "generic". A thumbnail needs dID; a generic file
   * needs dID or dDocName. The method fills a binder, obtains the stream and copies it. For HEAD
   * it sends the headers only.
   */
  void doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    throws BadRequestException, NotFoundException, InternalServerErrorException, IOException
  {
    boolean isHead = false;
    if ("HEAD".equals(httpRequest.getMethod()))
    {
      isHead = true;
    }

    String pathInfo = httpRequest.getPathInfo();
    String splitPath[] = splitPath(pathInfo);
    // Examples: "/generic" and "/generic/" give ["generic"]; null or "/" gives null; "/generic/x"
    // gives two segments. All but the first lead to a bad request.
    if (splitPath == null || splitPath.length != 1)
    {
      throw getExceptionFactory().createBadRequest(CLASS,
              "doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse)", "HTTPSTATUS_BAD_REQUEST");
    }

    String resourceTypeString = splitPath[0];
    boolean isThumbnailRequest = "thumbnail".equals(resourceTypeString);
    boolean isGenericRequest = "generic".equals(resourceTypeString);
    String IdcService = null;
    String dID = null;
    String docName = null;
    String rendition = null;
    boolean isAttachment = false;
    String noSaveAs = null;
    if (isThumbnailRequest)
    {
      IdcService = "GET_THUMBNAIL";
      dID = RidcConnectionUtils.normalizeEmptyStringToNull(httpRequest.getParameter("dID"));
      if (dID == null)
      {
        throw getExceptionFactory().createBadRequest(CLASS,
                "doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse)",
                "HTTPSTATUS_BAD_REQUEST");
      }
    }
    else if (isGenericRequest)
    {
      // When both dID and dDocName are given, dID wins later when the binder is filled.
      IdcService = "GET_FILE";
      dID = RidcConnectionUtils.normalizeEmptyStringToNull(httpRequest.getParameter("dID"));
      docName = RidcConnectionUtils.normalizeEmptyStringToNull(httpRequest.getParameter("dDocName"));
      if (dID == null && docName == null)
      {
        throw getExceptionFactory().createBadRequest(CLASS,
                "doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse)",
                "HTTPSTATUS_BAD_REQUEST");
      }
      // An attachment requires an explicit rendition
      rendition = RidcConnectionUtils.normalizeEmptyStringToNull(httpRequest.getParameter("Rendition"));
      // Only the exact value "1" asks for an attachment; "true" or "yes" does not.
      isAttachment = "1".equals(httpRequest.getParameter("IsAttachment"));
      // Computed before rendition gets its default, so a missing rendition gives "0". Example:
      // Rendition=Web without IsAttachment gives "1"; Rendition=web&IsAttachment=1 gives "0".
      noSaveAs = (!isAttachment && "web".equalsIgnoreCase(rendition)) ? "1" : "0";

      if (rendition == null)
      {
        // An attachment must name its rendition; without one the request is rejected. An inline
        // request falls back to "primary".
        if (isAttachment)
        {
          throw getExceptionFactory().createBadRequest(CLASS,
                  "doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse)",
                  "HTTPSTATUS_BAD_REQUEST");
        }
        rendition = "primary";
      }
    }
    else
    {
      throw getExceptionFactory().createBadRequest(CLASS,
              "doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse)", "HTTPSTATUS_BAD_REQUEST");
    }

    String userAgent = httpRequest.getHeader("User-Agent");
    // The optional conn parameter picks the connection; a missing or empty value uses the
    // configured primary connection.
    String connectionName = RidcConnectionUtils.normalizeEmptyStringToNull(httpRequest.getParameter("conn"));
    if (connectionName == null)
    {
      connectionName = RidcConfiguration.getInstance().getPrimaryConnectionName();
    }

    InputStream responseInputStream = null;
    ResponseStream responseStream = null;
    ServletOutputStream outStream = null;
    // Throws NotFound when the connection name is unknown and an internal server error for other
    // lookup failures, before any response header is set.
    RidcSession session = getSession(connectionName);
    final IdcClient idcClient = session.getIdcClient();
    final IdcContext idcContext = session.getIdcContext();
    final DataBinder requestBinder = idcClient.createBinder();
    requestBinder.putLocal("IdcService", IdcService);
    // Make sure to set the Allow Interrupt Flag for Content servlet request
    requestBinder.putLocal("allowInterrupt", "1");
    // Thumbnails are marked privately cacheable with the value "3600"; file downloads are marked
    // noCache.
    requestBinder.putLocal("ForceCacheHeaders", "1");

    if (isThumbnailRequest)
    {
      requestBinder.putLocal("privateCache", "3600");
    }
    else
    {
      requestBinder.putLocal("noCache", "1");
      if (rendition != null)
      {
        requestBinder.putLocal("Rendition", rendition);
      }
      if (isAttachment)
      {
        requestBinder.putLocal("IsAttachment", "1");
      }
      if ("1".equals(noSaveAs))
      {
        requestBinder.putLocal("noSaveAs", "1");
      }
    }

    // Selection by dID names one exact revision. Selection by dDocName also asks for the latest
    // released revision.
    if (dID != null)
    {
      requestBinder.putLocal("dID", dID);
    }
    else
    {
      requestBinder.putLocal("dDocName", docName);
      // For dDocName based revisions, query Latest Released Revision
      requestBinder.putLocal("RevisionSelectionMethod", "LatestReleased");
    }

    if (userAgent != null)
    {
      // The browser's User-Agent is forwarded so the server sees the original client.
      requestBinder.putLocal("User-Agent", userAgent);
    }
    // Stored last so it rides along to getResponseStream, which strips it before sending.
    requestBinder.putLocal(RIDC_BINDER_LOCALDATA_CONNECTION_NAME_KEY, connectionName);

    // Retrieve response stream.
    // The response stream must be closed in the finally block
    try
    {
      // Returns a stream wrapper or throws NotFound; the caller owns the wrapper and must close
      // it.
      responseStream = getResponseStream(idcClient, idcContext, requestBinder);
      if (responseStream != null)
      {
        responseInputStream = responseStream.getInputStream();

        String contentType = responseStream.getHeader("Content-Type");
        // Falls back to the lowercase "Content-type" spelling when the first lookup returns null.
        if (contentType == null)
        {
          contentType = responseStream.getHeader("Content-type");
        }
        String contentLength = responseStream.getHeader("Content-Length");
        String cacheControl = responseStream.getHeader("Cache-Control");
        String contentDisposition = responseStream.getHeader("Content-Disposition");

        httpResponse.setContentType(contentType);
        // Content-Length is copied as the server's string, and is null if the server sent none.
        httpResponse.setHeader("Content-Length", contentLength);

        if (cacheControl != null)
        {
          httpResponse.setHeader("Cache-Control", cacheControl);
        }
        if (contentDisposition != null)
        {
          httpResponse.setHeader("Content-Disposition", contentDisposition);
        }
        httpResponse.setStatus(HttpServletResponse.SC_OK);

        // Stream data to the response unless this is a HEAD request.
        outStream = httpResponse.getOutputStream();
        if (!isHead)
        {
          byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
          int bytesRead = 0;
          // read returns -1 at end of stream; a read of 0 bytes just loops again.
          while ((bytesRead = responseInputStream.read(buffer)) >= 0)
            outStream.write(buffer, 0, bytesRead);
        }
      }
    }
    finally
    {
      // Closing the wrapper releases the underlying service response even when copying fails
      // partway.
      if (responseStream != null)
      {
        // This closes service response
        responseStream.close();
      }
      if (outStream != null)
        outStream.flush();
    }
  }

  /**
   * Sends the binder and sorts the reply by type. A STREAM reply is wrapped and returned. A BINDER
   * reply means data came back instead of a file, so it is logged at FINE and reported as not
   * found, even when StatusCode is 0. Any other type throws IllegalStateException, which service
   * reports as 500. A client exception also becomes not found.
   */
  private ResponseStream getResponseStream(final IdcClient idcClient, final IdcContext idcContext,
    final DataBinder requestBinder)
    throws NotFoundException
  {
    // Removing the marker before sendRequest keeps it out of the data sent to the server.
    final String connectionNameForLogging = requestBinder.getLocalData().remove(RIDC_BINDER_LOCALDATA_CONNECTION_NAME_KEY);
    try
    {
      ServiceResponse response = idcClient.sendRequest(idcContext, requestBinder);
      if (response.getResponseType() == ServiceResponse.ResponseType.STREAM)
      {
        return new ResponseStream(response);
      }
      else if (response.getResponseType() == ServiceResponse.ResponseType.BINDER)
      {
        DataBinder responseBinder = response.getResponseAsBinder(false);
        String statusCodeStr = responseBinder.getLocalData().get("StatusCode");
        // A missing StatusCode counts as 0; a non-numeric value throws NumberFormatException,
        // which service turns into an internal server error.
        int statusCode = statusCodeStr == null ? 0 : Integer.valueOf(statusCodeStr);
        if (statusCode != 0)
        {
          responseBinder.getLocal("StatusMessageKey");
        }
        if (LOGGER.isFine())
        {
          String IdcService = requestBinder.getLocal("IdcService");
          String statusMessage = responseBinder.getLocal("StatusMessage");
          String user = responseBinder.getLocal("dUser");
          LOGGER.fine(CLASS,
            "getResponseStream(IdcClient idcClient, IdcContext idcContext, DataBinder requestBinder)",
            "SERVICE_EXCEPTION", new Object[]{connectionNameForLogging, IdcService, statusCode, statusMessage, user, "Download"});
        }
        throw getExceptionFactory()
          .createNotFound(CLASS,
            "getResponseStream(IdcClient idcClient, IdcContext idcContext, DataBinder requestBinder)",
            "HTTPSTATUS_NOTFOUND", null, null);
      }
      throw new IllegalStateException("Unexpected RIDC response type: " + response.getResponseType());
    }
    catch (IdcClientException idcce)
    {
      throw getExceptionFactory().createNotFound(CLASS,
              "getResponseStream(IdcClient idcClient, IdcContext idcContext, DataBinder requestBinder)",
              "HTTPSTATUS_NOTFOUND", null, idcce);
    }
  }

  /**
   * Maps lookup failures to HTTP errors: an unknown JNDI name gives 404, and other naming or
   * client errors give 500. The NameNotFoundException catch must stay before NamingException, its
   * superclass, or it would not compile.
   */
  private RidcSession getSession(final String connectionName) throws NotFoundException, InternalServerErrorException
  {
    try
    {
      return getThreadRidcSessionManager().getSession(connectionName);
    }
    catch (NameNotFoundException nnfe)
    {
      throw getExceptionFactory().createNotFound(CLASS,
              "getSession(String connectionName)",
              "HTTPSTATUS_NOTFOUND", null, nnfe);
    }
    catch (NamingException ne)
    {
      throw getExceptionFactory().createInternalServerError(CLASS, "getSession(String connectionName)", ne);
    }
    catch (IdcClientException ice)
    {
      throw getExceptionFactory().createInternalServerError(CLASS, "getSession(String connectionName)", ice);
    }
  }

  /**
   * Answers an OPTIONS request with the supported methods and an empty body.
   *
   * @param request the OPTIONS request
   * @param response the response receiving the headers
   */
  void doOptions(final HttpServletRequest request, final HttpServletResponse response)
  {
    LOGGER.entering(CLASS, "doOptions(HttpServletRequest request, HttpServletResponse response)");

    addStandardResponseHeaders(response);
    // A zero length marks the empty body; only the headers carry the answer.
    response.setContentLength(0);

    LOGGER.exiting(CLASS, "doOptions(HttpServletRequest request, HttpServletResponse response)");
  }// doOptions

  ThreadRidcSessionManager getThreadRidcSessionManager()
  {
    // Creates a fresh manager through initialValue when the thread has none, including right after
    // cleanup removed it.
    return m_threadSessionManager.get();
  }

  /**
   * Releases every session this thread borrowed, then removes the thread-local so a pooled thread
   * starts its next request with empty maps.
   */
  public void cleanup()
  {
    getThreadRidcSessionManager().cleanup();
    m_threadSessionManager.remove();
  }

  /**
   * Adds "Accept-Ranges: none" and an Allow header built from CONTENT_METHODS.
   */
  private void addStandardResponseHeaders(final HttpServletResponse response)
  {
    // We don't support byte ranges
    response.addHeader("Accept-Ranges", "none");

    StringBuffer options = new StringBuffer();
    // Mark that it's first so it can skip the comma
    boolean first = true;
    // For the three verbs the loop yields "GET, HEAD, OPTIONS": a comma goes before every entry
    // except the first.
    for (String method : CONTENT_METHODS)
    {
      if (!first)
      {
        options.append(", ");
      }
      options.append(method);
      first = false;
    }
    response.addHeader("Allow", options.toString());
  }

  /**
   * Builds one multi-line FINE message with the request line, every value of every header, and
   * every parameter value.
   */
  private void logRequest(final HttpServletRequest request)
  {
    if (!LOGGER.isLoggable(Level.FINE))
    {
      return;
    }
    StringBuilder msg = new StringBuilder();
    Formatter fmt = new Formatter(msg);
    // A null query string is printed as "null" by the %s conversion.
    fmt.format("Handling request:%n%s %s %s %s%n", request.getMethod(), request.getRequestURI(),
      request.getProtocol(), request.getQueryString());

    Enumeration<?> headerNames = request.getHeaderNames();
    // Null enumerations are tolerated, since a container may refuse access to header names.
    while (headerNames != null && headerNames.hasMoreElements())
    {
      String headerName = (String)headerNames.nextElement();
      Enumeration<?> headers = request.getHeaders(headerName);
      while (headers != null && headers.hasMoreElements())
      {
        fmt.format("header: %s=%s%n", headerName, headers.nextElement());
      }
    }

    Enumeration<?> parameterNames = request.getParameterNames();
    while (parameterNames != null && parameterNames.hasMoreElements())
    {
      String parameterName = (String)parameterNames.nextElement();
      String[] parameterValues = request.getParameterValues(parameterName);
      for ( String value : parameterValues )
      {
        fmt.format("parameter: %s=%s%n", parameterName, value );
      }
    }

    LOGGER.logp(Level.FINE, CLASS, "logRequest(HttpServletRequest request)", msg.toString());
  }

  /**
   * Handle all exceptions by reporting an HTTP error back to the client.
   * @param exception the exception that has been thrown somewhere within this service.
   */
  void handleException( final HttpServiceException exception, final HttpServletResponse response)
    throws IOException
  {
    LOGGER.logp(Level.FINE, CLASS,
      "handleException(HttpServiceException exception, HttpServletResponse response)",
      "Handling exception: " + exception.getMessage());

    if(!response.isCommitted())
    {
      try
      {
        response.reset();
        response.sendError(exception.getHttpStatus().getCode());
      }
      // the response may have been committed in the meantime;
      // that is safe to ignore
      catch(IllegalStateException isExc)
      {
        LOGGER.logp(Level.FINE, CLASS,
          "handleException(HttpServiceException exception, HttpServletResponse response)",
          "Ignoring IllegalStateException: " + isExc.getMessage());
      }
    }
  }// handleException

  HttpServiceExceptionFactory getExceptionFactory()
  {
    return m_ExceptionFactory;
  }

  /**
   * Split the path up into constituent parts, for instance /foo/bar/baz turns into
   * "foo","bar","baz"
   *
   * @param pathInfo the request path info
   * @return the path segments, or null if there are none
   */
  private String[] splitPath(final String pathInfo)
  {
    String[] result = null;
    if (pathInfo != null)
    {
      String[] split = PATH_SPLITTER.split(pathInfo);
      // skip split[0], it's the empty string
      int length = split.length - 1;
      if (length > 0)
      {
        result = new String[length];
        System.arraycopy(split, 1, result, 0, length);
      }
    }
    return result;
  }

  /**
   * Adapter around the {@link ServiceResponse} object.
   */
  public static final class ResponseStream
  {
    public static final String CACHE_CONTROL_HEADER_NAME = "Cache-Control";
    public static final String CONTENT_DISPOSITION_HEADER_NAME = "Content-Disposition";
    public static final String CONTENT_LENGTH_HEADER_NAME = "Content-Length";
    public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    public static final String FALLBACK_CONTENT_TYPE_HEADER_NAME = "Content-type";

    private final ServiceResponse m_ServiceResponse;

    /**
     * Private, so instances are only created by getResponseStream from a STREAM response.
     */
    private ResponseStream(final ServiceResponse serviceResponse)
    {
      m_ServiceResponse = serviceResponse;
    }

    public Collection<String> getHeaderNames()
    {
      return m_ServiceResponse.getHeaderNames();
    }

    public String getHeader(final String name)
    {
      return m_ServiceResponse.getHeader(name);
    }

    public InputStream getInputStream()
    {
      return m_ServiceResponse.getResponseStream();
    }

    /**
     * Releases the wrapped ServiceResponse; doGetOrHead calls this in its finally block after
     * copying.
     */
    public void close()
    {
      m_ServiceResponse.close();
    }
  }
}
