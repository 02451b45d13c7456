/*
 * Bundles what one service call needs: the caller's context, the request binder, the connection it
 * travels over, optional per-request settings and an optional service log. The service name has no
 * field of its own; it is the IdcService value in the binder, so getService and setService read
 * and write whatever binder is current.
 */
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.model.DataBinder;

public class ServiceRequest<TConnection extends Connection>
{
    private ServiceLog m_serviceLog;
    private IdcContext m_userContext;
    private DataBinder m_dataBinder;
    private TConnection m_connection;
    private IdcRequestConfig m_requestConfig;

    public ServiceRequest(IdcContext userContext, DataBinder dataBinder, TConnection connection)
    {
        // The request configuration starts as null here and can be supplied later through
        // setRequestConfig.
        this(userContext, dataBinder, connection, null);
    }

    public ServiceRequest(IdcContext userContext, DataBinder dataBinder, TConnection connection,
        IdcRequestConfig requestConfig)
    {
        m_userContext = userContext;
        m_dataBinder = dataBinder;
        m_connection = connection;
        m_requestConfig = requestConfig;
    }
    
    public IdcContext getUserContext()
    {
        return m_userContext;
    }

    public String getService()
    {
        // After setDataBinder the name comes from the new binder; a null binder makes this throw
        // NullPointerException.
        return getDataBinder().getLocal("IdcService");
    }

    public void setService(String service)
    {
        getDataBinder().putLocal("IdcService", service);
    }

    public DataBinder getDataBinder()
    {
        return m_dataBinder;
    }

    public void setDataBinder(DataBinder dataBinder)
    {
        m_dataBinder = dataBinder;
    }

    /**
     * The connection is fixed at construction; no setter replaces it.
     */
    public TConnection getConnection()
    {
        return m_connection;
    }
    
    public IdcRequestConfig getRequestConfig()
    {
        return m_requestConfig;
    }
    
    public void setRequestConfig(IdcRequestConfig requestConfig)
    {
        m_requestConfig = requestConfig;
    }
    
    /**
     * Set the service log of this request
     * 
     * @param serviceLog the service log
     */
    public void setServiceLog(ServiceLog serviceLog)
    {
        m_serviceLog = serviceLog;
    }

    /**
     * Get the service log of this request
     * 
     * @return the service log
     */
    public ServiceLog getServiceLog()
    {
        return m_serviceLog;
    }
}
