package oracle.webcenter.sync.data;

import java.util.Arrays;

/**
 * Class to hold an OAuth token and the associated user's id, name and expiry time of the token.
 */
public final class OAuthTokenInfo implements AutoCloseable
{
  private String userId;
  private String userName;
  /**
   * The caller's array is kept, not copied. getToken hands out the same array, so clear() wipes
   * every reference holders obtained.
   */
  private char[] token;
  private long expiry;

  public OAuthTokenInfo(String userId, String userName, char[] token, long expiry)
  {
    this.userId = userId;
    this.userName = userName;
    this.token = token;
    this.expiry = expiry;
  }

  public String getUserId()
  {
    return userId;
  }

  public String getUserName()
  {
    return userName;
  }

  public char[] getToken()
  {
    return token;
  }

  public long getExpiry()
  {
    return expiry;
  }

  /**
   * Clears sensitive (token) data and empty all other fields for memory safety.
   */
  public void clear()
  {
    userId = "";
    userName = "";
    expiry = 0L;
    // The array keeps its length but holds only '\0' afterwards. Callers still holding it see the
    // wiped contents.
    Arrays.fill(token, '\0');
  }

  /**
   * {@inheritDoc}
   *
   * @see #clear()
   */
  @Override
  public void close()
  {
    clear();
  }
}
