/*
 * Wraps a server reply as a stream with optional headers and turns it into a binder or a string on
 * demand, caching whichever is produced. getResponseAsBinder parses the cached string if there is
 * one, otherwise the stream, logs the binder and turns a non-zero StatusCode into a
 * ServiceException. setResponseStream swaps in a new stream and drops both caches. close closes
 * the stream and marks the connection released.
 */
package oracle.stellent.ridc.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.io.CloseNotifyInputStream;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;

public class ServiceResponse
{
    private ServiceLog m_serviceLog;
    private DataFactory m_dataFactory;
    private String m_encoding;
    /**
     * Cached results: once m_binder or m_responseString is set, later calls reuse it instead of
     * reading the stream, which has by then been consumed.
     */
    private DataBinder m_binder = null;
    private Map<String, String> m_headers;
    private InputStream m_inputStream;
    private String m_responseString = null;
    private ResponseType m_responseType;
    private boolean m_connectionReleased = false;
    
    public enum ResponseType
    {
        STREAM, BINDER
    }

    public ServiceResponse(DataFactory dataFactory, String encoding, Map<String, String> headers,
        InputStream inputStream, ResponseType responseType)
    {
        m_dataFactory = dataFactory;
        m_encoding = encoding;
        m_headers = headers;
        m_inputStream = inputStream;
        m_responseType = responseType;
    }

    public void setServiceLog(ServiceLog serviceLog)
    {
        m_serviceLog = serviceLog;
    }

    /**
     * Unwraps an earlier CloseNotifyInputStream before wrapping again, so a second call replaces
     * the close method instead of stacking another wrapper; null leaves the bare stream.
     */
    public void setCloseMethod(CloseNotifyInputStream.CloseMethod closeMethod)
    {
        InputStream stream = m_inputStream;
        if (stream instanceof CloseNotifyInputStream)
        {
            m_inputStream = ((CloseNotifyInputStream)stream).getWrappedStream();
        }

        if (closeMethod != null)
            m_inputStream = new CloseNotifyInputStream(m_inputStream, closeMethod);
    }
    
    public boolean isReleased()
    {
        return m_connectionReleased;
    }

    public String getHeader(String header)
    {
        return (m_headers != null) ? m_headers.get(header) : null;
    }

    public Collection<String> getHeaderNames()
    {
        // Unlike getHeader there is no null check, so with null headers this throws
        // NullPointerException.
        return m_headers.keySet();
    }

    public DataBinder getResponseAsBinder() throws IdcClientException
    {
        return getResponseAsBinder(true);
    }

    public DataBinder getResponseAsBinder(boolean checkStatus) throws IdcClientException
    {
        if (m_binder == null)
        {
            try
            {
                HdaBinderSerializer serializer = new HdaBinderSerializer(m_encoding, m_dataFactory);
                if (m_responseString != null)
                    m_binder = serializer.parseBinder(new StringReader(m_responseString));
                else
                    m_binder = serializer.parseBinder(getResponseStream());
                
                if (m_serviceLog != null)
                {
                    m_serviceLog.logResponseBinder(m_binder);
                }

                // A missing StatusCode counts as success: for example 0 or absent returns the
                // binder, while -1 throws. With checkStatus false, error replies are returned too.
                // m_binder is already set before this check, so a later call returns the cached
                // binder without checking again.
                if (checkStatus && m_binder.getLocal("StatusCode") != null
                    && m_binder.getLocalData().getInteger("StatusCode") != 0)
                {
                    // A binder parsed straight from the stream has no text to hand over, so it is
                    // serialized back to a string for ServiceException to reparse.
                    if (m_responseString == null)
                    {
                        StringWriter writer = new StringWriter();
                        serializer.serializeBinder(writer, m_binder);
                        m_responseString = writer.toString();
                    }
                    throw new ServiceException(m_binder.getLocal("StatusMessage"), serializer, m_responseString);
                }
            }
            catch (IOException ioe)
            {
                if (m_serviceLog != null)
                {
                    m_serviceLog.logExceptionResponse(ioe.getMessage());
                }
                throw new ProtocolException(ioe);
            }
            finally
            {
                // Runs on success, on the status exception and on read failure alike, so the
                // stream cannot be parsed twice.
                StreamUtil.closeStream(getResponseStream());
            }
        }

        return m_binder;
    }

    public void setResponseStream(InputStream is)
    {
        m_inputStream = is;
        m_responseString = null;
        m_binder = null;
    }

    public InputStream getResponseStream()
    {
        return m_inputStream;
    }
    
    public String getResponseAsString() throws IOException
    {
        if (m_responseString == null)
        {
            // Reads the whole stream with the response encoding; afterwards getResponseAsBinder
            // parses this text instead of the stream.
            m_responseString = StreamUtil.getStringFromStream(getResponseStream(), m_encoding);
        }
        return m_responseString;
    }

    public ResponseType getResponseType()
    {
        return m_responseType;
    }
    
    public void close()
    {
        // Only this method sets the released flag; the stream closing inside getResponseAsBinder
        // leaves isReleased false.
        StreamUtil.closeStream(getResponseStream());
        m_connectionReleased = true;
    }
}
