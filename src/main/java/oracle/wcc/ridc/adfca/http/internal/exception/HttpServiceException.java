/*
 * Abstract checked exception that pairs a message and cause with an HttpStatus. Subclasses pass a
 * fixed status, while the two-argument constructor leaves it null until setHttpStatus assigns one.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public abstract class HttpServiceException extends Exception
{
  private HttpStatus m_Status;

  protected HttpServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected HttpServiceException(String message, Throwable cause, HttpStatus status)
  {
    super(message, cause);
    m_Status = status;
  }

  synchronized void setHttpStatus(HttpStatus status)
  {
    m_Status = status;
  }

  public HttpStatus getHttpStatus()
  {
    return m_Status;
  }

}
