/*
 * Keeps, for one file revision, the preview renditions of full pages and of thumbnails, loads
 * their image bytes from a shared disk cache or downloads them on a priority-ordered thread pool,
 * and hands decoded bitmaps to load targets. A status task reports renditions through
 * onStatusUpdate, which fills two sparse arrays keyed by zero-based page index. requestPage and
 * requestThumbnail attach a target to an entry and slide a window that keeps bytes only for
 * indices near the requested one. restart must run first, because it creates the download executor
 * and starts the status task. Updates and matching annotations are posted on the hosting
 * activity's event bus, and its producers replay the latest state to new subscribers.
 */
package com.oracle.content.mobile.android.preview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.image.ImageDiskCache;
import com.oracle.mobile.android.async.AsyncFutureTask;
import com.oracle.mobile.android.async.BackgroundExecutors;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.ConnectivityUtils;
import com.oracle.mobile.android.util.GraphicsUtil;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Manages fetching page images and passing them to their load targets.
 */
public final class PreviewRequestImpl
                                  extends Fragment
                                  implements PreviewRequest, PreviewStatusTask.PreviewStatusCallback {
  private static final Logger         LOG = LogUtil.getLogger(PreviewRequestImpl.class);
  /**
   * Shared by every instance and created lazily in getDiskCache under the class lock.
   */
  private static ImageDiskCache<PreviewKey>  imageDiskCache;

  /**
   * The window is centred on the requested index, so half of it, rounded down, lies on each side;
   * 5 gives two pages either side.
   */
  private static final int  PAGE_WINDOW_SIZE = 5; // how many page images to retain
  /**
   * Applies to thumbnails; 20 gives ten thumbnails either side of the requested one.
   */
  private static final int  THUMB_WINDOW_SIZE = 20; // how many page images to retain
  /**
   * Zero means the GL limit has not been read yet; decodeBitmap fills it on first use and reuses
   * it afterwards.
   */
  private static int        maxTextureSize = 0;
  /**
   * Incremented on each restart and used only to give each new thread pool a distinct name.
   */
  private static int        requestId = 1;

  private ResourceId fileResourceId;
  private String revisionId;
  private RequestContext requestContext;
  private PreviewStatusTask previewStatusTask;
  /**
   * Created once in onCreate and handed to every executor built in restart; tasks wait here in
   * DownloadPreviewTask.compareTo order, and onPreviewSelectPage casts every entry to
   * DownloadPreviewTask.
   */
  private PriorityBlockingQueue<Runnable> downloadQueue;
  private ExecutorService downloadExecutor;

  /**
   * Moves from Initial to Running on restart, then to Finished or Error from status callbacks;
   * Stopped is final and makes requests and callbacks return early.
   */
  private Status status = Status.Initial;
  private PreviewError previewError;

  /**
   * The selected page; download priorities are distances from it.
   */
  private int currentPageNumber;
  /**
   * Highest zero-based index with a known rendition, or -1 when none is known; the page count is
   * this plus one.
   */
  private int maxPageIndex = -1;
  private int maxThumbIndex = -1;
  /**
   * Entries may exist before their rendition is known; requestPage creates placeholders with no
   * PreviewPageInfo.
   */
  private final SparseArray<PageInfo> pageInfo = new SparseArray<>();
  private final SparseArray<PageInfo> thumbInfo = new SparseArray<>();

  /**
   * Latest annotations event for the current file and revision, or null; replayed by
   * produceAnnotationsUpdate.
   */
  private GetAnnotationsTask.AnnotationsRetrieved annotations;

  private PreviewActivity previewActivity;
  private int thumbnailSize;
  private int densityDpi;

  /**
   * Load state of one page or thumbnail: it receives disk-cache callbacks, holds the pending task
   * and retained bytes, and delivers each result to the attached target once.
   */
  final class PageInfo implements ImageDiskCache.GetCompletionHandler<byte[]> {
    /**
     * Held weakly so a pending load does not keep a discarded view alive; it starts out empty.
     */
    private WeakReference<PreviewImageLoadTarget>  target = new WeakReference<PreviewImageLoadTarget>(null);
    private PreviewPageInfo previewPageInfo;
    /**
     * Raw image bytes, kept while the index is inside the window; updateCache sets this to null
     * outside it.
     */
    private byte[] cachedImage;
    /**
     * Non-null while a disk-cache lookup or download is pending, which stops attachTarget and
     * updateCache from starting a second load.
     */
    private FutureTask<byte[]>  task;
    private final boolean isThumbnail;
    private boolean isThumbError;
    private PreviewKey    previewKey;

    private PageInfo(PreviewPageInfo previewPageInfo,
                     boolean isThumbnail) {
      this.previewPageInfo = previewPageInfo;
      this.isThumbnail = isThumbnail;
    }

    /**
     * Builds a thumbnail entry for a rendition the status reported as failed.
     */
    private PageInfo(boolean isThumbError, PreviewPageInfo previewPageInfo) {
      this(previewPageInfo, true);

      this.isThumbError = isThumbError;
    }

    int getPageIndex() {
      // pageId is one-based, so pageId 3 gives index 2; a placeholder without a rendition gives
      // -1.
      return previewPageInfo != null ? previewPageInfo.pageId - 1 : -1;
    }

    boolean isThumbnailImage() {
      return isThumbnail;
    }

    PreviewPageInfo getPreviewPageInfo() {
      return previewPageInfo;
    }

    public void attachTarget(PreviewImageLoadTarget target) {
      // The previous target loses its pending delivery; a target served synchronously from
      // cachedImage or the error flag is never stored.
      this.target.clear();

      if (cachedImage != null) {
        Bitmap bitmap = decodeBitmap(cachedImage, isThumbnail);

        target.onImageLoaded(previewPageInfo, isThumbnail, bitmap);
      }
      else if (isThumbError) {
        target.onImageLoadError(previewPageInfo, isThumbnail, PreviewError.ImageNotAvailable);
      }
      else {
        this.target = new WeakReference<PreviewImageLoadTarget>(target);
        // With no rendition known yet, the target just waits; updateRenditions starts the load
        // once the rendition arrives.
        if (task == null && previewPageInfo != null) {
          sendLoadImageRequest();
        }
      }
    }

    private void sendLoadImageRequest() {
      // The key ties the bytes to the file, revision and rendition name, so another revision never
      // reads these bytes.
      previewKey = new PreviewKey(fileResourceId, revisionId, previewPageInfo.renditionName);
      // The cache answers through onDiskCacheHit or onDiskCacheMiss; the returned future is kept
      // as the pending task.
      task = getDiskCache().getBytesAsync(previewKey, this);
    }

    @Override
    public void onDiskCacheMiss() {
      LOG.log(Level.FINE, "Sending request for page " + getPageIndex() + " thumbnail: " + isThumbnailImage());

      // Replaces the disk-cache task with a download whose onDone calls onImageLoadComplete with
      // the download itself.
      task = new DownloadPreviewTask(this, fileResourceId, revisionId, requestContext);
      downloadExecutor.execute(task);
    }

    @Override
    public void onDiskCacheHit(byte[] buffer) {
      // The buffer argument is not used; the bytes are read from the stored task's get() in
      // onImageLoadComplete.
      onImageLoadComplete(task);
    }

    public void onImageLoadComplete(FutureTask<byte[]> task) {
      // Clearing the task first lets updateCache issue a new load later, and clearing the target
      // makes delivery one-shot.
      this.task = null;
      PreviewImageLoadTarget  target = this.target.get();
      this.target.clear();
      // After onDestroy results are dropped and nothing is cached or delivered.
      if (status == Status.Stopped) {
        return;
      }

      try {
        // The bytes are kept even when the target has gone, so a later attachTarget inside the
        // window decodes them without loading again.
        cachedImage = task.get();
        if (target != null) {
          Bitmap bitmap = decodeBitmap(cachedImage, isThumbnail);

          target.onImageLoaded(previewPageInfo, isThumbnail, bitmap);
        }
      }
      catch (InterruptedException|CancellationException e) {
        // Do nothing.
      }
      catch (ExecutionException e) {
        if (target != null) {
          // The failure's cause, not the wrapper, is mapped to a PreviewError.
          target.onImageLoadError(previewPageInfo, isThumbnail, toPreviewError(e.getCause()));
        }
      }
    }

    @Override
    public String toString() {
      return (isThumbnail ? "thumbnail " : "page ") + getPageIndex();
    }
  }

  /**
   * A download whose priority orders it in the shared PriorityBlockingQueue; smaller values are
   * taken first.
   */
  private final class DownloadPreviewTask extends AsyncFutureTask<byte[]> implements Comparable<DownloadPreviewTask> {
    private final PageInfo  pageInfo;
    private int             priority;

    DownloadPreviewTask(PageInfo pageInfo, ResourceId fileResourceId, String revId, RequestContext requestContext) {
      super(new DownloadPreviewCallable(fileResourceId, revId, pageInfo.previewPageInfo, pageInfo.previewKey, requestContext));
      this.pageInfo = pageInfo;
      updatePriority();
    }

    void updatePriority() {
      // Distance from the current page, weighted 5 for pages and 1 for thumbnails: with page 4
      // current, page 7 scores 15 while thumbnail 7 scores 3, so thumbnails up to fifteen pages
      // away run before page 7.
      priority = (pageInfo.isThumbnail ? 1 : 5) * Math.abs(pageInfo.getPageIndex() - currentPageNumber);
    }

    @Override
    protected void onDone() {
      pageInfo.onImageLoadComplete(this);
    }

    @Override
    public int compareTo(DownloadPreviewTask o) {
      return priority - o.priority;
    }
  }

  /**
   * @return disk cache used for page images
   */
  public static synchronized ImageDiskCache<PreviewKey> getDiskCache() {
    if (imageDiskCache == null) {
      // 20 << 20 is 20,971,520, that is 20 × 2^20.
      imageDiskCache = new ImageDiskCache<>("pagePreviews", 20 << 20);
    }

    return imageDiskCache;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The retained fragment survives activity recreation, so its downloads, cached bytes and
    // status carry over to the new activity.
    setRetainInstance(true);

    final int QUEUE_CAPACITY = 10;

    // Ten is only the initial capacity; a PriorityBlockingQueue grows without bound.
    downloadQueue = new PriorityBlockingQueue<Runnable>(QUEUE_CAPACITY);

    Resources resources = getResources();
    this.thumbnailSize = resources.getDimensionPixelSize(R.dimen.document_thumbnail_large);
    this.densityDpi = resources.getDisplayMetrics().densityDpi;

    BusProvider.eventBus().register(annotationsEventHandler);
  }

  @Override
  public void restart(ResourceId fileResourceId, String fileRevisionId, RequestContext requestContext) {
    // Calling again with the same file and revision does nothing, keeping loaded entries and the
    // running status task.
    if (!ObjectUtils.equals(this.fileResourceId, fileResourceId) ||
            !StringUtils.equals(this.revisionId, fileRevisionId)){
      // Cancels the previous status task and shuts down the previous pool before a new one is
      // built on the same queue.
      cleanup();

      final int THREAD_COUNT = 4;

      String threadName = "preview-request-" + requestId++;
      downloadExecutor = BackgroundExecutors.newFixedThreadPool(threadName, THREAD_COUNT, downloadQueue);
      this.fileResourceId = fileResourceId;
      this.revisionId = fileRevisionId;
      this.requestContext = requestContext;
      maxPageIndex = -1;
      maxThumbIndex = -1;
      pageInfo.clear();
      thumbInfo.clear();
      currentPageNumber = 0;

      LOG.log(Level.INFO, "Starting the preview request for the file {0}, revision {1}",
              new Object[] { this.fileResourceId, this.revisionId });

      status = Status.Running;

      // The task reports through onStatusUpdate and onRequestError on this instance.
      previewStatusTask = new PreviewStatusTask(this.fileResourceId, this.revisionId, this);
      previewStatusTask.setRequestContext(requestContext);
      previewStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private void cleanup() {
    if (previewStatusTask != null) {
      previewStatusTask.cancel();
      previewStatusTask = null;
    }

    if (downloadExecutor != null) {
      downloadExecutor.shutdownNow();
      downloadExecutor = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    cleanup();
    // Set after cleanup so any callback still arriving from cancelled work is ignored.
    status = Status.Stopped;

    BusProvider.eventBus().unregister(annotationsEventHandler);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The hosting activity must be a PreviewActivity; registering exposes this object's Subscribe
    // and Produce methods on its bus.
    previewActivity = (PreviewActivity)activity;
    previewActivity.previewEvents.register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    previewActivity.previewEvents.unregister(this);
    previewActivity = null;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  @Override
  public PreviewError getError() {
    return previewError;
  }

  @Override
  public int getCurrentPageCount() {
    return maxPageIndex + 1;
  }

  @Override
  public int getCurrentThumbnailCount() {
    return maxThumbIndex + 1;
  }

  @Subscribe
  public void onPreviewSelectPage(final PreviewActivity.PreviewSelectPageEvent event) {
    // Selecting the page already current leaves priorities unchanged.
    if (currentPageNumber == event.selectedPage) {
      return;
    }

    currentPageNumber = event.selectedPage;

    // reorder pending preview requests based on the new current page index
    ArrayList<Runnable> runnables = new ArrayList<>(downloadQueue.size());
    // A PriorityBlockingQueue does not reorder entries whose priority changes, so queued (not
    // running) tasks are removed, rescored and executed again to be reinserted in the new order.
    downloadQueue.drainTo(runnables);

    for (Runnable runnable : runnables) {
      DownloadPreviewTask task = (DownloadPreviewTask)runnable;

      task.updatePriority();
      downloadExecutor.execute(task);
    }
  }

  @Override
  public void requestPage(int pageIndex, PreviewImageLoadTarget target) {
    if (status == Status.Stopped) {
      return;
    }

    Validate.notNull(target);

    PageInfo pageInfo = this.pageInfo.get(pageIndex);
    if (pageInfo == null) {
      // A placeholder without a rendition; the target waits until updateRenditions supplies one.
      pageInfo = new PageInfo(null, false);
      this.pageInfo.put(pageIndex, pageInfo);
    }
    pageInfo.attachTarget(target);

    // Loads bytes inside the window around this page and drops them outside.
    updateCachedImages(pageIndex, false);
  }

  @Override
  public void requestThumbnail(int pageIndex, PreviewImageLoadTarget target) {
    if (status == Status.Stopped) {
      return;
    }

    Validate.notNull(target);

    LOG.log(Level.FINE, "Requesting thumbnail for page " + pageIndex + ". Max index = " + maxThumbIndex);

    PageInfo pageInfo = this.thumbInfo.get(pageIndex);
    if (pageInfo == null) {
      pageInfo = new PageInfo(null, true);
      this.thumbInfo.put(pageIndex, pageInfo);
    }
    pageInfo.attachTarget(target);

    updateCachedImages(pageIndex, true);
  }

  private void processStatus(PreviewStatus newStatus) {
    // Counts only grow, since each update is combined with Math.max.
    int pageIndex = updateRenditions(newStatus.getPageRenditions(), pageInfo, false);
    maxPageIndex = Math.max(pageIndex, maxPageIndex);

    int thumbIndex = updateRenditions(newStatus.getThumbnailRenditions(), thumbInfo, true);
    maxThumbIndex = Math.max(thumbIndex, maxThumbIndex);

    // Each failed thumbnail replaces the entry at its index with an error entry, so later
    // attachTarget calls report ImageNotAvailable at once.
    for (PreviewPageInfo renditionInfo : newStatus.getThumbnailErrors()) {
      PageInfo pageInfo = new PageInfo(true, renditionInfo);
      this.thumbInfo.put(pageInfo.getPageIndex(), pageInfo);
    }
  }

  private int updateRenditions(List<PreviewPageInfo> renditionPages, SparseArray<PageInfo> pageInfos, boolean isThumbnail) {
    int maxIndex = -1;
    for (PreviewPageInfo pageInfo : renditionPages) {
      // pageId is +1 from its real index.
      final Integer index = pageInfo.pageId - 1;

      PageInfo renditionInfo = pageInfos.get(index);
      if (renditionInfo == null) {
        renditionInfo = new PageInfo(pageInfo, isThumbnail);
        pageInfos.put(index, renditionInfo);
      }
      else if (renditionInfo.previewPageInfo == null) {
        renditionInfo.previewPageInfo = pageInfo;
        renditionInfo.sendLoadImageRequest();
      }

      maxIndex = Math.max(maxIndex, index);
    }
    return maxIndex;
  }

  @Override
  public void onStatusUpdate(PreviewStatusTask.PreviewTaskState status) {
    if (this.status == Status.Stopped) {
      return;
    }

    LOG.log(Level.FINE, "Updated status for preview; status " + this.status.toString());

    processStatus(status.previewStatus);

    // Any other task state leaves the status unchanged.
    switch(status.taskState) {
      case Initialized:
      case Progress:
        this.status = Status.Running;
        break;
      case Finished:
        this.status = Status.Finished;
        break;
    }

    notifyUpdate();
  }

  @Override
  public void onRequestError(PreviewError error) {
    if (status == Status.Stopped) {
      return;
    }

    status = Status.Error;
    previewError = error;

    notifyUpdate();
  }

  private void notifyUpdate() {
    if (previewActivity != null) {
      previewActivity.previewEvents.post(new PreviewRequestEvent(this));
    }
  }

  /**
   * Otto calls this when a subscriber registers, so a new subscriber sees the current request
   * state at once.
   */
  @Produce
  public PreviewRequestEvent produceUpdate() {
    return new PreviewRequestEvent(this);
  }

  @Produce
  public GetAnnotationsTask.AnnotationsRetrieved produceAnnotationsUpdate() {
    return annotations;
  }

  private void updateCachedImages(int index, boolean isThumbnail) {
    SparseArray<PageInfo> pageInfos = pageInfo;
    int maxIndex = maxPageIndex;
    int windowSize = PAGE_WINDOW_SIZE;
    if (isThumbnail) {
      pageInfos = thumbInfo;
      maxIndex = maxThumbIndex;
      windowSize = THUMB_WINDOW_SIZE;
    }

    updateCache(pageInfos, index, maxIndex, windowSize);
  }

  private void updateCache(SparseArray<PageInfo> pageInfos, int index, int maxIndex, int windowSize) {
    // For the page window, delta is 2: requesting index 6 with maxIndex 10 gives start 4 and end
    // 8, so pages 4 to 8 keep or load bytes and the rest are dropped.
    final int delta = windowSize >> 1;
    int start = Math.max(0, index - delta);
    int end = Math.min(index + delta, maxIndex);

    // load images inside the window and drop cached images outside of it
    for (int i = 0; i <= maxIndex; i++) {
      PageInfo info = pageInfos.get(i);
      if (info != null && info.previewPageInfo != null) {
        if (i < start || i > end) {
          // Only the bytes are dropped; a pending task and attached target are kept.
          info.cachedImage = null;
        }
        else if (info.cachedImage == null && info.task == null) {
          info.sendLoadImageRequest();
        }
      }
    }
  }

  /**
   * Checks run in order and the first match wins, so the general SyncException case applies only
   * when no earlier type matched; null and any other throwable give Unspecified.
   */
  public static PreviewError toPreviewError(Throwable e) {
    if (e instanceof ConnectivityUtils.NetworkNotReadyException) {
      return PreviewError.NetworkDown;
    }

    if (e instanceof UnauthorizedException) {
      return PreviewError.Unauthorized;
    }

    if (e instanceof SyncIOException) {
      return PreviewError.ServerUnreachable;
    }

    if (e instanceof ResourceIsInTrashException) {
      return PreviewError.ItemTrashed;
    }

    if (e instanceof AccessDeniedException) {
      return PreviewError.AccessDenied;
    }

    if (e instanceof ResourceNotFoundException) {
      return PreviewError.FileNotFound;
    }

    if (e instanceof SyncException) {
      return PreviewError.ImageNotAvailable;
    }

    return PreviewError.Unspecified;
  }

  private Bitmap decodeBitmap(byte[] previewBytes, boolean isThumbnail) {
    if (maxTextureSize == 0) {
      int[] max_texture_size = new int[1];

      // Queried once from the GL state; Math.max keeps the limit at least 2048.
      GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, max_texture_size, 0);
      maxTextureSize = Math.max(max_texture_size[0], 2048);
    }
    BitmapFactory.Options opt = new BitmapFactory.Options();

    opt.inPurgeable = true;
    opt.inInputShareable = true;
    // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, with no alpha.
    opt.inPreferredConfig = Bitmap.Config.RGB_565;

    if (!isThumbnail) {
      // A bounds-only pass reads the image size without allocating pixels.
      opt.inJustDecodeBounds = true;

      BitmapFactory.decodeByteArray(previewBytes, 0, previewBytes.length, opt);
      int px = Math.max(opt.outHeight, opt.outWidth);

      opt.inSampleSize = 1;
      // Halves until the longer side fits: 5000 px with a 2048 limit goes 5000, 2500, then 1250,
      // so inSampleSize ends at 4.
      while (px / opt.inSampleSize > maxTextureSize) {
        opt.inSampleSize *= 2;
      }

      opt.inJustDecodeBounds = false;
    }

    Bitmap bitmap = BitmapFactory.decodeByteArray(previewBytes, 0, previewBytes.length, opt);
    // Thumbnails are decoded at full size, then scaled by the FILL-mode ratio against a square of
    // thumbnailSize and stamped with the screen density.
    if (isThumbnail) {
      final int origWidth = bitmap.getWidth();
      final int origHeight = bitmap.getHeight();
      float scale = GraphicsUtil.getScalePreserveRatio(origWidth, origHeight, thumbnailSize, thumbnailSize, GraphicsUtil.CropAndScaleMode.FILL);

      bitmap = Bitmap.createScaledBitmap(bitmap, toPixelSize(bitmap.getWidth() * scale), toPixelSize(bitmap.getHeight() * scale), true);
      bitmap.setDensity(densityDpi);
    }

    return bitmap;
  }

  private static int toPixelSize(float f) {
    // Truncates toward zero with a floor of 1, so 0.4 gives 1 and 99.9 gives 99.
    return Math.max(1, (int)f);
  }

  /**
   * A handler for events fired on the event bus.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  private final Object annotationsEventHandler = new Object() {
    @Subscribe
    public void onAnnotationsRetrieved(final GetAnnotationsTask.AnnotationsRetrieved event) {
      if (ObjectUtils.equals(event.fileResourceId, fileResourceId) &&
          ObjectUtils.equals(event.revisionId, revisionId)) {
        annotations = event;

        if (previewActivity != null) {
          previewActivity.previewEvents.post(event);
        }
      }
    }
  };

}
