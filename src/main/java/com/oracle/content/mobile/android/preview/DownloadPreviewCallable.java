package com.oracle.content.mobile.android.preview;

import android.os.SystemClock;
import android.util.Log;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.util.ConnectivityUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * A Callable implementation used to download a preview from the server.<br>
 */
public final class DownloadPreviewCallable implements Callable<byte[]>
{
    private final ResourceId                   fileResourceId;
    private final PreviewPageInfo              previewPageInfo;
    private final PreviewKey                   cacheKey;
    private final String                       revisionId;
    private final RequestContext               requestContext;
    /**
     * Captured at construction so the start log can show how long the task waited between creation
     * and call(). elapsedRealtime is used for both timestamps so wall-clock changes cannot skew
     * the durations.
     */
    private final long                         createdTime = SystemClock.elapsedRealtime();
    
    /**
     * Creates an instance of this class from the specified information.<br>
     * 
     * @param fileResourceId the resource ID of the file whose preview is downloaded.
     * @param revisionId the revision of the file.
     * @param previewPageInfo the page info to request from the server.
     * @param cacheKey the key under which the downloaded bytes are stored in the disk cache.
     * @param requestContext the request context object to use for the request to the server.
     */
    public DownloadPreviewCallable(ResourceId fileResourceId, String revisionId, PreviewPageInfo previewPageInfo, PreviewKey cacheKey, RequestContext requestContext)
    {
        super();
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.previewPageInfo = previewPageInfo;
        this.cacheKey = cacheKey;
        this.requestContext = requestContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public byte[] call() throws IOException, SyncException
    {
        FileContent fileContent = null;
        long start = SystemClock.elapsedRealtime();
        Log.i("Preview", "DownloadPreviewCallable start (queued " + (start - createdTime) + "ms)");
        // Stays 0 when the download fails, so the end log reports 0 bytes for a failed call.
        int len = 0;
        try
        {
            ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
            // Set just before the request and cleared in the finally block, so the context never
            // outlives this call, even when the request throws.
            RequestContext.setCurrent(requestContext);
            fileContent = SyncClientManager.getClient(fileResourceId.serverAccountId).getPreviewService()
                    .getPreviewContent(fileResourceId.id, revisionId, previewPageInfo);
            byte[] result = fileContent.getBytes();
            len = result.length;
            // The write to the disk cache is queued rather than awaited, so the caller gets the
            // bytes without waiting for disk I/O.
            PreviewRequestImpl.getDiskCache().putAsync(cacheKey, result);
            return result;
        }
        finally
        {
            RequestContext.clearCurrent();
            // Runs on every path. fileContent is still null here if the failure happened before
            // getPreviewContent returned.
            FileContent.closeQuietly(fileContent);
            long duration = SystemClock.elapsedRealtime() - start;
            Log.i("Preview", "DownloadPreviewCallable end (" + len + " bytes, " + duration + " ms)");
        }
    }
}
