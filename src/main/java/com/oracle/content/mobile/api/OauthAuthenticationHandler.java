/*
 * Supplies a bearer token header whose token is refreshed through the sync client's OAuth service
 * when it is due, keeping the shared connection profile and its stored account record up to date.
 * getValue checks for a due refresh before handing out the header value. Refreshing stays off
 * until attachClient supplies the client, so attachClient must be called before any refresh can
 * happen. A failed refresh clears the token and password, persists that, and rethrows.
 */
package com.oracle.content.mobile.api;

import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.mobile.android.log.LogUtil;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.exception.OAuthException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.impl.BearerTokenAuthHeader;

/**
 * Authenticator for Token Authentication Scheme.
 */
public class OauthAuthenticationHandler extends BearerTokenAuthHeader {

    private static final Logger LOG = LogUtil.getLogger(OauthAuthenticationHandler.class);
    // client is required to call refresh method
    private SyncClient client;
    
    // flag indicating if token needs to be refreshed when adding header
    private boolean doRefresh;

    /**
     * Shared with the account store: refresh results and failures are written into this profile
     * and saved through AccountDAO.
     */
    private ConnectionProfile profile;

    // OAuth scope for REST API requests
    private String scope;

    public OauthAuthenticationHandler(ConnectionProfile profile, char[] token, String scope) {
        super(token);
        this.profile = profile;
        this.scope = scope;
    }

    /**
     * Synchronized so that concurrent requests do not start overlapping refreshes through this
     * path.
     */
    @Override
    public synchronized String getValue() {
        refreshToken(false);
        return super.getValue();
    }

    /**
     * With force false, a refresh runs only once the stored refresh time has passed. With force
     * true it runs whenever refreshing is enabled and the profile has an authentication id and a
     * positive refresh time.
     */
    public void refreshToken(boolean force) {
        // The current time in seconds, the same unit as the stored refresh time. For example, with
        // a refresh time of 1000 and now at 999, nothing happens unless force is true.
        final long now = (new Date().getTime()) / 1000;

        if (doRefresh
                && profile.getAuthenticationId() != null
                && profile.getAuthenticationRefreshTime() > 0
                && (force || now >= profile.getAuthenticationRefreshTime())) {

            LOG.info("Updating authentication token for server " + profile.getConnectionUri() + "; device id=" + profile.getDeviceId());

            // Cleared while the refresh request runs, so any getValue call made meanwhile skips
            // refreshing. The finally block turns it back on whether the refresh succeeds or
            // fails.
            doRefresh = false;
            try {
                OAuthTokenInfo token = client.getOAuthService().refreshToken(scope, profile.getAuthenticationId());

                profile.setCredentialExpiration(Long.toString(token.getExpiry()));
                profile.setPassword(new String(token.getToken()));
                // The header secret is taken from the profile after the new token is stored, so
                // the header and the saved account stay in step.
                secret = profile.getPassword().toCharArray();

                AccountDAO.update(profile);

                LOG.info("Successfully updated authentication token");
            } catch (OAuthException | UnauthorizedException e) {
                LOG.log(Level.INFO, "Failed to update token.", e);
                // Only an OAuthException marks the authentication as revoked. An
                // UnauthorizedException just clears the token.
                if (e instanceof OAuthException) {
                    // attempt to use rejected token caused authorization failure
                    // mark token as invalid and re-authenticate
                    profile.setAuthenticationRevoked();
                }
                // An empty secret makes isValidToken return false until a new token is set.
                secret = "".toCharArray();
                profile.setPassword(null);
                AccountDAO.update(profile);
                throw e;
            } finally {
                doRefresh = true;
            }
        }
    }

    // defer client assignment till client instance is available
    void attachClient(SyncClient client) {
        // Turns refreshing on and forces an immediate refresh, so the token is renewed as soon as
        // the client exists.
        this.client = client;
        doRefresh = true;

        refreshToken(true);
    }

    public boolean isValidToken() {
        return secret != null && secret.length > 0;
    }
}
