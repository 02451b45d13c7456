/*
 * Declares token retrieval and refresh for a context string, plus getting, regenerating and
 * revoking an auth ID for that context.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.OAuthTokenInfo;

public interface OAuthService
{
    public OAuthTokenInfo getToken(String context);

    public OAuthTokenInfo refreshToken(String context, String refreshToken);

    public String getAuthId(String context);
    public String regenerateAuthId(String context);
    public void revokeAuthId(String context);
}
