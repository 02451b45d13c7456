/*
 * Carries a caller-chosen HTTP status and a redirect target; message and cause are always null,
 * and the factory neither formats nor logs it.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public final class RedirectionException extends HttpServiceException
{
  private String m_RedirectURL;

  public RedirectionException(HttpStatus status, String url)
  {
    super(null, null, status);
    m_RedirectURL = url;
  }

  public String getRedirectURL()
  {
    return m_RedirectURL;
  }
}
