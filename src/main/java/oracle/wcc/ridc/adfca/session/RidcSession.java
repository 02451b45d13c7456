package oracle.wcc.ridc.adfca.session;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.wcc.ridc.adfca.RidcConnection;

/**
 * This class represents a session with the Content Server.
 * 
 * <p>This class holds the RIDC connection and the <code>IdcContext</code> of the
 * session. Do <b>NOT</b> cache the 
 * <code>RidcSession</code> instance obtained from {@link oracle.wcc.ridc.adfca.session.RidcSessionPool#getSession()},
 * this instance will be reused by other consumers.
 */
public class RidcSession
{
  private final RidcConnection m_Connection;
  private final IdcContext m_IdcContext;

  /**
   * The connection and its IdcClient can be shared with other sessions; the context is what
   * belongs to this session.
   */
  public RidcSession(RidcConnection c, IdcContext idcContext)
  {
    m_Connection = c;
    m_IdcContext = idcContext;
  }
  
  protected RidcConnection getConnection()
  {
    return m_Connection;
  }

  /**
   * Logs out this session from Content Server. This should be called only when
   * the session is no longer required.
   */
  public void logout()
  {
    // Ends the session for this context on the connection. RidcSessionPool calls this when it
    // disposes a pooled entry.
    getConnection().logout(getIdcContext());
  }
  
  /**
   * Returns the <code>IdcClient</code> instance of this session's connection.
   * 
   * @return <code>IdcClient</code>
   */
  public IdcClient getIdcClient()
  {
      // Looked up through the connection on every call rather than stored in this session.
      return getConnection().getIdcClient();
  }

  /**
   * Returns the <code>IdcContext</code> for this session.
   * 
   * @return <code>IdcContext</code>
   */
  public IdcContext getIdcContext()
  {
    return m_IdcContext;
  }
  
  
  /**
   * Create a <code>DataBinder</code> to be used for a request to Content Server.
   * 
   * @return <code>DataBinder</code>
   */
  public DataBinder createBinder()
  {
    return getIdcClient().createBinder();
  }

  /**
   * Executes a <code>DataBinder</code> request with this
   * <code>RidcSession</code>.
   * 
   * @param binder
   *          A <code>DataBinder</code> with parameters filled out according to
   *          accepted Service parameters.
   * @return A <code>ServiceResponse</code> to represent a Content Server
   *         response from the executed request.
   * @throws IdcClientException
   *          if the request fails
   */
  public ServiceResponse sendRequest(DataBinder binder) throws IdcClientException
  {
    // Every request carries this session's context, so it is sent with this session's credentials.
    return getIdcClient().sendRequest(getIdcContext(), binder);
  }

  /**
   * Executes a <code>DataBinder</code> request with this
   * <code>RidcSession</code> and the given <code>IdcRequestConfig</code>.
   * 
   * @param binder
   *          A <code>DataBinder</code> with parameters filled out according to
   *          accepted Service parameters.
   * @param config
   *          A <code>IdcRequestConfig</code> for the request.
   * @return A <code>ServiceResponse</code> to represent a Content Server
   *         response from the executed request.
   * @throws IdcClientException
   *          if the request fails
   */
  public ServiceResponse sendRequest(DataBinder binder, IdcRequestConfig config) throws IdcClientException
  {
    // Same as above, with per-request settings taken from config.
    return getIdcClient().sendRequest(getIdcContext(), binder, config);
  }
}
