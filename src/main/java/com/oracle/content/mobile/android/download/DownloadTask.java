/*
 * Runs one file download on an executor thread and reports progress and the final result to a
 * callback that can be replaced. submit wraps doInBackground in a Callable, which binds the
 * request context, resolves a shortcut to its target, streams the content into a subclass-supplied
 * output stream, and then lets the subclass delete the earlier copy. Failures become
 * DownloadException values carrying a ResultType and a log level, which doInBackground logs and
 * reports. The callback, future and recorded result are guarded by the task's monitor, so a
 * callback attached later is brought up to date.
 */
package com.oracle.content.mobile.android.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

public
abstract class DownloadTask {

    /**
     * Size of the array each read in downloadFile fills; each loop pass reports progress once, so
     * this also sets how often progress is reported.
     */
    protected static final int BUFFER_SIZE = 20 * 1024; //20k
    private static final Logger LOG = LogUtil.getLogger(DownloadTask.class);

    public interface Callback {
        void onDownloadProgress(DownloadTask downloadTask);
        void onDownloadComplete(DownloadTask downloadTask, ResultType result);
    }

    protected final int id;
    protected File item = null;
    /**
     * Stays 0 unless a positive size is known; it is refreshed after shortcut resolution and from
     * the content response.
     */
    protected long totalBytes = 0;
    protected long bytesRead = 0;
    protected final ContentApplication context;
    protected Callback handler;
    protected Future<ResultType> future;
    protected String etag;
    protected long startTime;
    protected final Intent delayIntent;
    protected SyncClient syncClient;
    protected RequestContext requestContext;
    /**
     * Recorded by notifyComplete so notifyCallback can replay the outcome to a new callback, even
     * before the future counts as done.
     */
    private ResultType completedResult;

    public int getId() {
        return id;
    }

    public File getFile() {
        return item;
    }

    public Intent getDelayIntent() {
        return delayIntent;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    DownloadTask(int id, DownloadService downloadService, Callback handler, File file, Intent delayIntent) {
        this.id = id;
        this.context = ContentApplication.from(downloadService);
        this.handler = handler;
        this.item = file;
        // A size of zero or less leaves totalBytes at 0.
        if (file.getSize() > 0) {
            totalBytes = file.getSize();
        }
        this.delayIntent = delayIntent;
        syncClient = SyncClientManager.getClient(file.getServerAccountId());
    }

    /**
     * The handler is swapped under the lock, then notifyCallback sends the new callback either the
     * current progress or the recorded result.
     */
    void setCallbackAndNotify(Callback handler) {
        synchronized (this) {
            this.handler = handler;
        }
        notifyCallback();
    }

    synchronized void notifyCallback() {
        // Nothing is reported before submit, or after cancel.
        if (future == null || future.isCancelled()) {
            return;
        }
        if (completedResult != null) {
            // doInBackground already reported completion, possibly before the future was done.
            notifyComplete(completedResult);
        } else if (future.isDone()) {
            try {
                // The future is already done here, so get returns at once.
                notifyComplete(future.get());
            } catch (InterruptedException e) {
                //Interrupt completion when notifying callback for completed future
            } catch (ExecutionException e) {
                // An unchecked exception escaping doInBackground surfaces here and is reported as
                // FAIL.
                notifyComplete(ResultType.FAIL);
            }
        } else {
            notifyProgress();
        }
    }

    protected synchronized void notifyProgress() {
        handler.onDownloadProgress(this);
    }

    protected synchronized void notifyComplete(ResultType result) {
        completedResult = result;
        handler.onDownloadComplete(this, result);
        if (result == ResultType.VIRUS) {
            // An infected file also posts an InfectedFileFound event with the item on the
            // main-thread bus.
            BusProvider.mainThreadPoster().post(new InfectedFileFound(item));
        }
    }

    synchronized void submit(ExecutorService executorService) {
        // A task can be submitted only once; a second call throws.
        if (future != null) {
            throw new IllegalStateException("Download task has already been submitted");
        }
        future = executorService.submit(new Callable<ResultType>() {
            @Override
            public ResultType call() {
                // Drops the worker thread to background priority before the download runs.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return doInBackground();
            }
        });
    }

    protected boolean isInterrupted() {
        // cancel(true) sets this flag on the worker thread, and downloadFile polls it between
        // reads.
        return Thread.currentThread().isInterrupted();
    }

    public synchronized void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    public ResultType getResult() throws ExecutionException, InterruptedException {
        // Blocks until the task finishes and requires submit to have run first; on a cancelled
        // task Future.get throws CancellationException.
        return future.get();
    }

    /**
     * Resolves a shortcut if needed, downloads the file and deletes the previously downloaded file.
     */
    protected ResultType doInBackground() {
        // The context is bound to the worker thread only for this run and cleared in finally, so a
        // pooled thread does not carry it into later work.
        RequestContext.setCurrent(requestContext);
        try {
            startTime = System.currentTimeMillis();
            notifyProgress();
            resolveShortcut();
            downloadFile();
            deletePreviousDownloadFile();
            // Completion is reported before returning, while the future is not yet done, which is
            // why notifyCallback checks completedResult before isDone.
            notifyComplete(ResultType.SUCCESS);
            return ResultType.SUCCESS;
        } catch (DownloadException e) {
            LOG.log(e.logSeverity, e.getMessage(), e.getCause());
            notifyComplete(e.resultType);
            return e.resultType;
        } finally {
            RequestContext.clearCurrent();
        }
    }

    protected void resolveShortcut() throws DownloadException {
        try {
            // shortcut needs to be resolved before downloading
            if (item.isShortcut()) {
                // The shortcut is replaced by its target file, fetched by resolved id and
                // revision; downloadFile then works on this item.
                item = syncClient.getItemsService().getFile(item.getResolvedId(), item.getRevisionId());
                totalBytes = item.getSize();
                notifyProgress();
            }
        } catch (SyncException e) {
            // Sync errors are logged as WARNING, while any other exception is logged as SEVERE;
            // both are reported as FAIL.
            throw new DownloadException(ResultType.FAIL, Level.WARNING, "Unable resolve shortcut for file download", e);
        } catch (Exception e) {
            throw new DownloadException(ResultType.FAIL, Level.SEVERE, "Unable resolve shortcut for file download", e);
        }
    }

    protected void downloadFile() throws DownloadException {
        totalBytes = item.getSize();
        notifyProgress();

        OutputStream output = null;
        BufferedInputStream bufferedInput = null;
        FileContent updatedFile = null;

        try {
            long start = System.currentTimeMillis();
            updatedFile = syncClient.getItemsService().getFileContent(item.getResolvedId(), item.getRevisionId());

            // Kept in a field so subclasses can use the entity tag of the downloaded content.
            etag = updatedFile.getETag();

            if (updatedFile.getSize() > 0) {
                totalBytes = updatedFile.getSize();
            }

            bufferedInput = new BufferedInputStream(updatedFile.getInputStream());

            output = getFileOutputStream();

            byte[] buffer = new byte[BUFFER_SIZE];
            int read;

            // The interrupt flag is checked before each read, and bytesRead is counted and
            // reported before the chunk is written.
            while (!isInterrupted() && (read = bufferedInput.read(buffer)) != -1) {
                bytesRead += read;
                notifyProgress();
                output.write(buffer, 0, read);
            }

            if (isInterrupted()) {
                // The loop ended because of an interrupt, not end of stream, so the catch below
                // turns this into CANCELLED.
                throw new InterruptedException();
            }
            long elapsed = System.currentTimeMillis() - start;
            // Bytes per millisecond is close to kilobytes per second; for example, 2,048,000 bytes
            // in 1000 ms gives 2048. If elapsed is 0, the raw byte count is logged.
            long kbPerSec = elapsed > 0 ? bytesRead/elapsed : bytesRead;
            LOG.log(Level.INFO, "[Performance] Successfully downloaded {0} bytes for file {1}; total time: {2} ms; {3} kb/sec",
                    new Object[]{bytesRead, item.getName(), elapsed, kbPerSec});
        } catch (InterruptedException e) {
            String message = String.format("The download of %s was cancelled", item.getName());
            throw new DownloadException(ResultType.CANCELLED, Level.INFO, message, e);
        } catch (AccessDeniedException e) {
            throw new DownloadException(ResultType.NO_PERMISSION, Level.WARNING, "No permissions to download file", e);
        } catch (ResourceIsInTrashException e) {
            throw new DownloadException(ResultType.ITEM_IN_TRASH, Level.WARNING, "File is in the trash", e);
        } catch (ResourceNotFoundException e) {
            throw new DownloadException(ResultType.ITEM_NOT_FOUND, Level.WARNING, "File can not be found", e);
        } catch (InfectedFileException e) {
            throw new DownloadException(ResultType.VIRUS, Level.INFO, "Infected file found", e);
        } catch (SyncException e) {
            // Any SyncException not matched by the catches above is reported as FAIL.
            throw new DownloadException(ResultType.FAIL, Level.WARNING, "Unable to download file", e);
        } catch (InterruptedIOException e) {
            throw new DownloadException(ResultType.FAIL, Level.WARNING, "Network operation failed", e);
        } catch (DownloadException e) {
            // Rethrown as is, so the generic catch below does not rewrap it as a SEVERE failure.
            throw e;
        } catch (Exception e){
            throw new DownloadException(ResultType.FAIL, Level.SEVERE, "Unable to download file", e);
        } finally {
            // Runs on every path; closeQuietly accepts null, which covers a failure before the
            // streams were opened.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(bufferedInput);
            FileContent.closeQuietly(updatedFile);
        }
    }

    /**
     * Deletes previously downloaded file
     */
    protected abstract void deletePreviousDownloadFile();

    /**
     * @return URI of the offline file.
     */
    public abstract Uri getOfflineUri();

    /**
     * @return output stream into which the downloaded file contents should be
     * written into
     */
    protected abstract OutputStream getFileOutputStream() throws Exception;

    /**
     * Carries the ResultType that doInBackground reports and the level at which the failure is
     * logged.
     */
    protected static final
    class DownloadException extends Exception  {
        private static final long serialVersionUID = 1L;
        final ResultType resultType;
        final Level logSeverity;

        DownloadException(ResultType resultType, Level logSeverity, String message, Throwable cause) {
            super(message, cause);
            this.resultType = resultType;
            this.logSeverity = logSeverity;
        }
    }
}
