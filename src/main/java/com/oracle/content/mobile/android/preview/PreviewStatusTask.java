/*
 * Fetches the server's preview status for one file revision on a background thread and reports the
 * outcome to a callback on the UI thread. doInBackground installs the request context, gets the
 * client for the file's server account and runs executePreviewTask. That method reads the current
 * status, asks the server to generate a preview if it isn't ready, then polls once a second until
 * it is, publishing each interim status as a Progress state. Any failure becomes a PreviewError
 * stored in a field, and onPostExecute sends either that error or the final status to the
 * callback.
 */
package com.oracle.content.mobile.android.preview;

import android.os.AsyncTask;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.ConnectivityUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.FormatNotPreviewedException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.PreviewGenerationFailedException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.lang.Validate;

/**
 * Progress values and the final result are both PreviewTaskState; the result always carries
 * TaskState.Finished, with a null status when the request failed.
 */
final class PreviewStatusTask extends
        AsyncTask<Void, PreviewStatusTask.PreviewTaskState, PreviewStatusTask.PreviewTaskState> {

    private static final Logger LOG = LogUtil.getLogger(PreviewStatusTask.class);

    /**
     * Preview task status.
     */
    enum TaskState {Initialized, Progress, Finished}

    /**
     * A callback to the object that requested preview status.
     */
    interface PreviewStatusCallback {

        /**
         * Called when status is updated.
         */
        void onStatusUpdate(PreviewTaskState taskState);

        /**
         * Called when the preview status request fails.
         */
        void onRequestError(PreviewRequest.PreviewError error);
    }

    /**
     * An internal exception.
     */
    static class PreviewErrorException extends Exception {

        /**
         * Carries the server's export error message, which doInBackground logs while mapping the
         * failure to DocumentPreviewError.
         */
        PreviewErrorException(String message) {
            super(message);
        }
    }

    /**
     * The state of the task.
     */
    static final class PreviewTaskState {

        final TaskState taskState;
        /**
         * Null in the Finished state produced after an error.
         */
        final PreviewStatus previewStatus;

        /**
         * Constructs the state.
         *
         * @param taskState Current state of the task.
         */
        PreviewTaskState(TaskState taskState, PreviewStatus previewStatus) {
            this.taskState = taskState;
            this.previewStatus = previewStatus;
        }
    }

    private final ResourceId fileResourceId;
    private final String revisionId;

    /**
     * Resolved in doInBackground from the file's server account; the request helpers rely on it
     * being set there first.
     */
    private SyncClient syncClient;
    /**
     * Installed as the current context on the worker thread and again on the UI thread in
     * onPostExecute, and cleared after each use.
     */
    private RequestContext requestContext;
    private PreviewStatusCallback statusCallback;
    /**
     * Null means success; set by the catch handlers in doInBackground, reset to null at the end of
     * a successful poll, and read by onPostExecute to choose between onRequestError and
     * onStatusUpdate.
     */
    private PreviewRequest.PreviewError previewError;

    /**
     * Constructs a new instance of preview task
     *
     * @param fileResourceId File identifier.
     * @param revisionId     File revision identifier.
     * @param callback       Callback to notify when state changes.
     */
    public PreviewStatusTask(final ResourceId fileResourceId, final String revisionId,
                             PreviewStatusCallback callback) {
        Validate.notNull(fileResourceId, "fileId is null");
        Validate.notNull(revisionId, "revisionId is null");
        Validate.notNull(callback, "callback is null");

        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.statusCallback = callback;
    }

    public void setRequestContext(final RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    protected PreviewTaskState doInBackground(final Void... params) {
        PreviewStatus previewStatus = null;
        try {
            // The request context is per-thread, so it is set here for the worker thread and
            // cleared in the finally block even when the poll throws.
            RequestContext.setCurrent(requestContext);
            syncClient = SyncClientManager.getClient(fileResourceId.serverAccountId);

            previewStatus = executePreviewTask();
        } catch (final ServerNotInitializedException e) {
            LOG.log(Level.INFO, "User is not logged in.");
            previewError = PreviewRequest.PreviewError.UserNotLoggedIn;
        } catch (final UnauthorizedException e) {
            LOG.log(Level.INFO, "Can't connect to the server, unauthorised, check your password..");
            previewError = PreviewRequest.PreviewError.Unauthorized;
        } catch (final InfectedFileException e) {
            LOG.log(Level.INFO, "Infected file found; preview is not available.");
            previewError = PreviewRequest.PreviewError.FileInfected;
        } catch (final FormatNotPreviewedException e) {
            LOG.log(Level.INFO, "Preview is not supported (file too large or format doesnt have a preview");
            previewError = PreviewRequest.PreviewError.PreviewNotSupported;
        } catch (final PreviewGenerationFailedException e) {
            LOG.log(Level.INFO, "Preview is not available for the particular file");
            previewError = PreviewRequest.PreviewError.PreviewNotAvailable;
        } catch (final ResourceNotFoundException e) {
            LOG.log(Level.INFO, "File not found; preview is not available.");
            previewError = PreviewRequest.PreviewError.FileNotFound;
        } catch (final PreviewErrorException e) {
            LOG.log(Level.INFO, "Preview has error; message " + e.getMessage());
            previewError = PreviewRequest.PreviewError.DocumentPreviewError;
        } catch (final ConnectivityUtils.NetworkNotReadyException e) {
            LOG.log(Level.INFO, "Network is not available");
            previewError = PreviewRequest.PreviewError.NetworkDown;
        } catch (final AccessDeniedException e) {
            LOG.log(Level.INFO, "Access denied to preview file");
            previewError = PreviewRequest.PreviewError.AccessDenied;
        } catch (final SyncIOException e) {
            LOG.log(Level.INFO, "Network error");
            previewError = PreviewRequest.PreviewError.ServerUnreachable;
        } catch (final SyncException e) {
            LOG.log(Level.WARNING, "Unspecified sync exception " + e.getMessage(), e);
            previewError = PreviewRequest.PreviewError.ServerError;
        } catch (final InterruptedException e) {
            LOG.log(Level.INFO, "Task interrupted");
            previewError = PreviewRequest.PreviewError.Canceled;
        } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Unexpected exception: " + e.getMessage(), e);
            previewError = PreviewRequest.PreviewError.Unspecified;
        } finally {
            RequestContext.clearCurrent();
        }
        // Errors still produce a Finished state; the stored previewError decides what the callback
        // receives.
        return new PreviewTaskState(TaskState.Finished, previewStatus);
    }

    /**
     * Polls the preview status until the preview is ready.
     */
    private PreviewStatus executePreviewTask() throws InfectedFileException, ConnectivityUtils.NetworkNotReadyException,
            PreviewErrorException, InterruptedException {
        // First, assume that the server has generated preview for this file,
        // so we just get its status.
        PreviewStatus previewStatus = requestFilePreviewStatus(false);
        // The first read passes false so the server answers at once; a generation request is sent
        // only when no ready preview exists yet.
        if (!previewStatus.isPreviewReady()) {
            // Now let's send a request to generate the preview.
            previewStatus = sendRequestFilePreview();
        }

        // Ends when the server reports the preview ready; the error states that checkPreviewError
        // recognizes throw out of the loop instead.
        while (!previewStatus.isPreviewReady()) {
            publishProgress(new PreviewTaskState(TaskState.Progress, previewStatus));
            // Delay between status polls.
            Thread.sleep(1000);
            // Poll the status again, asking the server to wait.
            previewStatus = requestFilePreviewStatus(true);
        }
        // Clears any error left from an earlier run so onPostExecute reports the ready status.
        previewError = null;
        LOG.log(Level.FINE, "Task finished");
        return previewStatus;
    }

    /**
     * Request the server to generate preview.
     */
    private PreviewStatus sendRequestFilePreview()
            throws ConnectivityUtils.NetworkNotReadyException, PreviewErrorException, InfectedFileException {
        LOG.log(Level.FINE, "Preview is not ready; sending request to start preview");

        // check the network connection
        ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());

        // The reply to the generation request is checked like a status reply, so an infected or
        // unpreviewable file fails here before polling starts.
        PreviewStatus previewStatus = syncClient.getPreviewService()
                .requestDocumentPreview(fileResourceId.id, revisionId);
        checkPreviewError(previewStatus);
        LOG.log(Level.FINE, "Initial response:" + previewStatus.toString());
        return previewStatus;
    }

    /**
     * Check the generated preview status.
     */
    private PreviewStatus requestFilePreviewStatus(boolean waitOnCheck)
            throws ConnectivityUtils.NetworkNotReadyException, InfectedFileException, PreviewErrorException {
        // check the network connection
        ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
        // Requests status of the document preview.
        PreviewStatus previewStatus = syncClient.getPreviewService()
                .getDocumentPreviewStatus(fileResourceId.id, revisionId, waitOnCheck);
        // Logged before checkPreviewError so that statuses ending in an error still appear in the
        // log.
        LOG.log(Level.FINE, "Status request for the file {0}, revision {1} returned: {2}",
                new Object[]{fileResourceId, revisionId, previewStatus.toString()});
        checkPreviewError(previewStatus);
        return previewStatus;
    }

    /**
     * Raise an exception if preview status corresponds to an error state.
     */
    private void checkPreviewError(PreviewStatus previewStatus) throws InfectedFileException, PreviewErrorException {
        // Infection is checked first, so an infected file reports FileInfected even if it also has
        // no preview or an export error.
        if (previewStatus.getVirusScanStatus() == VirusScanEnum.INFECTED) {
            throw new InfectedFileException();
        }
        // preview is not available it seems
        if (!previewStatus.isPreviewAvailable()) {
            throw new FormatNotPreviewedException();
        }
        // there is a generation error
        if (previewStatus.hasExportError()) {
            throw new PreviewErrorException(previewStatus.getExportErrorMessage());
        }
    }

    @Override
    protected void onProgressUpdate(PreviewTaskState... values) {
        // the callback is cleared when the task is canceled
        if (statusCallback != null) {
            // Only the first value is passed on, since publishProgress is called with one state at
            // a time.
            statusCallback.onStatusUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(PreviewTaskState result) {
        // AsyncTask runs this on the UI thread, so the context is set again here for the callback
        // to run under the same request context as the background work.
        RequestContext.setCurrent(requestContext);
        try {
            if (previewError != null) {
                // After cancel, AsyncTask delivers onCancelled instead of this method, so this
                // path runs only for tasks that were not canceled.
                statusCallback.onRequestError(previewError);
            } else {
                statusCallback.onStatusUpdate(result);
            }
        } finally {
            RequestContext.clearCurrent();
        }
    }

    public void cancel() {
        // Cleared before cancelling so a progress update already queued on the UI thread finds no
        // callback; cancel(true) also interrupts a thread sleeping between polls.
        statusCallback = null;
        super.cancel(true);
    }

}
