/*
 * Wraps the outcome of one upload: the task that ran and, on failure, the exception it ended with.
 * Two getters turn that exception into a user-facing message and a ResultType category, each
 * through an ordered instanceof chain. Each getter computes its value once and keeps it in a
 * field, so later calls return the same value. UploadService reads both when it builds the result
 * notification.
 */
package com.oracle.content.mobile.android.upload;

import android.content.res.Resources;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncFailure;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.util.FormatUtil;

import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.CheckedOutException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.NotLatestRevisionException;
import oracle.webcenter.sync.exception.QuotaExceededException;
import oracle.webcenter.sync.exception.ReservedUserNotMatchedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.UploadInvalidConfigurationException;

public final class UploadResult {
	/**
	 * Null when the upload succeeded; set only by the constructor and never changed.
	 */
	private final Exception exception;
	private final UploadTask task;

	/**
	 * Lazily filled cache; stays null until getErrorMessage is first called.
	 */
	private String errorMessage;
	/**
	 * Lazily filled cache for getResultType; null means not yet computed.
	 */
	private ResultType resultType;

	public UploadResult(UploadTask task) {
		this.task = task;
		this.exception = null;
	}

	public UploadResult(UploadTask task, Exception e) {
		this.task = task;
		this.exception = e;
	}

	public UploadTask getTask() {
		return this.task;
	}
	
	public Exception getException() {
		return exception;
	}
	
	/**
	 * Branches are tested top to bottom, so an exception that matches an earlier instanceof never
	 * reaches a later one. The chosen string is stored in errorMessage, so resources are read only
	 * on the first call.
	 */
	public String getErrorMessage() {
		final Resources res;
		if (errorMessage == null) {
			res = ContentApplication.appCtx().getResources();
			// Both byte counts go through FormatUtil.formatBytes, so the message shows two
			// readable sizes (the file's size and the limit) in the template's two slots.
			if (exception instanceof MaxFileSizeExceededException) {
				final MaxFileSizeExceededException ex = (MaxFileSizeExceededException) exception;
				final String filesize = FormatUtil.formatBytes(res, ex.getFileSize());
				final String max = FormatUtil.formatBytes(res, ex.getMaxFileSize());
				errorMessage = res.getString(R.string.notification_upload_fail_maxsize, filesize, max);
			} else if	(exception instanceof BlackListedItemException) {
				errorMessage = res.getString(R.string.notification_upload_fail_blacklist);
			} else if (exception instanceof QuotaExceededException) {
				errorMessage = res.getString(R.string.notification_upload_fail_quota);
			} else if (exception instanceof InfectedFileException) {
				errorMessage = res.getString(R.string.notification_upload_fail_virus);
			} else if (exception instanceof BlackListedItemException) {
				errorMessage = res.getString(R.string.notification_upload_fail_blacklist);
			} else if (exception instanceof NotLatestRevisionException) {
				errorMessage = res.getString(R.string.notification_upload_fail_not_latest);
			} else if (exception instanceof CheckedOutException) {
				errorMessage = res.getString(R.string.notification_upload_fail_already_checkedout);
			} else if (exception instanceof UploadInvalidConfigurationException) {
				errorMessage = res.getString(R.string.notification_upload_fail_wrong_config);
			} else if (exception instanceof ReservedUserNotMatchedException) {
				// The template takes the reserving user's full name, taken from the exception.
				final ReservedUserNotMatchedException e = (ReservedUserNotMatchedException) exception;
				errorMessage = res.getString(R.string.notification_upload_fail_already_reserved, e.getReservedByFullName());
			} else if (SyncFailure.isInterrupted(exception)) {
				errorMessage = res.getString(R.string.notification_upload_cancel_text);
			}else  if ((errorMessage = SyncFailure.getErrorMessage(exception)) == null) {
				errorMessage = res.getString(R.string.notification_upload_fail_text);
			}
		}
		return errorMessage;
	}
	
	public ResultType getResultType() {
		// A null exception gives SUCCESS. The interrupted check is made only after the specific
		// server exceptions, and anything left over becomes FAIL.
		if (resultType == null) {
			if (exception == null) {
				resultType = ResultType.SUCCESS;
			} else if (exception instanceof InfectedFileException) {
				resultType = ResultType.VIRUS;
			} else if (exception instanceof NotLatestRevisionException) {
				resultType = ResultType.NOT_LATEST_REVISION;
			} else if (exception instanceof AccessDeniedException) {
				resultType = ResultType.NO_PERMISSION;
			} else if (exception instanceof ResourceIsInTrashException) {
				resultType = ResultType.ITEM_IN_TRASH;
			} else if (exception instanceof ResourceNotFoundException) {
				resultType = ResultType.ITEM_NOT_FOUND;
			} else if (SyncFailure.isInterrupted(exception)) {
				resultType = ResultType.CANCELLED;
			} else {
				resultType = ResultType.FAIL;
			}
		}
		return resultType;
	}

}
