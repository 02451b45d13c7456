/*
 * Runs one request/response exchange over the connection held by the ServiceRequest. writeRequest
 * sends a key=value header block, then END_HEADERS, then the binder, as a plain HDA message or as
 * a multipart post when the binder has files. readResponse parses the server's header lines,
 * decides whether the body is an HDA binder or a raw stream, and wraps the body in a
 * length-limited stream inside a ServiceResponse. The request and response streams are buffered
 * once and cached in fields; a reconnect clears them. readHeaders sets the header map, content
 * length and header length that readResponse and readHdaStream use afterwards, so it runs first.
 */
package oracle.stellent.ridc.protocol.intradoc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.common.io.LengthLimitedInputStream;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.CaseInsensitiveKeyHashMap;
import oracle.stellent.ridc.common.util.HttpUtils;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.filter.IdcFilterManager;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataBinderImpl;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.stellent.ridc.model.serialize.HdaSerializerUtils;
import oracle.stellent.ridc.model.serialize.MultipartPostBinderSerializer;
import oracle.stellent.ridc.protocol.Connection;
import oracle.stellent.ridc.protocol.Protocol;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.ServiceResponse;

/**
 * Provides access to a serialized data stream.
 */
public abstract class HdaProtocol<TConnection extends Connection> implements Protocol
{
  private final ILog m_log = LogFactory.getLog(getClass());

  /**
   * Sent as the value of the HTTP_HOST header on every request.
   */
  public static final String HTTP_HOST = "CIS";
  public static final String CONTENT_LENGTH = "Content-Length";
  public static final String HTTP_HOST_HEADER = "HTTP_HOST";
  public static final String REMOTE_USER_HEADER = "REMOTE_USER";
  public static final String CONTENT_LENGTH_HEADER = "CONTENT_LENGTH";
  public static final String HEADER_ENCODING_HEADER = "HEADER_ENCODING";
  public static final String REQUEST_METHOD_HEADER = "REQUEST_METHOD";
  public static final String CONTENT_TYPE_HEADER = "CONTENT_TYPE";
  public static final String USER_AGENT_HEADER = "USER-AGENT";
  public static final String BEGIN_HDA = "<?hda";
  public static final String BEGIN_HDA_NO_HEADER = "@Prop";
  public static final String END_HDA = "@end";
  /**
   * Written after a multipart body, and its bytes are counted in that request's content length.
   */
  public static final String END_MESSAGE = "$$\r\n";
  /**
   * Ends the request header block in both request kinds.
   */
  public static final String END_HEADERS = "$$$$\n";
  public static final String END_HEADER_LINE = "\r\n";
  /**
   * The blank line that ends the server's response headers.
   */
  public static final String END_SERVER_HEADERS = "\r\n\r\n";
  public static final String HEADER_LINE = END_HEADER_LINE;
  /**
   * readHeaders adds this key for file downloads, and readResponse then treats the body as a
   * stream.
   */
  public static final String IDC_FILE = "idc-file";
  /**
   * With 2, writeRequest makes at most three attempts.
   */
  public static final int RETRY_COUNT = 2;

  /**
   * Header length plus content length, worked out in readHeaders; readHeaders returns false when
   * it is not positive.
   */
  private long m_totalLength;
  /**
   * Taken from the Content-Length header, or from the idc length read before a download's content.
   */
  private long m_contentLength;
  /**
   * Byte length of the response header block, including its terminator, used to skip past it after
   * the reset.
   */
  private int m_headerLength;
  /**
   * Charset used to decode response header lines; the body uses getEncoding instead.
   */
  private String m_headerCharset = "UTF-8";
  private Map<String, String> m_headers;
  /**
   * Created on first use and cleared after a reconnect so the next attempt wraps the new
   * connection streams.
   */
  private BufferedInputStream m_inputStream = null;
  private BufferedOutputStream m_outputStream = null;
  private IdcFilterManager m_filterManager = null;

  private final IdcClient m_client;
  private DataFactory m_dataFactory;
  private ServiceRequest<TConnection> m_serviceRequest;

  /**
   * Provides a protocol for serialized data streams. This is the low level version of the
   * protocol, providing a single request/response exchange.
   */
  public HdaProtocol(final IdcClient client, final DataFactory dataFactory, final ServiceRequest<TConnection> serviceRequest) {
    m_client = client;
    m_dataFactory = dataFactory;
    m_serviceRequest = serviceRequest;
  }

  public DataFactory getDataFactory() {
    return m_dataFactory;
  }

  public ServiceRequest<TConnection> getServiceRequest() {
    return m_serviceRequest;
  }

  public TConnection getConnection() {
   return getServiceRequest().getConnection();
  }

  public InputStream getResponseStream() throws IOException {
    // Wrapping only once matters because the mark and reset in readHeaders depend on the buffer of
    // this one stream.
    if (m_inputStream == null) {
      m_inputStream = new BufferedInputStream(getConnection().getInputStream());
    }
    return m_inputStream;
  }

  public OutputStream getRequestStream() throws IOException {
    if (m_outputStream == null) {
      m_outputStream = new BufferedOutputStream(getConnection().getOutputStream());
    }
    return m_outputStream;
  }

  public String getHeaderCharset() {
    return m_headerCharset;
  }

  public void setHeaderCharset(final String charSet) {
    m_headerCharset = charSet;
  }

  public String getEncoding() {
    // Character encoding of the body, taken from the user context; it encodes the request and
    // decodes the response.
    return getServiceRequest().getUserContext().getEncoding();
  }

  @Override
  public IdcClient getClient() {
    return this.m_client;
  }

  @Override
  public void setFilterManager(final IdcFilterManager filterManager) {
    m_filterManager = filterManager;
  }

  @Override
  public IdcFilterManager getFilterManager() {
    return m_filterManager;
  }

  /**
   * Writes the request data, according to the specifications in the {@link ServiceRequest} provided to this
   * protocol.
   */
  @Override
  public void writeRequest() throws ProtocolException {
    IOException finalException = null;
    ServiceRequest<TConnection> serviceRequest = getServiceRequest();
    // Headers are gathered once, before the loop, because getAdditionalHeaders removes the
    // IdcHeader: entries from the local data, and a second call would find none.
    Map<String,String> headers = getAdditionalHeaders(serviceRequest.getDataBinder());

    for (int retry = 0; retry <= RETRY_COUNT; retry++) {
      try {
        if (serviceRequest.getDataBinder().containsFiles()) {
          writeMultipartRequest(headers);
        } else {
          writeStandardRequest(headers);
        }

        return;
      } catch (IOException e) {
        finalException = e;
        // Only requests without files are retried, and an interrupt stops retrying. Example:
        // attempts 0 and 1 fail and trigger reconnects, then a failure at attempt 2 is logged and
        // thrown.
        if (retry < RETRY_COUNT && !serviceRequest.getDataBinder().containsFiles()
          && !Thread.currentThread().isInterrupted()) {
          m_log.log(RIDCMessages.protocol_bad_socket_attempting_retry(retry + 1), ILog.Level.WARN);
          if (getConnection() != null) {
            // The same connection object is closed and reconnected, and the cached streams are
            // dropped so they are wrapped again around the new streams.
            getConnection().close();
            // Reconnect directly rather than through a connection manager
            getConnection().connect();
            m_inputStream = null;
            m_outputStream = null;
          }
          continue;
        }

        // The last failure is recorded in the service log before it is wrapped.
        serviceRequest.getServiceLog().logExceptionResponse(finalException.getMessage());
        throw new ProtocolException(finalException);
      }

    }
  }

  /**
   * Reads the response data, according to the specifications in the {@link ServiceRequest} provided to this
   * protocol.
   */
  @Override
  public ServiceResponse readResponse() throws ProtocolException {
    InputStream inputStream = null;
    ServiceResponse response = null;

    try {
      // A false result only logs a warning; parsing goes on with whatever headers were collected.
      if (!readHeaders()) {
        m_log.log(RIDCMessages.protocol_no_headers_from_input(), ILog.Level.WARN);
      } else {
        if (m_log.isLogEnabled(ILog.Level.TRACE)) {
          logResponseHeaders(getHeaders());
        }
      }

      HdaSerializerUtils.FormatType responseType;
      // A download marked by readHeaders is always a stream; otherwise determineFormat inspects
      // the stream using the body encoding.
      if (getHeaders().containsKey(IDC_FILE)) {
        responseType = HdaSerializerUtils.FormatType.STREAM_TYPE;
      } else {
        responseType = HdaSerializerUtils.determineFormat(getResponseStream(), getEncoding());
      }

      // Copy the headers into a case-insensitive map
      CaseInsensitiveKeyHashMap<String> responseHeaders = new CaseInsensitiveKeyHashMap<String>();
      responseHeaders.putAll(getHeaders());

      // Both branches limit the body to the content length found in readHeaders; an HDA body with
      // no length goes through readHdaStream, which buffers it.
      switch (responseType) {
        case HDA_TYPE:
          inputStream = new LengthLimitedInputStream(readHdaStream(), m_contentLength);
          response = new ServiceResponse(getDataFactory(), getEncoding(), responseHeaders, inputStream,
            ServiceResponse.ResponseType.BINDER);
          break;
        case STREAM_TYPE:
          inputStream = new LengthLimitedInputStream(getResponseStream(), m_contentLength);
          response = new ServiceResponse(getDataFactory(), getEncoding(), responseHeaders, inputStream,
            ServiceResponse.ResponseType.STREAM);
          break;
        default:
          // Any other format reported by determineFormat ends the exchange with an error.
          throw new ProtocolException(RIDCMessages.protocol_unable_to_determine_response_type());
      }

      return response;
    } catch (IOException e) {
      throw new ProtocolException(e);
    }
  }

  protected void writeStandardRequest(Map<String,String> headers) throws IOException {
    ServiceRequest<TConnection> serviceRequest = getServiceRequest();
    DataBinder binder = serviceRequest.getDataBinder();

    // One null-handling strategy serves both the query string and the binder serializer.
    NullHandlingStrategy strategy = DataObjectEncodingUtils.getNullHandlingStrategyFromBinder(binder, true);
    HdaBinderSerializer serializer = new HdaBinderSerializer(getEncoding(), getDataFactory());

    StringBuffer s = new StringBuffer();
    // IsJava defaults to true. Then the prefix is fixed: for service GET_SEARCH_RESULTS and UTF-8
    // it is "NoHttpHeaders=0&IsJava=1&IdcService=GET_SEARCH_RESULTS\r\n<?hda
    // jcharset=UTF-8?>\r\n". Otherwise all local data is sent as a query string line.
    if (binder.getLocalData().getBoolean("IsJava", true)) {
      s.append("NoHttpHeaders=0&IsJava=1&IdcService=");
      s.append(serviceRequest.getService());
      s.append(END_HEADER_LINE);
      s.append(BEGIN_HDA).append(" jcharset=").append(getEncoding()).append("?>").append(END_HEADER_LINE);
    } else {
      s.append(HttpUtils.createQueryFromParameters(binder.getLocalData(), strategy));
      s.append(END_HEADER_LINE);
    }

    // ClientEncoding is added after the prefix or query is built, so it reaches the server only
    // through the serialized binder.
    if (StringTools.isEmpty(binder.getLocalData().get("ClientEncoding"))) {
      binder.getLocalData().put("ClientEncoding", getEncoding());
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    serializer.serializeBinder(bytes, binder, strategy);
    s.append(bytes.toString(getEncoding()));

    String message = s.toString();
    // The content length is the byte count of the encoded message, not its character count; "é"
    // counts as 2 bytes in UTF-8.
    byte[] arr = message.getBytes(getEncoding());
    String header = getHeaderString(false, arr.length, headers);
    logStandardRequest(header, message);

    // The order is header block, END_HEADERS, then body. The flush is needed because the stream is
    // buffered.
    getRequestStream().write(header.getBytes(getEncoding()));
    getRequestStream().write(END_HEADERS.getBytes(getEncoding()));
    getRequestStream().write(arr);
    getRequestStream().flush();
  }

  protected void writeMultipartRequest(Map<String,String> headers) throws IOException {
    DataBinder binder = getServiceRequest().getDataBinder();
    // These values are put in the binder before the serializer is prepared, so countBytes includes
    // them.
    binder.putLocal("NoHttpHeaders", "0");
    binder.putLocal("ClientEncoding", getEncoding());
    MultipartPostBinderSerializer serializer = new MultipartPostBinderSerializer(binder, getEncoding());
    serializer.prepareMultipartPost();
    // countBytes gives the length before anything is written, so the header can state it.
    // END_MESSAGE is added because it follows the body; in UTF-8 it adds 4 bytes.
    long binderLength = serializer.countBytes();
    int endMessageLength = END_MESSAGE.getBytes(getEncoding()).length;
    String header = getHeaderString(true, binderLength + endMessageLength, headers);

    logMultipartRequest(header, binder);
    getRequestStream().write(header.getBytes(getEncoding()));
    getRequestStream().write(END_HEADERS.getBytes(getEncoding()));
    serializer.writeBinder(getRequestStream());
    getRequestStream().write(END_MESSAGE.getBytes(getEncoding()));
    getRequestStream().flush();
  }

  protected Map<String,String> getAdditionalHeaders(DataBinder binder) {
    Map<String,String> headers = new HashMap<String,String>();
    DataObject localData = binder.getLocalData();

    Iterator<Map.Entry<String,String>> entries = localData.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry<String,String> entry = entries.next();
      String key = entry.getKey();
      // Strips the 10-character prefix. Example: the entry IdcHeader:REQUEST_METHOD=GET becomes
      // the header REQUEST_METHOD=GET, which getHeaderString then uses as the request method.
      if (!StringTools.isEmpty(key) && key.startsWith("IdcHeader:")) {
        String val = localData.get(key);
        headers.put(key.substring(10), val);
        // Sent as a header, so drop it from the local data
        entries.remove();
      }
    }

    return headers;
  }

  protected String getHeaderString(boolean isMulti, long contentLength, Map<String,String> additionalHeaders) {
    String remoteUser = getServiceRequest().getUserContext().getUser();
    String userAgent = getServiceRequest().getUserContext().getUserAgent();

    HashMap<String, String> headers  = new HashMap<String, String>();
    String requestMethod;
    // A REQUEST_METHOD passed in as an additional header overrides the POST default.
    if (additionalHeaders.containsKey(REQUEST_METHOD_HEADER)) {
      requestMethod = additionalHeaders.get(REQUEST_METHOD_HEADER);
    } else {
      requestMethod = "POST";
    }

    // The two branches differ only in content type: application/x-unknown for multipart and
    // text/html for standard requests. The user agent is sent only when it is non-empty.
    if (isMulti) {
      headers.put(REQUEST_METHOD_HEADER, requestMethod);
      headers.put(REMOTE_USER_HEADER, remoteUser);
      headers.put(CONTENT_LENGTH_HEADER, String.valueOf(contentLength));
      headers.put(HTTP_HOST_HEADER, HTTP_HOST);
      if (!StringTools.isEmpty(userAgent)) {
        headers.put(USER_AGENT_HEADER, userAgent);
      }
      headers.put(CONTENT_TYPE_HEADER, "application/x-unknown");
    } else {
      headers.put(REQUEST_METHOD_HEADER, requestMethod);
      headers.put(REMOTE_USER_HEADER, remoteUser);
      headers.put(CONTENT_TYPE_HEADER, "text/html");
      headers.put(CONTENT_LENGTH_HEADER, String.valueOf(contentLength));
      headers.put(HTTP_HOST_HEADER, HTTP_HOST);
      if (!StringTools.isEmpty(userAgent)) {
        headers.put(USER_AGENT_HEADER, userAgent);
      }
    }

    headers.put(HEADER_ENCODING_HEADER, getEncoding());
    // Added last, so any additional header overrides a default of the same name, including
    // HEADER_ENCODING.
    headers.putAll(additionalHeaders);

    return getHeadersAsString(headers);
  }

  /**
   * Writes one key=value line per entry, ending each with \n, and skips null values such as a null
   * remote user. Order follows HashMap iteration, so it is unspecified.
   */
  protected String getHeadersAsString(final Map<String, String> headers) {
    StringBuffer s = new StringBuffer();
    Iterator<String> keys = headers.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      String val = headers.get(key);
      if (val == null)
        continue;

      s.append(key).append("=").append(val).append("\n");
    }

    return s.toString();
  }

  protected boolean readHeaders() throws IOException {
    // Read the first line of the response. This should be the HTTP 1.1
    // line and header, followed by additional headers, so stop reading when
    // the character sequence "\r\n\r\n" is found.
    getResponseStream().mark(2048);
    StringBuffer l = new StringBuffer();
    List<String> allHeaders = new ArrayList<String>();
    m_headerLength = 0;
    boolean first = true;

    do {
      String line = StreamUtil.readLine(getResponseStream(), getHeaderCharset());
      // An empty or missing line ends the loop; it also ends once the accumulated text contains
      // END_SERVER_HEADERS.
      if (line == null || line.trim().length() < 1) {
        // Keep the incomplete line so the headers read so far can still be processed
        l.append(line);
        break;
      }

      allHeaders.add(line);
      m_headerLength += line.getBytes(getHeaderCharset()).length;
      // If the first line has no colon and no "HTTP", the response is taken to have no header
      // block: the stream goes back to the mark so the body can be read from its start. Such lines
      // later on are kept, with a warning.
      if (line.indexOf(":") == -1 && line.indexOf("HTTP") == -1 && line.trim().length() >= 1) {
        if (first) {
          m_log.log(RIDCMessages.protocol_non_standard_line_in_header_skipping(line), ILog.Level.WARN);
          getResponseStream().reset();
          return false;
        } else {
          m_log.log(RIDCMessages.protocol_non_standard_line_in_header(line), ILog.Level.WARN);
          l.append(line);
        }
      } else {
        l.append(line);

        if (first) {
          first = false;
        }
      }
    } while (l.toString().indexOf(END_SERVER_HEADERS) == -1);

    int pos = l.toString().indexOf(END_SERVER_HEADERS);
    // Requires the terminator after at least one character; a terminator at position 0 or none at
    // all counts as no header end.
    if (pos > 0) {
      l.setLength(pos);
    } else {
      m_log.log(RIDCMessages.protocol_unable_to_find_end_header_mark(l.toString()), ILog.Level.WARN);
      getResponseStream().reset();
      return false;
    }

    // Parse each header to be added to the message headers.
    for (String line : allHeaders) {
      int ipos = line.indexOf(':');

      // Example: "Content-Length: 1234" gives the name "Content-Length" and the trimmed value
      // "1234".
      if (ipos >= 0) {
        String headerName = line.substring(0, ipos);
        String headerValue = line.substring(ipos + 1).trim();
        getHeaders().put(headerName, headerValue);
        if (m_log.isLogEnabled(ILog.Level.TRACE)) {
          m_log.log(RIDCMessages.protocol_adding_message_header(headerName, headerValue), ILog.Level.TRACE);
        }

        // The match ignores case, but the map keeps the header's own spelling, which matters for
        // the exact-case lookups further down.
        if (headerName.equalsIgnoreCase(CONTENT_LENGTH)) {
          try {
            m_contentLength = Long.parseLong(headerValue);
          } catch (ArrayIndexOutOfBoundsException exception) {
            m_log.log(RIDCMessages.protocol_unable_to_parse_content_length(exception.getMessage()), ILog.Level.WARN);
            getResponseStream().reset();
            return false;
          } catch (NumberFormatException exception) {
            m_log.log(RIDCMessages.protocol_unable_to_parse_content_length(exception.getMessage()), ILog.Level.WARN);
            getResponseStream().reset();
            return false;
          }
        }
      } else {
        // Could still be useful header information, if not formatted
        // well.
        getHeaders().put("", line);
      }
    }

    // Now that the header block is known, compute its length and the total length.
    if (pos != -1) {
      // Example: 100 bytes of header text plus the 4-byte terminator gives 104, and a content
      // length of 500 gives a total of 604.
      m_headerLength = l.toString().getBytes(getHeaderCharset()).length
          + END_SERVER_HEADERS.getBytes(getHeaderCharset()).length;
      m_totalLength = m_headerLength + m_contentLength;
    }

    if (m_totalLength <= 0) {
      return false;
    }

    // Reset to the marked point and skip past the headers, so the
    // response data can be read next.
    try {
      // Going back to the mark and skipping the header length leaves the stream at the first body
      // byte.
      getResponseStream().reset();
      getResponseStream().skip(m_headerLength);
    } catch (IOException e) {
      m_log.log(RIDCMessages.protocol_unable_to_reset_stream(e.getMessage()), ILog.Level.WARN);
      return false;
    }

    // A Content-Disposition header means a file download; the idc content
    // length sits in front of the content, so read it and use it as the
    // content length.
    if (m_headers != null && m_headers.containsKey("Content-Disposition")) {
      long idcLength = HdaSerializerUtils.readIdcContentLength(getResponseStream());
      // The length is replaced only when readIdcContentLength returns something other than -1 and
      // the response used the exact key Content-Length. The added IDC_FILE entry makes
      // readResponse treat the body as a stream.
      if(idcLength != -1L && m_headers.containsKey(CONTENT_LENGTH)) {
        m_headers.put(CONTENT_LENGTH, String.valueOf(idcLength));
        m_headers.put(IDC_FILE, String.valueOf(idcLength));
        m_contentLength = idcLength;
      }
    }

    return true;
  }

  protected java.io.InputStream readHdaStream() throws IOException {
    InputStream inputStream = null;

    // A positive length means the live stream is returned and readResponse limits it.
    if (m_contentLength > 0) {
      inputStream = getResponseStream();
    } else {
      m_log.log(RIDCMessages.protocol_no_content_length_detected(), ILog.Level.WARN);
      StringBuffer outputBuffer = new StringBuffer();
      byte[] buf = new byte[1];
      int count = 0;

      // Without a content length, read the stream until the "@end" marker.
      try {
        // Reads one byte at a time and decodes each as ISO-8859-1, so every byte becomes one
        // character and re-encodes to the same byte below. Reading stops at end of stream or once
        // "@end" appears, and an IOException is logged while the data read so far is still
        // returned.
        do {
          count = getResponseStream().read(buf);
          if (count < 0) {
            break;
          }
          String s = new String(buf, 0, count, "ISO-8859-1");
          outputBuffer.append(s);
        } while (outputBuffer.indexOf(END_HDA) == -1);
      } catch (IOException e) {
        m_log.log(RIDCMessages.protocol_no_content_length_error(e.getMessage()), e, ILog.Level.ERROR);
      }

      inputStream = new ByteArrayInputStream(outputBuffer.toString().getBytes("ISO-8859-1"));
    }
    return inputStream;
  }

  protected Map<String, String> getHeaders() {
    // Created on first use; readHeaders fills it and readResponse copies it.
    if (m_headers == null) {
      m_headers = new HashMap<String, String>();
    }
    return m_headers;
  }

  private void logStandardRequest(String headerString, String body) {
    if (m_log.isLogEnabled(ILog.Level.TRACE)) {
      // The header lines are indented by two spaces and followed by END_HEADERS and the body, only
      // at trace level.
      m_log.log(String.format("[->]%s [STANDARD REQUEST]\n  %s%s%s", getServiceRequest().getServiceLog().getLogId(),
        headerString.replace("\n", "\n  "), END_HEADERS, body), ILog.Level.TRACE);
    }
  }

  private void logMultipartRequest(String headerString, DataBinder binder) {
    if (m_log.isLogEnabled(ILog.Level.TRACE)) {
      // Lists each attached file as its binder key and file name; the file contents are not
      // logged.
      Map<String, TransferFile> tfMap = ((DataBinderImpl) binder).getFiles();
      String tfString = "";
      if (tfMap != null) {
        Iterator<Map.Entry<String, TransferFile>> iterator = tfMap.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, TransferFile> currentEntry = iterator.next();
          tfString += String.format("{%s: %s}\n", currentEntry.getKey(), currentEntry.getValue().getFileName());
        }
      }

      m_log.log(String.format("[->]%s [MULTIPART REQUEST]\n  %s%s  %s  %s", getServiceRequest().getServiceLog()
          .getLogId(), headerString.replace("\n", "\n  "), HdaProtocol.END_HEADERS, tfString, HdaProtocol.END_MESSAGE), ILog.Level.TRACE);
    }
  }

  private void logResponseHeaders(Map<String, String> headerMap) {
    String headerString = "";
    Iterator<Map.Entry<String, String>> headers = headerMap.entrySet().iterator();
    while (headers.hasNext()) {
      Map.Entry<String, String> currentEntry = headers.next();
      String key = currentEntry.getKey();
      // Entries with a null or blank key, such as the non-standard lines stored under "", are left
      // out.
      if (key != null && key.trim().length() > 0) {
        headerString += String.format("  %s: %s\n", key, currentEntry.getValue());
      }
    }

    if (m_log.isLogEnabled(ILog.Level.TRACE)) {
      m_log.log(String.format("[<-]%s [RESPONSE HEADERS]\n%s", getServiceRequest().getServiceLog().getLogId(), headerString), ILog.Level.TRACE);
    }
  }
}
