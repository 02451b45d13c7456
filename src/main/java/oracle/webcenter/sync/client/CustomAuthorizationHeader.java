/*
 * Supplies an RIDC Authorization header whose value is the scheme, a space and the secret, so
 * Bearer with abc gives "Bearer abc". The secret array is held, not copied, so close or clear also
 * zeroes the caller's array and blanks the scheme.
 */
package oracle.webcenter.sync.client;

import java.util.Arrays;

import oracle.stellent.ridc.auth.Credentials;

public class CustomAuthorizationHeader
        implements Credentials.HeaderCredentials, AutoCloseable
{
    private String scheme;
    protected char[] secret;

    public CustomAuthorizationHeader(String scheme, char[] secret)
    {
        this.scheme = scheme;
        this.secret = secret;
    }

    @Override
    public String getLogId()
    {
        return getName();
    }

    @Override
    public String getValue()
    {
        return scheme + " " + new String(secret);
    }

    public void clear()
    {
        scheme = "";
        Arrays.fill(secret, '\0');
    }

    @Override
    public void close()
    {
        clear();
    }

    @Override
    public String getCredentialsClassName()
    {
        return CustomAuthorizationHeader.class.getSimpleName();
    }

    @Override
    public String getName()
    {
        return "Authorization";
    }

    @Override
    public String getUserName()
    {
        return null;
    }
}
