/*
 * Wraps OAuth token and auth-id operations as content server service calls made over RIDC. Each
 * public method first checks any id argument it takes, then builds a POST with idcPOST for a named
 * service and runs it. It reads its answer from the local data of the reply. The two token methods
 * hand that data to createOAuthTokenInfo, which turns an expiration of -1 into an OAuthException.
 * RIDC failures are rethrown through exceptionMapper as sync exceptions, and blank ids are
 * rejected through exceptionFactory as InvalidIdException before any request is built.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.OAuthService;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.OAuthException;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of OAuthService interface.
 */
public final class OAuthServiceImpl extends BaseService implements OAuthService {

	// Fields common for RIDC requests/responses
	public static final String AUTH_ID = "authID";
	/**
	 * AUTH_ID is used both as a request parameter (refreshToken) and as the reply field read by
	 * getAuthId and regenerateAuthId; SCOPE is only ever sent.
	 */
	public static final String SCOPE = "scope";

	/**
	 * Create instance of {@link OAuthService}.
	 *
	 * @param syncClientImpl sync client
	 */
	public OAuthServiceImpl( final SyncClientImpl syncClientImpl ) {
		super( syncClientImpl );
	}

	@Override
	public OAuthTokenInfo getToken(String scope) {
		try {
			IdcRequestBuilder ridcRequest = idcPOST( "GET_OAUTH_TOKEN" );
			ridcRequest.param("isJava", 1);
			// A null scope adds no scope parameter at all, rather than an empty one.
			if(scope != null){
				ridcRequest.param(SCOPE, scope);
			}
			DataBinder result = ridcRequest.executeSimple();
			return createOAuthTokenInfo(result.getLocalData());
		}
		catch(IdcClientException ex){
			throw exceptionMapper.createSyncException( "Error get token", ex );
		}
		
	}

	@Override
	public String getAuthId( final String deviceId ) {
		validateDeviceId( deviceId );
		try {
			IdcRequestBuilder ridcRequest = idcPOST( "GET_OAUTH_AUTHID" );
			ridcRequest.param( "dDeviceGUID", deviceId );
			// stripToNull turns a missing, empty or whitespace-only authID in the reply into null,
			// so callers see null rather than "".
			return StringUtils.stripToNull(ridcRequest.executeSimple().getLocalData().get(AUTH_ID));
		} catch( IdcClientException ex ) {
			throw exceptionMapper.createSyncException( "Error getting auth id for device {0}", ex, deviceId );
		}
	}

	@Override
	public OAuthTokenInfo refreshToken( final String scope,final String authID ) {
		// Validation runs before the request is built, so a blank auth id fails with
		// InvalidIdException and never reaches the server.
		validateAuthId( authID );
		try {
			IdcRequestBuilder ridcRequest = idcPOST( "REFRESH_OAUTH_TOKEN" );
			if( scope != null ) {
				ridcRequest.param( SCOPE, scope );
			}
			ridcRequest.param( AUTH_ID, authID );
			DataBinder result = ridcRequest.executeSimple();
			return createOAuthTokenInfo(result.getLocalData());
		} catch( IdcClientException ex ) {
			throw exceptionMapper.createSyncException( "Error refreshing token for auth id {0}", ex, authID );
		}
	}

	@Override
	public void revokeAuthId( final String deviceId ) {
		validateDeviceId( deviceId );
		try {
			IdcRequestBuilder ridcRequest = idcPOST( "REVOKE_OAUTH_AUTHID" );
			ridcRequest.param( "dDeviceGUID", deviceId );
			ridcRequest.executeSimple();
		} catch( IdcClientException ex ) {
			throw exceptionMapper.createSyncException( "Error getting auth id for device {0}", ex, deviceId );
		}
	}

	@Override
	public String regenerateAuthId( final String deviceId ) {
		validateDeviceId( deviceId );
		try {
			IdcRequestBuilder ridcRequest = idcPOST( "REGENERATE_OAUTH_AUTHID" );
			ridcRequest.param( "dDeviceGUID", deviceId );
			return StringUtils.stripToNull(ridcRequest.executeSimple().getLocalData().get(AUTH_ID));
		} catch( IdcClientException ex ) {
			throw exceptionMapper.
				createSyncException( "Error regenerating auth id for device {0}", ex, deviceId );
		}
	}

	private void validateDeviceId( final String deviceId ) {
		// trimToNull makes null, "" and "   " all fail this check, while " abc " passes and is
		// sent untrimmed.
		if( StringUtils.trimToNull( deviceId ) == null ) {
			throw exceptionFactory.createException( InvalidIdException.class, "Missing device id" );
		}
	}

	private void validateAuthId( final String authId ) {
		if( StringUtils.trimToNull( authId ) == null ) {
			throw exceptionFactory.createException( InvalidIdException.class, "Missing auth id" );
		}
	}


	private OAuthTokenInfo createOAuthTokenInfo( final DataObject responseDataObject ){
		String dUser = StringUtils.stripToNull( responseDataObject.get( "dUser" ) );
		String dUserFullName = StringUtils.stripToNull( responseDataObject.get( "dUserFullName" ) );
		String tokeValue = StringUtils.stripToNull( responseDataObject.get( "tokenValue" ) );
		// An expiration of -1 is the failure signal; the token value then tells the two failure
		// kinds apart.
		long expiration = IdcUtils.getLong( responseDataObject, "expiration" );
		if (expiration == -1){
			// Only the exact value "!csOAuthInternalError" maps to INTERNAL_ERROR; a null or any
			// other token value with expiration -1 gives UNKNOWN.
			if (tokeValue != null && tokeValue.equals( "!csOAuthInternalError" )){
				throw new OAuthException(OAuthException.Reason.INTERNAL_ERROR);
			}
			else{
				throw new OAuthException(OAuthException.Reason.UNKNOWN);
			}
		}

		return new OAuthTokenInfo( dUser, dUserFullName, tokeValue.toCharArray(), expiration );
	}
}
