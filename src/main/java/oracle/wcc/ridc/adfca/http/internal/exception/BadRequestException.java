/*
 * Checked exception for an HTTP 400 result; its constructor sets the BAD_REQUEST status.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public class BadRequestException extends HttpServiceException
{
  BadRequestException(String message, Throwable cause)
  {
    super(message, cause, HttpStatus.BAD_REQUEST);
  }
}
