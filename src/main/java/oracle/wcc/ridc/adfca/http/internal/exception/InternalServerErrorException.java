/*
 * Checked exception whose constructor sets the INTERNAL_SERVER_ERRROR status; the factory logs it
 * at SEVERE unless given another level.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public class InternalServerErrorException extends HttpServiceException
{
  InternalServerErrorException(String message, Throwable cause)
  {
    super(message, cause, HttpStatus.INTERNAL_SERVER_ERRROR);
  }
}
