/*
 * Turns an exception from a sync task into a user-facing message, a watermark image and a one-time
 * toast. getErrorMessage maps known sync exception types to localized strings. The constructor
 * that takes an exception falls back to a given string resource when no type matches. Static
 * helpers classify errors as connectivity problems, or as interruptions found anywhere in the
 * cause chain.
 */
package com.oracle.content.mobile.api;

import android.content.Context;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;

import java.util.concurrent.CancellationException;

import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.QuotaExceededException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.RestoreParentInTrashException;
import oracle.webcenter.sync.exception.RestoreParentMovedException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

/**
 * Wraps an error reported by {@link SyncAsyncTask}.
 */
public final class SyncFailure {
    /**
     * Public and not final, so callers may replace the message after construction. A null value
     * suppresses the toast.
     */
    public String errorMsgText;
    public final Exception cause;
    /**
     * Set after the first showToast call, so each failure is toasted at most once.
     */
    private boolean toasted = false;

    /**
     * Create a failure using the given error message.
     */
    public SyncFailure(int errorMsg, Exception cause) {
        // The resource id is resolved right away through the application context.
        this.errorMsgText = getString(errorMsg);
        this.cause = cause;
    }

    public SyncFailure(Exception cause, int alternateErrorMessage) {
        this.cause = cause;
        // Example: an UnauthorizedException yields the unauthorized message. An exception type not
        // listed in getErrorMessage returns null here, so the alternate resource is used.
        String errorMsg = getErrorMessage(cause);
        this.errorMsgText = errorMsg == null
                ? getString(alternateErrorMessage)
                : errorMsg;
    }

    public SyncFailure(String errorMessageText, Exception cause) {
        this.errorMsgText = errorMessageText;
        this.cause = cause;
    }

    private static String getString(int errorMsg) {
        return ContentApplication.appCtx().getString(errorMsg);
    }

    /**
     * Show a toast if not already done so.
     */
    public void showToast(Context context) {
        // Marked as toasted even when there is no text, so a later call will not show anything
        // either.
        if (!toasted) {
            if (errorMsgText != null) {
                Toast.makeText(context, errorMsgText, Toast.LENGTH_LONG).show();
            }
            toasted = true;
        }
    }

    public int getBoilerplateImage() {
        // Uses the same three exception types that getErrorMessage maps to the
        // connection-unavailable message.
        return (isConnectivityIssue(cause))
                ? R.drawable.watermark_offline
                : R.drawable.watermark_error;
    }

    /**
     * Checks run in order and the first matching instanceof wins. Returns null for null or for any
     * unlisted type, which callers treat as "use a default message".
     */
    public static String getErrorMessage(Exception e) {
        if (e instanceof AccessDeniedException) {
            return getString(R.string.error_access_denied);
        }
        if (e instanceof UnauthorizedException) {
            return getString(R.string.error_unauthorized);
        }
        if (e instanceof SyncIOException || e instanceof ServerNotInitializedException || e instanceof ConnectivityException) {
            return getString(R.string.no_connection_server_unavailable);
        }
        if (e instanceof ResourceIsInTrashException) {
            return getString(R.string.error_resource_in_trash);
        }
        if (e instanceof QuotaExceededException) {
            return getString(R.string.error_quota_exceeded);
        }

        if (e instanceof ResourceAlreadyExistsException) {
            return getString(R.string.error_item_already_exists);
        }
        if (e instanceof RestoreParentInTrashException) {
            return getString(R.string.error_restore_parent_in_trash);
        }
        if (e instanceof RestoreParentMovedException) {
            return getString(R.string.error_restore_parent_moved);
        }
        if (e instanceof ResourceNotFoundException) {
            return getString(R.string.error_resource_not_found);
        }
        return null;
    }

    /**
     * @return True if the given error is due to a connectivity issue
     */
    public static boolean isConnectivityIssue(Throwable error) {
        return error instanceof SyncIOException || error instanceof ServerNotInitializedException || error instanceof ConnectivityException;
    }

    /**
     * Walks the cause chain from the given throwable. For example, a SyncException caused by an
     * InterruptedException returns true. A null argument, or a chain with no InterruptedException
     * or CancellationException, returns false.
     */
    public static boolean isInterrupted(Throwable e) {
        while (e != null) {
            if (e instanceof InterruptedException || e instanceof CancellationException) {
                return true;
            }
            e = e.getCause();
        }
        return false;
    }
}
