package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.List;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILog.Level;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.convenience.usersecurity.IServiceCallUtils;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.convenience.usersecurity.ITrace.Kind;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ServiceResponse;

/**
 * This class provides utility methods for querying common values from 
 * UCM server.  The responses are wrapped with their fetch time so that
 * callers can cache them.
 */
public class ServiceCallUtils implements IServiceCallUtils {

	/* Utility for logging */
	protected ILog m_log;

	/**
	 * Construct the utilities object.
	 */
	public ServiceCallUtils() {
		m_log = LogFactory.getLog(this.getClass());
	}

	/**
	 * Utility to fetch the user name.
	 * 
	 * @param binder
	 * @return the user name, or null if none is present
	 */
	@Override
	public String getUser(DataBinder binder) {
		String retVal = null;
				
		if (binder != null) {
			// The binder will have "dUser" field for creator, or
			// dUserName for logged-in user
			// Grab one of them ...
			retVal = binder.getLocal("dUserName");
			// An empty dUserName counts as absent. Example: dUserName "" with dUser "u1" gives
			// "u1". Empty or missing values in both give null.
			if ((retVal == null) || (retVal.length() <= 0)) {
				retVal = binder.getLocal("dUser");
				if ((retVal != null) && (retVal.length() <= 0)) {
					retVal = null;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Given a data binder fetch the DOC_INFO Result Set.
	 * 
	 * @param binder DataBinder response object
	 * @return DataResultSet or null
	 */
	@Override
	public DataResultSet getDocInfo(DataBinder binder)
	{
		return binder.getResultSet("DOC_INFO");
	}
	
	@Override
	public List<DataObject> getDocInfoRows(DataBinder binder)
	{
		// Fails with NullPointerException when getDocInfo yields null.
		return getDocInfo(binder).getRows();
	}
	
	/**
	 * Query the server for the user permissions response binder.  If the call fails, the error
	 * is logged and null is returned.
	 * 
	 * @param idcClient server communication object
	 * @param idcContext connection context
	 * @return DataBinder containing user permissions part of the GET_USER_PERMISSIONS response data,
	 * 		   else the DataBinder will be null
	 */
	@Override
	public CachedDataBinder getUserPermissions(IdcClient idcClient, IdcContext idcContext)
	{
		// Delegates with no trace. Failures are logged at ERROR and turned into a null return, so
		// callers must check for null.
		CachedDataBinder childBinder = null;

		try
		{
			childBinder = getUserPermissions( idcClient, idcContext, null );
		}
		catch ( IdcClientException e )
		{
			m_log.log(e.getMessage(), Level.ERROR);
		}
		
		return childBinder;
	}
	
	/**
	 * Query the UCM Server for user permissions service response.  We assume that permissions
	 * will change infrequently, and do not want to fetch these on every evaluation operation.
	 * Further, we want the permissions to be a consistent set during a given evaluation operation.
	 * 
	 * @param trace A trace instance used for detailed progress messages (null for no tracing)
	 * @return CachedDataBinder containing the user's permissions as granted by Global security
	 * @throws IdcClientException
	 */
	@Override
	public CachedDataBinder getUserPermissions(IdcClient idcClient, IdcContext idcContext, ITrace trace) throws IdcClientException
	{
		// The binder to be returned
		DataBinder binder = null;
		
		if ( idcClient == null )
		{
			// A null client is rejected immediately with an IdcClientException, before any request
			// is built.
			throw new IdcClientException( RIDCMessages.convenience_usersecurity_null_idcclient_not_allowed() );
		}
		else
		{
			// Construct binder for permissions request
			DataBinder binderReq = idcClient.createBinder();
			binderReq.putLocal("IdcService", "GET_USER_PERMISSIONS");
			try {
				ServiceResponse serviceResponse = idcClient.sendRequest(idcContext, binderReq);
				binder = serviceResponse.getResponseAsBinder();
			} catch (IdcClientException e) {
				
				String debugMsg = null;
				
				// The message is formatted only when the debug log or the trace will use it.
				// Otherwise debugMsg stays null.
				if ( m_log.isLogEnabled( Level.DEBUG ) || trace != null )
				{
					debugMsg = String.format("Service call %s for user '%s' reports error: %s", binderReq.getLocal("IdcService"),
							idcContext.getUser(), e.getMessage());
				}
				
				m_log.log( debugMsg, e, Level.DEBUG );
				
				if ( trace != null )
				{
					trace.addTrace( Kind.error, debugMsg );
				}
				
				// ... Rethrow the error
				throw e;
			}
		}
		
		// Wrap up the binder data for transport back to the caller
		// on the trip-wire ..
		CachedDataBinder cachedDataBinder = new CachedDataBinder( binder );

		// ... and away we go ...
		return cachedDataBinder;
	}

	/**
	 * Query the server for its environment data.  If the call fails, null is returned.
	 * 
	 * @param idcClient server communication object
	 * @param idcContext connection context
	 * @return DataBinder containing server environment data, else null
	 */
	@Override
	public CachedDataBinder getServerEnvironment(IdcClient idcClient, IdcContext idcContext)
	{
		CachedDataBinder childBinder = null;

		try
		{
			// Failures are dropped without logging here. Only the DEBUG entry written by the
			// three-argument call records them.
			childBinder = getServerEnvironment( idcClient, idcContext, null );
		}
		catch ( IdcClientException e )
		{
			// Just return null
		}
		return childBinder;
	}
	
	/**
	 * Query the UCM Server for environment service response.  We assume that the environment
	 * will change infrequently, and do not want to fetch these on every evaluation operation.
	 * Further, we want the environment data to be a consistent set during a given evaluation operation.
	 * 
	 * @param idcClient server communication object
	 * @param idcContext connection context
	 * @param trace A trace instance used for detailed progress messages (null for no tracing)
	 * @return {@link CachedDataBinder} containing the server environment data
	 * @throws IdcClientException
	 */
	@Override
	public CachedDataBinder getServerEnvironment(IdcClient idcClient, IdcContext idcContext, ITrace trace) throws IdcClientException
	{
		// The result set to be returned
		DataBinder binder = null;
		
		if ( idcClient == null )
		{
			throw new IdcClientException( RIDCMessages.convenience_usersecurity_null_idcclient_not_allowed() );
		}
		else
		{
			// Construct binder for environment request
			DataBinder binderReq = idcClient.createBinder();
			// Only the service name is set, so the response reflects whatever the context's user
			// is allowed to see.
			binderReq.putLocal("IdcService", "GET_ENVIRONMENT");
			try {
				ServiceResponse serviceResponse = idcClient.sendRequest(idcContext, binderReq);
				binder = serviceResponse.getResponseAsBinder();
			} catch (IdcClientException e) {
				
				String debugMsg = null;
				
				// The message is formatted only when the debug log or the trace will use it.
				// Otherwise debugMsg stays null.
				if ( m_log.isLogEnabled( Level.DEBUG ) || trace != null )
				{
					debugMsg = String.format("Service call %s for user '%s' reports error: %s", binderReq.getLocal("IdcService"),
							idcContext.getUser(), e.getMessage());
				}
				
				m_log.log(debugMsg, e, Level.DEBUG );

				if ( trace != null )
				{
					trace.addTrace( Kind.error, debugMsg );
				}
				
				// ... Rethrow the error
				throw e;
			}
		}
		
		// Wrap up the result set for transport back to the caller
		// on the trip-wire ..
		CachedDataBinder cachedDataBinder = new CachedDataBinder( binder );

		// ... and away we go ...
		return cachedDataBinder;
	}

	/**
	 * Query the UCM Server for ALIASES data.  We assume that the aliases will change
	 * very infrequently, and do not want to fetch these on every evaluation operation.
	 * Further, we want the alias data to be a consistent set during a given evaluation
	 * operation.
	 * 
	 * @return {@link CachedDataBinder}, or null if the call fails
	 */
	@Override
	public CachedDataBinder getAliasMap(IdcClient idcClient, IdcContext idcContext)
	{
		CachedDataBinder childBinder = null;  

		try
		{
			// Failures are dropped without logging here. Only the DEBUG entry written by the
			// three-argument call records them.
			childBinder = getAliasMap( idcClient, idcContext, null );
		}
		catch ( IdcClientException e )
		{
			// Just return null
		}
		return childBinder;
		
	}
	
	/**
	 * Query the UCM Server for ALIASES data.  We assume that the aliases will change
	 * very infrequently, and do not want to fetch these on every evaluation operation.
	 * Further, we want the alias data to be a consistent set during a given evaluation
	 * operation.
	 * 
	 * @param trace
	 * @return CachedDataBinder
	 * @throws IdcClientException
	 */
	@Override
	public CachedDataBinder getAliasMap(IdcClient idcClient, IdcContext idcContext, ITrace trace) throws IdcClientException
	{
		// The binder to be returned
		DataBinder binder = null;
		
		if ( idcClient == null )
		{
			throw new IdcClientException( RIDCMessages.convenience_usersecurity_null_idcclient_not_allowed() );
		}
		else
		{
			// Construct binder for aliases request
			DataBinder binderReq = idcClient.createBinder();
			binderReq.putLocal("IdcService", "GET_ALIASES");
			try {
				ServiceResponse serviceResponse = idcClient.sendRequest(idcContext, binderReq);
				binder = serviceResponse.getResponseAsBinder();
			} catch (IdcClientException e) {
				
				String debugMsg = null;

				// The message is formatted only when the debug log or the trace will use it.
				// Otherwise debugMsg stays null.
				if ( m_log.isLogEnabled( Level.DEBUG ) || trace != null )
				{
					debugMsg = String.format("Service call %s for user '%s' reports error: %s", binderReq.getLocal("IdcService"),
							idcContext.getUser(), e.getMessage());
				}
				
				m_log.log( debugMsg, e, Level.DEBUG );
				
				if ( trace != null )
				{
					trace.addTrace( Kind.error, debugMsg );
				}
				
				// ... Rethrow the error
				throw e;
			}
		}
		
		// Wrap up the result set for transport back to the caller
		// on the trip-wire ..
		CachedDataBinder cachedDataBinder = new CachedDataBinder( binder );

		// ... and away we go ...
		return cachedDataBinder;
	}
}
