/*
 * Runs one file upload on the service's executor thread. The constructor gives each task an
 * increasing id from a shared counter and builds its cancel intent; submit hands the task to the
 * executor and keeps the Future. call sets the thread's request context and reports an initial
 * progress of zero. It validates the file, then checks the content in, either as a new revision or
 * as a new file. It refetches the result and marks it as a favorite, then passes an UploadResult
 * to UploadService.onRunCompletion. While the content is read, the wrapping stream calls
 * onProgress, which refreshes the service's progress notification under the task id.
 */
package com.oracle.content.mobile.android.upload;

import android.content.Intent;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.progress.IProgressCallback;
import com.oracle.content.mobile.api.progress.ProgressReport;
import com.oracle.content.mobile.api.progress.ProgressReportingInputStream;
import com.oracle.mobile.android.log.LogUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

/**
 * UploadTask is a class to manage upload task. It implements
 * {@link java.util.concurrent.Callable Callable} interface.
 * The main process of the upload task is in {@link UploadTask#call()}, where
 * files are uploaded onto server.
 *
 **/
public final class UploadTask implements Callable<UploadResult>, IProgressCallback {
    private static final Logger LOG = LogUtil.getLogger(UploadTask.class);

    private final UploadService uploadService;
    private final UploadFileData uploadFileData;
    /**
     * Used as the notification id, the key in the service's active-upload map and the cancel
     * intent's extra, so the three stay linked.
     */
    private final int id;
    private File file = null;
    private String etag;
    /**
     * Reset at the start of call, so the notification time marks when the upload began running
     * rather than when it was queued.
     */
    private long startTime = System.currentTimeMillis();
    private final Intent cancelIntent;
    /**
     * Shared by all tasks and starting at 0, so the first task gets id 1 and every id is positive.
     * This keeps task ids apart from the -1 that cancelAll sends.
     */
    private static AtomicInteger lastId = new AtomicInteger(0);
    private Future<UploadResult> future;
    private RequestContext requestContext;

    public UploadTask(UploadService uploadService, UploadFileData uploadFileData) {
        this.uploadService = uploadService;
        this.uploadFileData = uploadFileData;
        this.id = lastId.incrementAndGet();
        // Must follow the id assignment, because getCancelUploadIntent reads getId() into the
        // intent extra.
        cancelIntent = UploadService.getCancelUploadIntent(uploadService, this);
    }

    public int getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public String getETag() {
        return etag;
    }

    public Future<UploadResult> getFuture() {
        return future;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    public UploadResult call() {
        // Errors thrown inside the try block become a failed UploadResult instead of propagating.
        // Calls made before the try, such as getClient, are not covered.
        UploadResult result;
        final ResourceId parentResourceId;
        final String serverAccountId;
        final String localFileName;
        final long dataSize;
        final String mimeType;
        InputStream inputStream = null;
        String fileId = uploadFileData.getFileId();
        String revisionId = uploadFileData.getRevisionId();


        parentResourceId = uploadFileData.getParentResourceId();
        serverAccountId = parentResourceId.serverAccountId;
        localFileName = uploadFileData.getFileName();
        dataSize = uploadFileData.getDataSize();
        mimeType = uploadFileData.getMimeType();

        final SyncClient client = SyncClientManager.getClient(serverAccountId);
        startTime = System.currentTimeMillis();
        {
            // Initialize progress
            final ProgressReport report = new ProgressReport();
            // RawProgress stays at its default, so the first notification shows no progress
            // against the full size. When the size is 0 or below, the service shows an
            // indeterminate bar instead.
            report.RawTotal = uploadFileData.getDataSize();
            onProgress(report);
        }
        try {
            // Set before any client call so the requests on this thread carry the caller's
            // context; the finally block clears it even on failure.
            RequestContext.setCurrent(requestContext);

            ItemsService itemsService = client.getItemsService();

            // reporting progress on the input stream
            inputStream = new ProgressReportingInputStream(uploadFileData.getStream(uploadService), this, dataSize);
            //create the file content
            UserInfo userinfo = client.getUserService().getCurrentUserProfile();
            // Runs before any content is sent. Anything it throws is caught below and reported
            // through UploadResult.
            SyncClientUtils.validateFileForUpload(ContentApplication.appCtx().isCloud(), localFileName, dataSize, userinfo.getTenantConfig());
            // When the size is not reliable, -1 is passed to FileContent. The logged size and the
            // progress total still use dataSize.
            final long datasize = uploadFileData.isSizeReliable() ? dataSize : -1;
            FileContent content = new FileContent(inputStream, mimeType, datasize, localFileName);
            LOG.log(Level.INFO, new StringBuilder("Creating file on server: name=").append(localFileName)
                    .append(";type=").append(content.getContentType())
                    .append(";size=").append(Long.toString(dataSize))
                    .append(";uri=").append(uploadFileData.getUri() == null ? "<null>" : uploadFileData.getUri().toString())
                    .toString());

            // do the upload and open the file.
            User user = client.getUserService().getCurrentUser();
            // The presence of both a file id and a revision id selects check-in of a new revision
            // of an existing file. Otherwise a new file is created, with the conflict resolution
            // method.
            if (fileId != null && revisionId != null) {
                // set the eTag before the content is consumed.
                content.setETag(uploadFileData.getETag());
                CheckinRequest checkinRequest =
                        CheckinRequest.checkinRev(fileId, revisionId).parentId(parentResourceId.id)
                                .content(content).description(uploadFileData.getDescription())
                                .metadata(uploadFileData.getMetaData());
                if(client.isCloud()) {
                    // On cloud clients, the check-in is reserved for the current user, as in the
                    // new-file branch.
                    checkinRequest.reservedById(user);
                }
                file = itemsService.updateFileContent(checkinRequest);
            } else {
                CheckinRequest checkinRequest =
                        CheckinRequest.checkinNew().parentId(parentResourceId.id).content(content)
                                .conflictResolutionMethod(uploadFileData.getConflictResolutionMethod())
                                .description(uploadFileData.getDescription())
                                .metadata(uploadFileData.getMetaData());

                if(client.isCloud()) {
                    checkinRequest.reservedById(user);
                }
                file = itemsService.createFile(checkinRequest);
            }

            // Refetch the file from the server
            file = itemsService.getFile(file.getId(), file.getRevisionId());

            // mark the uploaded file as favorite
            client.getFavoritesService().markFavorites(Collections.singletonList(file));
            // Read after the check-in, so it reflects whatever tag the content holds once the
            // request has completed.
            etag = content.getETag();
            result = new UploadResult(this);
        } catch (Exception e) {
            logUploadError(e);
            result = new UploadResult(this, e);
        } finally {
            // Runs on success and on failure. The stream is still null if an earlier step threw,
            // and closeQuietly accepts that.
            IOUtils.closeQuietly(inputStream);
            RequestContext.clearCurrent();
        }
        // Runs after the request context is cleared. On failure, this.file may be null, or it may
        // hold an earlier server response; the service uses it only for a SUCCESS result.
        uploadService.onRunCompletion(result, uploadFileData.getFileName(), this.file);
        return result;
    }

    /**
     * log the upload error according to the exception
     *
     * @param e
     */
    private void logUploadError(Exception e) {
        Level level;
        // SyncException failures are logged at WARNING; any other exception is logged at SEVERE.
        if (e instanceof SyncException) {
            level = Level.WARNING;
        } else {
            level = Level.SEVERE;
        }
        LOG.log(level, "Unable to upload file " + uploadFileData.getFileName(), e); //$NON-NLS-1$
    }

    @Override
    public void onProgress(ProgressReport report) {
        // Reuses the task id, so each report replaces the same notification instead of adding a
        // new one.
        uploadService.notifyUploadProgress(id, startTime, report, uploadFileData.getFileName(), cancelIntent);
    }

    public synchronized Future<UploadResult> submit(final ExecutorService executor) {
        // The service keeps the returned Future in its active-upload map; cancelling it with
        // interruption is how a running upload is stopped.
        future = executor.submit(this);
        return future;
    }
}
