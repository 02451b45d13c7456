/*
 * Checked exception set to NOT_FOUND; its constructor is package-private, so only this package
 * builds it.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public class NotFoundException extends HttpServiceException
{
  NotFoundException(String message, Throwable cause)
  {
    super(message, cause, HttpStatus.NOT_FOUND);
  }
}
