package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.client.CustomAuthorizationHeader;

/**
 * A custom authorization header implementation that returns the secret as-is for the header.
 * Used for example for creating Bearer authorization header implementations where authentication
 * happens with accessToken string directly.
 */
public class BearerTokenAuthHeader extends CustomAuthorizationHeader
{

    public BearerTokenAuthHeader(char[] secret)
    {
        super("Bearer", secret);
    }

    @Override
    public String getValue()
    {
        // Each call builds a new String from the secret characters, with no scheme prefix added.
        return new String(secret);
    }
}
