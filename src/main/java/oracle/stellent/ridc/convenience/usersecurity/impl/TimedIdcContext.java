package oracle.stellent.ridc.convenience.usersecurity.impl;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILog.Level;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.stellent.ridc.protocol.ServiceResponse;

/**
 * Holds an IdcContext and replaces it when a ping shows the server session has expired. The class
 * has no locking of its own; CSEnvCache locks on the instance around the check, the refresh and
 * setLastUsedTime.
 */
public class TimedIdcContext {
	// Using 2 minutes as the time interval for checking the IdcContext validity
	private static final long CONTEXT_CHECK_INTERVAL_MILLIS = 120000;
	
	protected ILog m_log = LogFactory.getLog(this.getClass());
	
	private IdcContext m_idcContext;
	private IdcClient<?,?,?> m_idcClient;
	private long m_lastUsedTime;
	
	/**
	 * @param idcContext initial IdcContext to be stored
	 * @param idcClient IdcClient to perform the validity checks
	 */
	public TimedIdcContext(IdcContext idcContext, IdcClient<?,?,?> idcClient) {
		m_idcContext = idcContext;
		m_idcClient = idcClient;
		m_lastUsedTime = System.currentTimeMillis();
	}
	
	/**
	 * @return the idcContext
	 */
	public IdcContext getIdcContext() {
		return m_idcContext;
	}

	/**
	 * Check if the interval has been lapsed to check for the IdcContext validity
	 */
	public Boolean isTimeToCheck() {
		boolean checkContextValidity = false;
		long now = System.currentTimeMillis();
		// Measured from the last use, not the last check. A context used at least every two
		// minutes is never pinged.
		if ((now - m_lastUsedTime) >= CONTEXT_CHECK_INTERVAL_MILLIS) {
			checkContextValidity = true;
		}

		if(checkContextValidity) { 
			m_log.log("Time interval lapsed to check for the IdcContext validity", Level.DEBUG);
		}
		return checkContextValidity;
	}

	/**
	 * Check if the IdcContext has expired based on UCM session.
	 */
	public Boolean hasContextExpired() {
		boolean isContextExpired = false;
		
		// Perform IdcContext validity check
		ServiceResponse response = null;
		try {
			DataBinder binder = m_idcClient.createBinder();
			binder.putLocal("IdcService", "PING_SERVER");
			response = m_idcClient.sendRequest(m_idcContext, binder);
			response.getResponseAsBinder();
		}		
		catch(ServiceException se) {
			int statusCode = se.getStatusCode();
			String statusMessage = se.getStatusMessage();
			// Only this status code together with this message text marks expiry. Any other
			// service error leaves the current context in use.
			if(statusCode == -20 && statusMessage.contains("you must enter the correct login authentication credentials")) {
				isContextExpired = true;
				m_log.log("IdcContext has expired based on UCM session", Level.DEBUG);
			}
		}
		// Any other failure leaves the context treated as valid
		catch(Throwable ierror) {
		}
		finally {
			if(response != null) {
				// Closed on every path once a response was obtained.
				response.close();
			}
		}
		return isContextExpired;
	}
	
	/**
	 * Refresh only idcContext with new set of credentials.
	 */
	public void refresh() {
		// Keeps the same credentials in a new context, dropping any session state held by the old
		// one.
		m_idcContext = new IdcContext(m_idcContext.getCredentials());
	}
	
	/**
	 * Update the time when this IdcContext was used
	 * @param lastUsedTime
	 */
	public void setLastUsedTime(long lastUsedTime) {
		m_lastUsedTime = lastUsedTime;
	}
}
