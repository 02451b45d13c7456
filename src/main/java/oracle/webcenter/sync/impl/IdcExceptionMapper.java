/*
 * Translates exceptions thrown by the content-server client library into the sync layer's
 * SyncException hierarchy, and builds every result through an injected SyncExceptionFactory.
 * createSyncException dispatches on the client exception's type. Service failures are classified
 * by parsing their status message key with the nested ErrorDetails parser and walking an ordered
 * chain of predicates, falling back to the numeric status code. Protocol failures are classified
 * by HTTP status, and configuration and other failures map to fixed classes. Some service outcomes
 * also replace the message text or format arguments with values read from the response binder.
 */
package oracle.webcenter.sync.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ActionFailedOnWorkflowItemException;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.CannotChangeExtensionWhenRenamingException;
import oracle.webcenter.sync.exception.CannotUpdateUserPermissionException;
import oracle.webcenter.sync.exception.CheckedOutException;
import oracle.webcenter.sync.exception.DeviceIdAlreadyExistsException;
import oracle.webcenter.sync.exception.DeviceNotFoundException;
import oracle.webcenter.sync.exception.FileNotInWorkflowException;
import oracle.webcenter.sync.exception.FileUnscannedException;
import oracle.webcenter.sync.exception.FolderDepthLimitExceededException;
import oracle.webcenter.sync.exception.FormatNotPreviewedException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidPasswordForLinkAccessException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.ItemNotReservedException;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.MemberNotFoundException;
import oracle.webcenter.sync.exception.NotLatestRevisionException;
import oracle.webcenter.sync.exception.NotModifiedException;
import oracle.webcenter.sync.exception.NotificationServerPostMsgException;
import oracle.webcenter.sync.exception.OAuthException;
import oracle.webcenter.sync.exception.PreviewGenerationFailedException;
import oracle.webcenter.sync.exception.PublicLinkExpiryInPastException;
import oracle.webcenter.sync.exception.PublicLinkInvalidPasswordException;
import oracle.webcenter.sync.exception.PublicLinkInvalidScope;
import oracle.webcenter.sync.exception.QuotaExceededException;
import oracle.webcenter.sync.exception.ReservedUserNotMatchedException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.RestoreParentInTrashException;
import oracle.webcenter.sync.exception.RestoreParentMovedException;
import oracle.webcenter.sync.exception.ScanFailedException;
import oracle.webcenter.sync.exception.ServerTooBusyException;
import oracle.webcenter.sync.exception.SitesException;
import oracle.webcenter.sync.exception.SourceInDestinationException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.SyncProtocolException;
import oracle.webcenter.sync.exception.SyncSequenceTooOldException;
import oracle.webcenter.sync.exception.ThumbnailNotFoundException;
import oracle.webcenter.sync.exception.UnableToCopyIntoSelfException;
import oracle.webcenter.sync.exception.UnableToMoveItemsException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.exception.UploadInvalidConfigurationException;
import oracle.webcenter.sync.exception.UserAlreadyHasPermissionException;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no state besides the factory reference, so each mapping call depends only on its arguments
 * and the exception it inspects.
 */
public final class IdcExceptionMapper
{
  /**
   * Instantiates whichever SyncException subclass a mapping path chooses, given the cause, message
   * and format arguments; each path in this class ends in a call to it.
   */
  private final SyncExceptionFactory exceptionFactory;

  public IdcExceptionMapper(SyncExceptionFactory exceptionFactory)
  {
    this.exceptionFactory = exceptionFactory;
  }

  /**
   * The client exception is passed to the factory as the cause in every branch, so the created
   * exception wraps it. ServiceException is tested before ProtocolException so that status-key
   * classification is applied to service failures rather than the coarser HTTP-status mapping.
   */
  public SyncException createSyncException(String msg, IdcClientException e, Object... msgArgs)
  {
    if (e instanceof ServiceException)
    {
      return getExceptionFromServiceException(msg, e, msgArgs);
    }
    else if (e instanceof ProtocolException)
    {
      return getExceptionTypeFromProtocolException(msg, e, msgArgs);
    }
    else if (e instanceof ConfigurationException)
    {
      // Fully qualified because the imported simple name ConfigurationException refers to the
      // client library's class tested just above.
      return exceptionFactory.createException(oracle.webcenter.sync.exception.ConfigurationException.class, e, msg, msgArgs);
    }
    else
    {
      // Also reached when e is null, since instanceof is false for null, giving a
      // SyncContentSpiException with a null cause.
      return exceptionFactory.createException(SyncContentSpiException.class, e, msg, msgArgs);
    }
  }

  private SyncException getExceptionFromServiceException(String msg, IdcClientException e, Object... msgArgs)
  {
    ServiceException serviceException = (ServiceException)e;
    // The status code serves twice: it is appended to the message and it drives the fallback
    // classification when no key predicate matches.
    int errorCode = serviceException.getStatusCode();
    // The key is looked up once and reused for both the message suffix and the ErrorDetails parse.
    String statusKey = getStatusMessageKey((ServiceException)e);
    // For example, msg "Upload failed" with code -17 and key "csFldPathAlreadyExists" yields
    // "Upload failed : errorCode=-17, messageKey=csFldPathAlreadyExists".
    String message = msg + " : errorCode=" + errorCode;
    message += ", messageKey=" + statusKey;
    Class<? extends SyncException> syncExClass;

    // ErrorDetails gets the status message as well as the key because a few predicates, such as
    // the infection and scan checks, search the message text.
    ErrorDetails errDetails = new ErrorDetails(statusKey, serviceException.getStatusMessage());

    // The chain is first-match-wins, so order matters. A key of csScanFailed with a status message
    // containing "infected" becomes InfectedFileException, because isFileInfected is tested before
    // isScanFailed. The invalid-name branch also replaces the detailed message with a fixed
    // sentence.
    if (errDetails.isServiceUndefined()) syncExClass = oracle.webcenter.sync.exception.ConfigurationException.class;
    else if (errDetails.isItemNotExists()) syncExClass = ResourceNotFoundException.class;
    else if (errDetails.isThumbnailNotExist()) syncExClass = ThumbnailNotFoundException.class;
    else if (errDetails.isItemInTrash()) syncExClass = ResourceIsInTrashException.class;
    else if (errDetails.isItemAlreadyExists()) syncExClass = ResourceAlreadyExistsException.class;
    else if (errDetails.isNotLatestRevision()) syncExClass = NotLatestRevisionException.class;
    else if (errDetails.isInvalidName()) { syncExClass = InvalidNameException.class; message = "The name is invalid"; }
    else if (errDetails.isQuotaExceeded()) syncExClass = QuotaExceededException.class;
    else if (errDetails.isInvalidDeviceType()) syncExClass = InvalidRequestException.class;
    else if (errDetails.isBlackListedItemException()) syncExClass = BlackListedItemException.class;
    else if (errDetails.isMaxFileSizeExceededException())
    {
      // The caller's arguments are discarded in favour of the parameters parsed from the key. For
      // example, "csMaxFileSizeExceeded,2048,1024" gives {0}=2048 and {1}=1024 in the replacement
      // template below.
      msgArgs = errDetails.getErrorKeyParams();
      syncExClass = MaxFileSizeExceededException.class;
      message = "File size {0} is greater than maximum allowed file size of {1}";
    }
    else if (errDetails.isFileInfected()) syncExClass = InfectedFileException.class;
    else if (errDetails.isFileUnscanned()) syncExClass = FileUnscannedException.class;
    else if (errDetails.isScanFailed()) syncExClass = ScanFailedException.class;
    else if (errDetails.isCannotChangeExtensionsWhenRenaming()) syncExClass = CannotChangeExtensionWhenRenamingException.class;
    else if (errDetails.isSecurityValidationFailed()) syncExClass = UnauthorizedException.class;
    else if (errDetails.isCheckedOut()) syncExClass = CheckedOutException.class;
    else if (errDetails.isInvalidUploadConfig()) syncExClass = UploadInvalidConfigurationException.class;
    else if (errDetails.isServerTooBusy())
    {
      syncExClass = ServerTooBusyException.class;
      // The value of the retry-after header from the binder becomes argument {0} for the busy
      // exception.
      msgArgs = getServerTooBusyMessageArgs((ServiceException)e);
    }
    else if (errDetails.isFolderDepthLimitExceeded()) syncExClass = FolderDepthLimitExceededException.class;
    else if (errDetails.isUnableToRestoreWhenParentInTrashException()) syncExClass = RestoreParentInTrashException.class;
    else if (errDetails.isUnableToRestoreWhenParentMovedException()) syncExClass = RestoreParentMovedException.class;
    else if (errDetails.isNotificationServerPostMsgException()) syncExClass = NotificationServerPostMsgException.class;
    else if (errDetails.isNotificationUnknownDeviceIdException()) syncExClass = ResourceNotFoundException.class;
    else if (errDetails.isUserAlreadyHasPermission()) syncExClass = UserAlreadyHasPermissionException.class;
    else if (errDetails.isNonexistentMember()) syncExClass = MemberNotFoundException.class;
    else if (errDetails.isCannotUpdatePermissions()) syncExClass = CannotUpdateUserPermissionException.class;
    else if (errDetails.isFormatNotPreviewed() || errDetails.isTooLargeToPreview()) syncExClass = FormatNotPreviewedException.class;
    else if (errDetails.isPreviewGenerationFailed()) syncExClass = PreviewGenerationFailedException.class;
    else if (errDetails.isReservedUserNotMatched())
    {
      syncExClass = ReservedUserNotMatchedException.class;
      // All three reservation outcomes share the same argument layout read from the binder.
      msgArgs = getReservationMessageArgs((ServiceException)e);
    }
    else if (errDetails.isItemNotReserved())
    {
      syncExClass = ItemNotReservedException.class;
      msgArgs = getReservationMessageArgs((ServiceException)e);
    }
    else if (errDetails.isItemAlreadyReserved())
    {
      syncExClass = ItemAlreadyReservedException.class;
      msgArgs = getReservationMessageArgs((ServiceException)e);
    }
    else if (errDetails.isSourceInDestination()) syncExClass = SourceInDestinationException.class;
    else if (errDetails.isUnableToMoveItems() || errDetails.isUnableToMoveItemIntoItself())
      syncExClass = UnableToMoveItemsException.class;
    else if (errDetails.isUnableToCopyItemIntoItself()) syncExClass = UnableToCopyIntoSelfException.class;
    else if (errDetails.isPublicLinkExpiryInThePast()) syncExClass = PublicLinkExpiryInPastException.class;
    else if (errDetails.isPublicLinkInvalidPasswordTooShort() || errDetails.isPublicLinkInvalidPasswordTooLong())
      syncExClass = PublicLinkInvalidPasswordException.class;
    else if (errDetails.isInvalidPasswordForPublicLinkAccess() || errDetails.isPasswordRequiredForPublicLinkAccess())
      syncExClass = InvalidPasswordForLinkAccessException.class;
    else if (errDetails.isInvalidPublicLinkScope())
    {
      syncExClass = PublicLinkInvalidScope.class;
    }
    else if (errDetails.isNotInWorkflow()) syncExClass = FileNotInWorkflowException.class;
    else if (errDetails.isWorkflowNotInContributionStep()
      || errDetails.isWorkflowNotReviewerForStep()
      || errDetails.isWorkflowItemDeleteFailed())
      syncExClass = ActionFailedOnWorkflowItemException.class;
    else if (errDetails.isCannotUpdateItemMetadata()
      || errDetails.isNoPermissionForOperation())
      syncExClass = AccessDeniedException.class;
    else if (errDetails.isOAuth())
    {
      // Any key containing "csOAuth" lands here, so each specific OAuth key predicate below maps
      // to this one class.
      syncExClass = OAuthException.class;
    }
    else if (errDetails.isSites())
    {
      // Substring match, so any key containing "csSCS" becomes SitesException.
      syncExClass = SitesException.class;
    }
    else if (errDetails.isSyncSequenceTooOldException()) syncExClass = SyncSequenceTooOldException.class;
    else if (errDetails.isSyncDeviceNotExist()) syncExClass = DeviceNotFoundException.class;
    else if (errDetails.isSyncDeviceIdAlreadyExists()) syncExClass = DeviceIdAlreadyExistsException.class;
    else syncExClass = getExceptionTypeFromErrorCode(errorCode);

    // Here syncExClass comes from the predicate chain, or from the numeric status code when
    // nothing matched, including when no status key was found at all.
    return exceptionFactory.createException(syncExClass, e, message, msgArgs);
  }

  /**
   * Maps the raw service status code to a class when the key gave no answer; unlisted codes,
   * including zero, fall to the default.
   */
  private Class<? extends SyncException> getExceptionTypeFromErrorCode(int errorCode)
  {
    Class<? extends SyncException> syncExClass;
    switch (errorCode)
    {
      // Item not found
      case -16:
        syncExClass = ResourceNotFoundException.class;
        break;
      // Item Exist, but should not exists
      case -17:
        syncExClass = ResourceAlreadyExistsException.class;
        break;
      // Both codes share AccessDeniedException.
      case -18:
      case -20:
        syncExClass = AccessDeniedException.class;
        break;
      // Three distinct codes collapse to InvalidRequestException.
      case -27:
      case -96:
      case -97:
        syncExClass = InvalidRequestException.class;
        break;
      // Default matches the generic class used in createSyncException for unrecognised client
      // exceptions.
      default:
        syncExClass = SyncContentSpiException.class;
    }
    return syncExClass;
  }

  private SyncException getExceptionTypeFromProtocolException(String msg, IdcClientException e,
    Object... msgArgs)
  {
    Class<? extends SyncException> syncExClass;

    // Status codes are tested before the I/O-cause check, so a 404 with an underlying I/O cause
    // still becomes ResourceNotFoundException. Unlike the service path, msg is passed on without
    // an errorCode suffix. Both 401/403 and 302 map to UnauthorizedException.
    int httpStatus = SyncProtocolException.getHttpStatus(e);
    if (httpStatus == 401 || httpStatus == 403) syncExClass = UnauthorizedException.class;
    else if (httpStatus == 412)  syncExClass = NotLatestRevisionException.class;
    else if (httpStatus == 304) syncExClass = NotModifiedException.class;
    else if (httpStatus == 404) syncExClass = ResourceNotFoundException.class;
    else if (httpStatus == 302) syncExClass = UnauthorizedException.class;
    else if (SyncIOException.getIOExceptionCause(e) != null) syncExClass = SyncIOException.class;
    else syncExClass = SyncProtocolException.class;
    return exceptionFactory.createException(syncExClass, e, msg, msgArgs);
  }

  /**
   * Static so it can be used without a mapper instance. The key comes from the binder's local
   * StatusMessageKey, and trimToNull makes a blank or whitespace-only value count as absent. In
   * that case the TaskList result set is consulted. Returns null when neither source yields a key.
   */
  public static String getStatusMessageKey(ServiceException serviceException)
  {
    String statusKey = StringUtils.trimToNull(serviceException.getBinder().getLocal("StatusMessageKey"));
    if (statusKey == null)
    {
      if (serviceException.getBinder() == null) return statusKey;
      // No TaskList result set means no fallback key, so null is returned.
      if (serviceException.getBinder().getResultSet("TaskList") == null) return statusKey;
      DataResultSet taskList = serviceException.getBinder().getResultSet("TaskList");
      // A result set with no row list also yields null.
      if (taskList.getRows() == null) return statusKey;
      // take the message of the first failed task in the TaskList result set
      Iterator<DataObject> iterator = taskList.getRows().iterator();
      while (iterator.hasNext())
      {
        DataObject taskObject = iterator.next();
        // Compares against the string "0"; StringUtils.equals returns false rather than throwing
        // when the field is missing.
        if (StringUtils.equals(taskObject.get("taskWasSuccessful"), "0"))
        {
          // The task message becomes the key that ErrorDetails parses, and it can itself be null.
          // When no row failed, the loop runs out and null is returned.
          statusKey = taskObject.get("taskMessage");
          break;
        }
      }
    }
    return statusKey;
  }

  /**
   * Both conditions must hold: code -17 and a selected key of exactly
   * csSyncDeviceNameAlreadyExists. Because errorKey is the last specific segment,
   * "X!csSyncDeviceNameAlreadyExists" with code -17 returns true. The private errorKey field is
   * readable here because ErrorDetails is nested in this class.
   */
  public boolean isDuplicateDeviceName(ServiceException e)
  {
    ErrorDetails errDetails = new ErrorDetails(e);
    return e.getStatusCode() == -17
      && StringUtils.equals("csSyncDeviceNameAlreadyExists", errDetails.errorKey);
  }

  /**
   * Returns three positional arguments: {0} the reserving user's full name, {1} the reservation
   * date and {2} the reserving user's id, each read from the binder's local values.
   */
  public Object[] getReservationMessageArgs(ServiceException serviceException)
  {
    return new Object[]{serviceException.getBinder().getLocal("fReservedByFullName"),
      serviceException.getBinder().getLocal("fReservationDate"), serviceException.getBinder().getLocal("fReservedBy")};
  }

  public Object[] getServerTooBusyMessageArgs(ServiceException serviceException)
  {
    // Sized for three arguments, but only slot 0 is filled; slots 1 and 2 stay null.
    Object[] args = new Object[3];
    args[0] = serviceException.getBinder().getLocal("header#retry-after");
    return args;
  }

  /**
   * Parses a status message key of the form "seg!seg!...", where each segment is a key optionally
   * followed by comma-separated parameters. It keeps the whole chain in smKey and picks one
   * segment as errorKey. The is* predicates test errorKey, its parameters, the full chain or the
   * raw status message.
   */
  public static class ErrorDetails
  {
    /**
     * Remains null when the status key is null or empty.
     */
    private String smKey = null;
    private String errorKey = null;
    /**
     * Stays null until a segment containing a comma after its first character is parsed.
     */
    private String[] errorKeyParams = null;
    /**
     * The raw status message, kept for predicates that search free text.
     */
    private String statusMessage;

    private static final String ERROR_SEPARATOR = "!";
    private static final String PARAM_SEPARATOR = ",";
    /**
     * Generic wrapper keys that say nothing about the actual failure, so the constructor steps
     * back past them to an earlier, more specific segment.
     */
    private static final Set<String> UNSPECIFIC_ERROR_KEYS = new HashSet<String>(
      Arrays.asList("csUnprivilegedSystemError", "syJavaExceptionWrapper", "syExceptionType", "$"));

    /**
     * With a null or empty key, smKey and errorKey stay null, so each equals or contains check
     * against them returns false.
     */
    public ErrorDetails(String statusKey, String statusMessage)
    {
      this.statusMessage = statusMessage;
      if (StringUtils.isNotEmpty(statusKey))
      {
        // In special cases stat keys start with !
        if (statusKey.startsWith(ERROR_SEPARATOR))
        {
          // Without this, splitting "!a!b" would give a leading empty segment, because
          // String.split keeps leading empty strings.
          statusKey = statusKey.substring(1);
        }
        smKey = statusKey;
        // Removes escaped separators "\!" entirely so they do not act as segment boundaries. For
        // example, "a\!b!c" becomes "ab!c" and then splits into "ab" and "c".
        smKey = StringUtils.replace(smKey, "\\" + ERROR_SEPARATOR, "");
        String[] errors = smKey.split(ERROR_SEPARATOR);
        // The last segment is the first candidate for errorKey.
        setErrorKeyAndParams(errors[errors.length - 1]);

        // Walks backward while the current errorKey is generic. For
        // "csFldPathAlreadyExists!csUnprivilegedSystemError", the loop starts on the generic last
        // key and moves to errors[0]. If every segment is generic, errorKey ends as errors[0]
        // anyway.
        for (int i = errors.length - 1; i > 0; i--)
        {
          if (!UNSPECIFIC_ERROR_KEYS.contains(errorKey))
          {
            break;
          }
          // A segment without parameters leaves errorKeyParams as set by a later segment, so
          // parameters can come from a different segment than the chosen key.
          setErrorKeyAndParams(errors[i - 1]);
        }
      }
    }

    public ErrorDetails(ServiceException serviceException)
    {
      // Convenience constructor that reads the key through getStatusMessageKey and takes the
      // message from the same exception.
      this(getStatusMessageKey(serviceException), serviceException.getStatusMessage());
    }

    private void setErrorKeyAndParams(String errorString)
    {
      // index > 0 means a comma at position 0, or no comma, keeps the whole segment as the key.
      // For example, "csCheckinFieldTooLong,apTitleDocTitle" gives key csCheckinFieldTooLong and
      // params ["apTitleDocTitle"].
      int index = errorString.indexOf(PARAM_SEPARATOR);
      if (index > 0)
      {
        this.errorKey = errorString.substring(0, index);
        errorKeyParams = errorString.substring(index + 1).split(PARAM_SEPARATOR);
      }
      else
      {
        this.errorKey = errorString;
      }
    }

    public String[] getErrorKeyParams()
    {
      // Returns the internal array, which may be null.
      return errorKeyParams;
    }

    public boolean isServiceUndefined()
    {
      return StringUtils.equals("csNoServiceDefined", errorKey);
    }

    public boolean isItemNotExists()
    {
      // Either of two keys counts as a missing item.
      return StringUtils.equals("csFldDoesNotExist", errorKey)
        || StringUtils.equals("csItemNoLongerInSystem", errorKey);
    }

    public boolean isThumbnailNotExist()
    {
      return StringUtils.equals("csItemNoThumbnail", errorKey);
    }

    public boolean isItemInTrash()
    {
      // Covers several trash-related keys, for reading, creating, reserving, clearing reservations
      // and acting on items, so they all map to one exception.
      return StringUtils.equals("csFldItemInTrash", errorKey)
        || StringUtils.equals("csFldCantCreateItemInTrash", errorKey)
        || StringUtils.equals("csFldCannotReserveItemInTrash", errorKey)
        || StringUtils.equals("csFldCannotClearReservationItemInTrash", errorKey)
        || StringUtils.equals("csFldCantActOnItemInTrash", errorKey);
    }

    public boolean isItemAlreadyExists()
    {
      return StringUtils.equals("csFldPathAlreadyExists", errorKey);
    }

    public boolean isNotLatestRevision()
    {
      return StringUtils.equals("csRevIsNotLatest",errorKey);
    }

    public boolean isInvalidName()
    {
      // Most alternatives are exact key matches. The last one applies only when
      // csCheckinFieldTooLong carries apTitleDocTitle as its first parameter, so an over-long
      // value in another field does not count as an invalid name.
      return StringUtils.equals("csFldMustSpecifyItemName", errorKey)
        || StringUtils.equals("csFldMustSpecifyFolderName", errorKey)
        || StringUtils.equals("csItemMustSpecifyName", errorKey)
        || StringUtils.equals("csFldSpecifiedItemNameIsTooLong", errorKey)
        || StringUtils.equals("csFldItemNameSpecifiedIsTooLong", errorKey)
        || StringUtils.equals("csFldSpecifiedFolderNameIsTooLong", errorKey)
        || StringUtils.equals("csItemSpecifiedNameIsTooLong", errorKey)
        || StringUtils.equals("csPathSegmentContainsIllegalCharacter", errorKey)
        || StringUtils.equals("csFldFolderRestrictedWithThatName", errorKey)
        || StringUtils.equals("csFldItemRestrictedWithThatName", errorKey)
        || StringUtils.equals("csFldNameNoQuestionAmpersandMarks", errorKey)
        || StringUtils.equals("csFldNameNoQuestionAmpersandHash", errorKey)
        || StringUtils.equals("csFldNameNoConsecutiveSpaces", errorKey)
        || StringUtils.equals("csFldItemNameNoSpacePrefixSuffix", errorKey)
        || StringUtils.equals("csFldNameNoSpacePrefixSuffix", errorKey)
        || StringUtils.equals("csItemNameNoSpaceSuffix", errorKey) // The name ends with a space which is not accepted.
        || StringUtils.equals("csItemNameNoSpacePrefix", errorKey) // The name starts with a space which is not accepted.
        || StringUtils.equals("csItemNameNoDots", errorKey) // The name can not be completely made up of dots.
        || (StringUtils.equals("csCheckinFieldTooLong", errorKey) && errorKeyParams != null
          && StringUtils.equals("apTitleDocTitle", errorKeyParams[0])); // The title field is too long.
    }

    public boolean isQuotaExceeded()
    {
      return StringUtils.equals("csFldQuotaSizeExceeded", errorKey);
    }

    public boolean isInvalidDeviceType()
    {
      return StringUtils.equals("csSyncServiceUnknownDeviceType", errorKey);
    }

    public boolean isBlackListedItemException()
    {
      return StringUtils.equals("csBlackListedExtension", errorKey);
    }

    public boolean isMaxFileSizeExceededException()
    {
      return StringUtils.equals("csMaxFileSizeExceeded", errorKey);
    }

    public boolean isFileInfected()
    {
      // Also true when the raw status message contains "infected" (case-sensitive), whatever the
      // key is.
      return StringUtils.equals("csFileInfected", errorKey)
        ||  StringUtils.equals("csCheckInFileInfected", errorKey)
        ||  StringUtils.contains(statusMessage, "infected");
    }

    public boolean isScanFailed()
    {
      // Besides the key, matches two phrases anywhere in the status message; both are
      // case-sensitive.
      return StringUtils.equals("csScanFailed", errorKey)
        || StringUtils.contains(statusMessage, "unable to scan")
        || StringUtils.contains(statusMessage, "container violation");
    }

    public boolean isFileUnscanned()
    {
      return StringUtils.equals("csFileUnscanned", errorKey);
    }

    public boolean isCannotChangeExtensionsWhenRenaming()
    {
      return StringUtils.equals("csFldCanNotChangeExtensionsWhenRenaming", errorKey);
    }

    public boolean isSecurityValidationFailed()
    {
      return StringUtils.equals("csSecurityValidationFailed", errorKey);
    }

    public boolean isCheckedOut()
    {
      return StringUtils.equals("csCheckOutStateOkAuthorCheckIn", errorKey);
    }

    public boolean isInvalidUploadConfig()
    {
      // Checks the whole chain, not the selected key, so both fragments may appear in any segments
      // and in any order.
      return StringUtils.contains(smKey, "csUnableToCheckIn") && StringUtils.contains(smKey, "apValueRequired");
    }

    public boolean isServerTooBusy()
    {
      // Four throttling or overload keys all count as server-busy.
      return StringUtils.equals("csServerTooBusy", errorKey)
        || StringUtils.equals("csUserThrottleLimitReached", errorKey)
        || StringUtils.equals("csClientThrottleLimitReached", errorKey)
        || StringUtils.equals("csClientUserThrottleLimitReached", errorKey);
    }

    public boolean isFolderDepthLimitExceeded()
    {
      return StringUtils.equals("csFldFolderDepthLimitExceeded", errorKey);
    }

    public boolean isUnableToRestoreWhenParentInTrashException()
    {
      return StringUtils.equals("csFldUnableToRestoreItemWhenParentIsInTrash", errorKey);
    }

    public boolean isUnableToRestoreWhenParentMovedException()
    {
      return StringUtils.equals("csFldUnableToRestoreItemWhenParentHasMoved", errorKey);
    }

    public boolean isNotificationServerPostMsgException()
    {
      return StringUtils.equals("csNotificationServerPostMsgErr", errorKey);
    }

    public boolean isNotificationUnknownDeviceIdException()
    {
      // The parameter guards prevent indexing into a missing or empty array; only a first
      // parameter of dDeviceGUID counts.
      return StringUtils.equals("csNotificationInvalidParam", errorKey)
        && errorKeyParams != null && errorKeyParams.length > 0 && errorKeyParams[0].equals("dDeviceGUID");
    }

    public boolean isUserAlreadyHasPermission()
    {
      return StringUtils.equals("csUserAlreadyHasAccessToFolder", errorKey)
        || StringUtils.equals("csFolderAlreadyShared", errorKey);
    }

    public boolean isNonexistentMember()
    {
      return StringUtils.equals("csUserHasNotBeenShared", errorKey);
    }

    public boolean isCannotUpdatePermissions()
    {
      return StringUtils.equals("csUnableToEditRoleOnFolderOwner", errorKey)
        || StringUtils.equals("csUnableToEditSharingRoleOnFolderOwner", errorKey);
    }

    public boolean isFormatNotPreviewed()
    {
      return StringUtils.equals("csGeneratePreviewErrorFormatNotPreviewed", errorKey);
    }

    public boolean isPreviewGenerationFailed()
    {
      return StringUtils.equals("csGeneratePreviewFailed", errorKey);
    }

    public boolean isTooLargeToPreview()
    {
      return StringUtils.equals("csDynConvFileTooLarge", errorKey);
    }

    public boolean isReservedUserNotMatched()
    {
      return StringUtils.equals("csFldReservedUserNotMatched", errorKey);
    }

    public boolean isItemNotReserved()
    {
      return StringUtils.equals("csFldThisItemIsNotReserved", errorKey);
    }

    public boolean isItemAlreadyReserved()
    {
      return StringUtils.equals("csFldThisItemIsAlreadyReserved", errorKey);
    }

    public boolean isSourceInDestination()
    {
      return StringUtils.equals("csFldSourceInDestination", errorKey);
    }

    public boolean isUnableToMoveItems()
    {
      return StringUtils.equals("csFldUnableToMoveItems", errorKey);
    }

    public boolean isUnableToMoveItemIntoItself()
    {
      return StringUtils.equals("csFldCantMoveItemIntoItself", errorKey);
    }

    public boolean isUnableToCopyItemIntoItself()
    {
      return StringUtils.equals("csFldCantCopyItemIntoItself", errorKey);
    }

    public boolean isUnprivilegedSystemError()
    {
      // Searches the full chain rather than errorKey, so it still sees the generic key that the
      // constructor skipped. A match at index 0 is not counted, because the test is > 0.
      return smKey.indexOf("csUnprivilegedSystemError") > 0;
    }

    public boolean isPublicLinkExpiryInThePast()
    {
      return StringUtils.equals("csSharedLinkExpirationDateIsInThePast", errorKey);
    }

    public boolean isPublicLinkInvalidPasswordTooShort()
    {
      // Combines the selected key with context found anywhere in the chain, so a short password
      // only counts when it arose while creating or editing a shared link.
      return StringUtils.equals("csPasswordTooShort", errorKey)
        && (StringUtils.contains(smKey, "csUnableToCreateSharedLink") || StringUtils.contains(smKey, "csUnableToEditSharedLink"));
    }

    public boolean isPublicLinkInvalidPasswordTooLong()
    {
      // Mirrors the too-short check for the too-long key, with the same shared-link context
      // requirement.
      return StringUtils.equals("csPasswordTooLong", errorKey)
        && (StringUtils.contains(smKey, "csUnableToCreateSharedLink") || StringUtils.contains(smKey, "csUnableToEditSharedLink"));
    }

    public boolean isInvalidPasswordForPublicLinkAccess()
    {
      return StringUtils.equals("csInvalidPasswordForLinkAccess", errorKey);
    }

    public boolean isPasswordRequiredForPublicLinkAccess()
    {
      return StringUtils.equals("csAccessCodeRequiredForLinkAccess", errorKey);
    }

    public boolean isInvalidPublicLinkScope()
    {
      return StringUtils.equals("csLinkScopeNotAllowed", errorKey);
    }

    /**
     * Exact match on the link-expiry limit key.
     */
    public boolean isPublicLinkExpiryBeyondMax()
    {
      return StringUtils.equals("csLinkExpirationBeyondMaxAllowed", errorKey);
    }

    public boolean isNotInWorkflow()
    {
      return StringUtils.equals("csWfDocNotInWorkflow", errorKey);
    }

    public boolean isWorkflowNotInContributionStep()
    {
      // Exact-match workflow keys; in the mapper's chain, this one and the next two share
      // ActionFailedOnWorkflowItemException.
      return StringUtils.equals("csWfDocNotInTypeStep_contributor", errorKey);
    }

    public boolean isWorkflowNotReviewerForStep()
    {
      return StringUtils.equals("csWfNotReviewerForStep", errorKey);
    }

    public boolean isWorkflowItemDeleteFailed()
    {
      return StringUtils.equals("csFldCanNotDeleteDocumentInWorkflow", errorKey);
    }

    public boolean isNoPermissionForOperation()
    {
      return StringUtils.equals("csFldNoPermissionToOperation", errorKey);
    }

    public boolean isSyncSequenceTooOldException()
    {
      return StringUtils.equals("csSyncSequenceTooOld", errorKey);
    }

    public boolean isSyncDeviceNotExist()
    {
      return StringUtils.equals("csSyncDeviceDoesNotExist", errorKey);
    }

    public boolean isSyncDeviceIdAlreadyExists()
    {
      return StringUtils.equals("csSyncDeviceGUIDAlreadyExists", errorKey);
    }

    public boolean isCannotUpdateItemMetadata()
    {
      // In the mapper's chain, this check and isNoPermissionForOperation both lead to
      // AccessDeniedException.
      return StringUtils.equals("csCannotChangeEntityFields", errorKey);
    }

    public boolean isChangeOfOwnerNotAllowed()
    {
      return StringUtils.equals("csFldChangeOfOwnerNotAllowed", errorKey);
    }

    public boolean isOAuth()
    {
      // Substring test against errorKey, which is null-tolerant and returns false when no key was
      // parsed.
      return StringUtils.contains(errorKey, "csOAuth");
    }

    public boolean isSites()
    {
      // Same substring approach as isOAuth, keyed on "csSCS".
      return StringUtils.contains(errorKey, "csSCS");
    }

    public boolean isOAuthMissingAuthId()
    {
      // Each of the specific OAuth keys tested from here on also contains "csOAuth", so each one
      // also satisfies isOAuth.
      return StringUtils.equals("csOAuthMissingAuthID", errorKey);
    }

    public boolean isOAuthRevokedAuthId()
    {
      return StringUtils.equals("csOAuthRevokedAuthID", errorKey);
    }

    public boolean isOAuthInvalidDeviceID()
    {
      // Accepts two device-related keys.
      return StringUtils.equals("csOAuthInvalidDeviceID", errorKey)
        || StringUtils.equals("csOAuthInvalidDeviceIDAuthID", errorKey);
    }

    public boolean isOAuthMissingUser()
    {
      return StringUtils.equals("csOAuthMissingUser", errorKey);
    }

    public boolean isOAuthInactiveUser()
    {
      return StringUtils.equals("csOAuthInactiveUser", errorKey);
    }

    public boolean isOAuthNotDeviceOwner()
    {
      return StringUtils.equals("csOAuthNotDeviceOwner", errorKey);
    }

    public boolean isOAuthCannotGetClientID()
    {
      return StringUtils.equals("csOAuthCannotGetClientID", errorKey);
    }

    public boolean isOAuthCannotFindTokenURL()
    {
      return StringUtils.equals("csOAuthCannotFindTokenURL", errorKey);
    }

    public boolean isOAuthMissingDeviceID()
    {
      return StringUtils.equals("csOAuthMissingDeviceID", errorKey);
    }
  }
}
