/*
 * Builds the HttpServiceException subclass that matches an HTTP status, formats its message from
 * the logger's bundle key and arguments, and logs it in the same call. The public create methods
 * either wrap a single argument into an array or supply a fixed bundle key. They then funnel into
 * one private getException, which picks the subclass and a default log level from the status. Each
 * public method casts the result to the subclass that its status maps to. Only createRedirection
 * skips this path, building its exception directly with no message and no log entry.
 */
package oracle.wcc.ridc.adfca.http.internal.exception;

import java.util.logging.Level;

import oracle.adf.share.logging.ADFLogger;
import oracle.wcc.ridc.adfca.http.internal.HttpStatus;

public class HttpServiceExceptionFactory
{
  /**
   * Supplies the message bundle used to format exception text, and receives the log record for
   * each exception built.
   */
  private final ADFLogger mLogger;

  public HttpServiceExceptionFactory(ADFLogger logger)
  {
    mLogger = logger;
  }

  /**
   * Takes no message arguments. The null passed on resolves to the Object[] overload, because Java
   * picks the most specific applicable method, so args stays null rather than becoming a
   * one-element array.
   */
  private HttpServiceException getException(HttpStatus status, String className, String methodName,
                                            String messageKey, Throwable throwable)
  {
    return getException(status, className, methodName, messageKey, null, throwable);
  }

  /**
   * Wraps one argument in a one-element array; a null arg becomes {null}, not a null array.
   */
  private HttpServiceException getException(HttpStatus status, String className, String methodName,
                                            String messageKey,
                                            Object arg, Throwable throwable)
  {
    return getException(status, className, methodName, messageKey, new Object[] { arg }, throwable);

  }

  /**
   * Passes no log-level override, so the status alone decides the level.
   */
  private HttpServiceException getException(HttpStatus status, String className, String methodName,
                                            String messageKey,
                                            Object[] args, Throwable throwable)
  {
    return getException(status, className, methodName, messageKey, args, throwable, null);
  }

  /**
   * Central path: format the message, choose the subclass and default level by status, apply the
   * optional override, log, and return.
   */
  private HttpServiceException getException(HttpStatus status, String className, String methodName,
                                            String messageKey,
                                            Object[] args, Throwable throwable, Level logLevel)
  {
    HttpServiceException hse;
    Level level;

    // The exception message and the log record share one key, because the text is the bundle entry
    // for messageKey filled in with args.
    String message = mLogger.getFormattedMessage(messageKey, args);
    // WARNING stays for BAD_REQUEST and FORBIDDEN, and for any status with no branch below.
    level = Level.WARNING; //default

    if (HttpStatus.BAD_REQUEST.equals(status))
    {
      hse = new BadRequestException(message, throwable);
    }
    else if (HttpStatus.FORBIDDEN.equals(status))
    {
      hse = new ForbiddenException(message, throwable);
    }
    else if (HttpStatus.INTERNAL_SERVER_ERRROR.equals(status))
    {
      // Server errors log at SEVERE, which, together with WARNING, are the two levels at which
      // log() attaches the exception to the record.
      level = Level.SEVERE;
      hse = new InternalServerErrorException(message, throwable);
    }
    else if (HttpStatus.NOT_ACCEPTABLE.equals(status))
    {
      // NOT_ACCEPTABLE and NOT_FOUND drop to NOTIFICATION, so log() records them without the
      // exception.
      level = ADFLogger.NOTIFICATION;
      hse = new NotAcceptableException(message, throwable);
    }
    else if (HttpStatus.NOT_FOUND.equals(status))
    {
      level = ADFLogger.NOTIFICATION;
      hse = new NotFoundException(message, throwable);
    }
    else if (HttpStatus.NOT_MODIFIED.equals(status))
    {
      // NOT_MODIFIED and PRECONDITION_FAILED log at TRACE, also without the exception.
      level = ADFLogger.TRACE;
      hse = new NotModifiedException(message, throwable);
    }
    else if (HttpStatus.PRECONDITION_FAILED.equals(status))
    {
      level = ADFLogger.TRACE;
      hse = new PreconditionFailedException(message, throwable);
    }
    else {
      // No subclass exists for other statuses, so the result is null.
      hse = null;
    }

    // An explicit level replaces the default; only the five-argument createInternalServerError
    // passes one. For example, Level.FINE logs a server error with no exception attached.
    if (logLevel != null) {
      level = logLevel;
    }

    // At WARNING or SEVERE, log() attaches the new exception, not the original cause; the cause is
    // still reachable through that exception's cause chain.
    log(level, className, methodName, messageKey, args, hse);

    return hse;
  }


  /**
   * For example, arg "doc1" becomes {"doc1"} and the message is formatted from messageKey with it.
   * A WARNING record that carries the exception is then written.
   */
  public ForbiddenException createForbidden(String className,
                                            String methodName,
                                            String messageKey,
                                            Object arg,
                                            Throwable throwable)
  {
    return createForbidden(className, methodName, messageKey, new Object[] { arg }, throwable);
  }

  public ForbiddenException createForbidden(String className,
                                            String methodName,
                                            String messageKey,
                                            Object[] args,
                                            Throwable throwable)
  {
    // The cast holds because getException maps FORBIDDEN to ForbiddenException.
    return (ForbiddenException) getException(HttpStatus.FORBIDDEN, className, methodName, messageKey, args, throwable);
  }


  /**
   * Same single-argument wrapping; the result logs at NOTIFICATION, so no throwable is attached to
   * the record.
   */
  public NotFoundException createNotFound(String className,
                                          String methodName,
                                          String messageKey,
                                          Object arg,
                                          Throwable throwable)
  {
    return createNotFound(className, methodName, messageKey, new Object[] { arg }, throwable);
  }
  
  public NotFoundException createNotFound(String className,
                                          String methodName,
                                          String messageKey,
                                          Object[] args,
                                          Throwable throwable)
  {
    // The cast holds because NOT_FOUND maps to NotFoundException.
    return (NotFoundException) getException(HttpStatus.NOT_FOUND, className, methodName, messageKey, args, throwable);
  }

  /**
   * The cause becomes the exception's cause and is reachable from the WARNING record through the
   * attached exception.
   */
  public BadRequestException createBadRequest(String className,
                                              String methodName,
                                              String messageKey,
                                              Object arg,
                                              Throwable cause)
  {
    return createBadRequest(className, methodName, messageKey, new Object[] { arg }, cause);
  }

  public BadRequestException createBadRequest(String className,
                                              String methodName,
                                              String messageKey,
                                              Object[] args,
                                              Throwable cause)
  {
    return (BadRequestException) getException(HttpStatus.BAD_REQUEST, className, methodName, messageKey, args, cause);
  }

  /**
   * For callers with ready text instead of a bundle key. Uses the fixed key
   * HTTPSTATUS_BAD_REQUEST, with the text as its one argument and no cause.
   */
  public BadRequestException createBadRequest(String className, String methodName, String message)
  {
    return (BadRequestException) getException (HttpStatus.BAD_REQUEST,
                                               className,
                                               methodName,
                                               "HTTPSTATUS_BAD_REQUEST",
                                               message,
                                               null);

  }

  /**
   * Wraps the argument like the other single-argument creators; the result logs at TRACE without
   * the exception.
   */
  public PreconditionFailedException createPreconditionFailed(String className,
                                                              String methodName,
                                                              String messageKey,
                                                              Object arg,
                                                              Throwable cause)
  {
    return createPreconditionFailed(className, methodName, messageKey, new Object[] { arg }, cause);
  }

  public PreconditionFailedException createPreconditionFailed(String className,
                                                              String methodName,
                                                              String messageKey,
                                                              Object[] args,
                                                              Throwable cause)
  {
    return (PreconditionFailedException) getException(HttpStatus.PRECONDITION_FAILED, className, methodName, messageKey, args, cause);
  }


  /**
   * Fixed key HTTPSTATUS_PRECONDITION_FAILED, with the text as its one argument and no cause.
   */
  public PreconditionFailedException createPreconditionFailed(String className, String methodName, String message)
  {
    return (PreconditionFailedException) getException (HttpStatus.PRECONDITION_FAILED,
                                                   className,
                                                   methodName,
                                                   "HTTPSTATUS_PRECONDITION_FAILED",
                                                   message,
                                                   null);
  }


  /**
   * Fixed key HTTPSTATUS_NOT_ACCEPTABLE, with the text as its one argument and no cause; logged at
   * NOTIFICATION.
   */
  public NotAcceptableException createNotAcceptable(String className, String methodName, String message)
  {
    return (NotAcceptableException) getException (HttpStatus.NOT_ACCEPTABLE,
                                                  className,
                                                  methodName,
                                                  "HTTPSTATUS_NOT_ACCEPTABLE",
                                                  message,
                                                  null);
  }

  /**
   * Fixed key HTTPSTATUS_NOTMODIFIED, with the text as its one argument and no cause; logged at
   * TRACE.
   */
  public NotModifiedException createNotModified(String className, String methodName, String message)
  {
    return (NotModifiedException) getException (HttpStatus.NOT_MODIFIED,
                                                className,
                                                methodName,
                                                "HTTPSTATUS_NOTMODIFIED",
                                                message,
                                                null);
  }


  /**
   * Bypasses getException, so nothing is formatted or logged. The status is taken as given rather
   * than fixed by a branch, and the URL is kept for getRedirectURL.
   */
  public RedirectionException createRedirection(String className, String methodName, HttpStatus status, String url)
  {
    return new RedirectionException(status, url);
  }


  /**
   * The cause is stored in the exception, and the SEVERE record carries that exception. The fixed
   * key HTTPSTATUS_INTERNAL_SERVER_ERROR gets no arguments.
   */
  public InternalServerErrorException createInternalServerError(String className, String methodName, Throwable cause)
  {
    return (InternalServerErrorException) getException(HttpStatus.INTERNAL_SERVER_ERRROR,
                                                       className,
                                                       methodName,
                                                       "HTTPSTATUS_INTERNAL_SERVER_ERROR",
                                                       cause);
  }

  /**
   * Text variant: key HTTPSTATUS_INTERNAL_SERVER_ERROR with the text as its one argument and no
   * cause.
   */
  public InternalServerErrorException createInternalServerError(String className, String methodName, String message)
  {
    return (InternalServerErrorException) getException(HttpStatus.INTERNAL_SERVER_ERRROR,
                                                       className,
                                                       methodName,
                                                       "HTTPSTATUS_INTERNAL_SERVER_ERROR",
                                                       message,
                                                       null);
  }


  /**
   * The String arg is wrapped in a one-element array before delegating.
   */
  public InternalServerErrorException createInternalServerError(String className,
                                                                String methodName,
                                                                String messageKey,
                                                                String arg)
  {
    return createInternalServerError(className, methodName, messageKey, new Object[] { arg });
  }

  /**
   * Leaves the log level to the status default, SEVERE.
   */
  public InternalServerErrorException createInternalServerError(String className,
                                                                String methodName,
                                                                String messageKey,
                                                                Object[] args)
  {
    return createInternalServerError(className, methodName, messageKey, args, null);
  }

  /**
   * The only entry point that passes logLevel: null keeps SEVERE, and any other level replaces it.
   * No cause is attached.
   */
  public InternalServerErrorException createInternalServerError(String className,
                                                                String methodName,
                                                                String messageKey,
                                                                Object[] args,
                                                                Level logLevel)
  {
    return (InternalServerErrorException) getException(HttpStatus.INTERNAL_SERVER_ERRROR,
                                                       className,
                                                       methodName,
                                                       messageKey,
                                                       args,
                                                       null,
                                                       logLevel);
  }
  


  /**
   * Hands the logger the bundle key and the raw args rather than the formatted message.
   */
  private void log(Level level, String className, String methodName, String bundleKey, Object[] args, Throwable cause)
  {
    // The comparison uses Level equality, so only WARNING and SEVERE attach the throwable;
    // NOTIFICATION and TRACE records carry none.
    if (level.equals(Level.WARNING) || level.equals(Level.SEVERE))
    {
      mLogger.logp(level, className, methodName, bundleKey, args, cause);
    }
    else
    {
      mLogger.logp(level, className, methodName, bundleKey, args);
    }
  }

}
