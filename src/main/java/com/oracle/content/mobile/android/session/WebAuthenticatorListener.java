package com.oracle.content.mobile.android.session;

/**
 * Web authentication listener
 */
public interface WebAuthenticatorListener {

    /**
     * Called when page is loaded
     */
    void onPageLoaded();

    /**
     * Called when token is received
     * 
     * @param token
     *            authentication token
     * @param expiration
     *            expiration time
     */
    void onTokenReceived(String token, String expiration, final String userId, final String userName);

    /**
     * Called to report error.
     */
    void onError(LoginTask.LoginResult error);
}
