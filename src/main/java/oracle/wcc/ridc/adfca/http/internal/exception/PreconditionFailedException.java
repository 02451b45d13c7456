/*
 * Checked exception set to PRECONDITION_FAILED; the factory logs it at TRACE without the
 * exception.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public class PreconditionFailedException extends HttpServiceException
{
  PreconditionFailedException(String message, Throwable cause)
  {
    super(message, cause, HttpStatus.PRECONDITION_FAILED);
  }
}
