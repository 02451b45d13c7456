/*
 * Error for a server reply with a non-zero status, holding either a ready binder or the raw
 * response text plus a serializer. getBinder parses that text on first use and caches the result,
 * and getStatusCode and getStatusMessage both read through it.
 */
package oracle.stellent.ridc.protocol;

import java.io.IOException;
import java.io.StringReader;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;

/**
 * Instance of a server error. The instance of this class is thrown when Content Server returns a StatusCode that is
 * non-zero.
 */
public class ServiceException extends IdcClientException
{
    /**
     * Transient, so after Java deserialization it is null and getBinder has to rebuild it from
     * m_responseString.
     */
    private transient DataBinder m_binder = null;
    private HdaBinderSerializer m_serializer;
    private String m_responseString;

    public ServiceException(String message, HdaBinderSerializer serializer, String responseString)
    {
        super(message);
        m_serializer = serializer;
        m_responseString = responseString;
    }

    public ServiceException(String message, HdaBinderSerializer serializer, String responseString, Throwable cause)
    {
        super(message, cause);
        m_serializer = serializer;
        m_responseString = responseString;
    }

    public ServiceException(Throwable cause, DataBinder binder)
    {
        // The message is the binder's local StatusMessage value, so binder must not be null.
        super(binder.getLocal("StatusMessage"), cause);
        m_serializer = null;
        m_responseString = null;
        m_binder = binder;
    }

    public ServiceException(DataBinder binder)
    {
        super(binder.getLocal("StatusMessage"));
        m_serializer = null;
        m_responseString = null;
        m_binder = binder;
    }

    public DataBinder getBinder()
    {
        // With no serializer a UTF-8 one is created. A null m_responseString, as left by the
        // binder constructors, makes new StringReader throw NullPointerException. Like an
        // IOException, that yields a fallback binder with StatusCode -1 and a generic message.
        if (m_binder == null)
        {
            if (m_serializer == null)
            {
                m_serializer = new HdaBinderSerializer("UTF-8", new DataFactoryImpl());
            }
            try
            {
                m_binder = m_serializer.parseBinder(new StringReader(m_responseString));
            }
            catch (IOException | NullPointerException e)
            {
                m_binder = m_serializer.getDataFactory().createBinder();
                m_binder.putLocal("StatusCode", "-1");
                m_binder.putLocal("StatusMessage", RIDCMessages.serialize_response_error().toString());
            }
        }
        return m_binder;
    }

    public int getStatusCode()
    {
        return getBinder().getLocalData().getInteger("StatusCode");
    }

    public String getStatusMessage()
    {
        return getBinder().getLocal("StatusMessage");
    }
}
