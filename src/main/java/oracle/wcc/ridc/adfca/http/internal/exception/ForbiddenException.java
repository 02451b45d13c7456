/*
 * Checked exception whose constructor sets the FORBIDDEN status; only code in this package can
 * construct it.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public class ForbiddenException extends HttpServiceException
{
  ForbiddenException(String message, Throwable cause)
  {
    super(message, cause, HttpStatus.FORBIDDEN);
  }
}
