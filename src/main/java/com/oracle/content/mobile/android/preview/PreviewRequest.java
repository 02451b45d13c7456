package com.oracle.content.mobile.android.preview;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ResourceId;

/**
 * interface to request connector, to get @Bitmap for any page of a document
 */
public interface PreviewRequest {

  /**
   * The page fragment requests pages only in Running or Finished. In Error it reads getError.
   */
  public static enum Status {
    Initial, Running, Error, Finished, Stopped
  }

  /**
   * In the page fragment, UserNotLoggedIn, ServerError, Unspecified and Canceled all fall back to
   * a generic creation error.
   */
  public static enum PreviewError {
    UserNotLoggedIn, // no user logged in
    Unauthorized, // user not allowed to access resource
    NetworkDown, // network not available
    ServerUnreachable, // network available, but preview server is not reachable
    AccessDenied, // access to the resource denied
    PreviewNotAvailable, // local/server preview not available
    PreviewNotSupported, // local/server preview not supported
    DocumentPreviewError, // error creating Document Preview on preview server
    FileInfected, // file infected
    FileNotFound, // file not found on server
    ServerError, // generic server error
    ItemTrashed, // item is in the trash
    ImageNotAvailable, // single page image not available
    Unspecified, // unspecified error
    Canceled // canceled by the user
  }

  public Status getStatus();

  public PreviewError getError();

  public void restart(ResourceId resourceId, String revisionId, RequestContext requestContext);

  /**
   * This function requests the bitmap with the specified pageIndex and calls back the PreviewImageLoadTarget
   * with either the loaded bitmap or an error.
   */
  public void requestPage(int pageIndex, PreviewImageLoadTarget target);

  /**
   * This function requests the thumbnail of the specified pageIndex and calls back the PreviewImageLoadTarget
   * with either the loaded thumbnail image bitmap or an error.
   */
  public void requestThumbnail(int pageIndex, PreviewImageLoadTarget target);

  /**
   * Page count currently known to the request.
   */
  public int getCurrentPageCount();

  /**
   * Thumbnail count currently known to the request.
   */
  public int getCurrentThumbnailCount();

}
