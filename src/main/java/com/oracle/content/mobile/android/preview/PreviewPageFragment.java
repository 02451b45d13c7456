/*
 * Shows one page of a document preview: a spinner until the page bitmap arrives, then the zoomable
 * image with an annotation overlay, or a watermark and message on error. When onCreateView runs,
 * it builds the views, wires image zoom to the overlay and shows the spinner. Once resumed and
 * subscribed to the activity's previewEvents, each PreviewRequestEvent with status Running or
 * Finished asks the activity's PreviewRequest for this page, with this fragment as the callback
 * target. The bitmap field is the shared "page loaded" flag: it stops further page requests,
 * allows annotating, and is recycled when the view is destroyed.
 */
package com.oracle.content.mobile.android.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.content.mobile.android.preview.PreviewRequest.PreviewError;
import com.oracle.content.mobile.android.preview.PreviewRequest.Status;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.squareup.otto.Subscribe;

import java.util.List;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationType;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.PreviewPageInfo;

public class PreviewPageFragment extends BaseFragment implements
    PreviewImageView.TapListener, PreviewImageLoadTarget {

  private AnnotationEditView annotationEditView;
  /**
   * Zero-based page index, read back from the "PAGE" argument in onCreate.
   */
  private int pageIndex;
  private PreviewActivity previewActivity;
  protected PreviewImageView previewImageView;
  /**
   * Stays null until onCreateView, so onRequestError uses it to tell whether the views exist.
   */
  private ProgressBar progressBar = null;
  /**
   * Non-null only while the page image is shown.
   */
  protected Bitmap bitmap;
  private BoilerplateView.SimpleBoilerplateViewData boilerplateData;
  private BoilerplateView boilerplateView;
  private AnnotationsView annotationsView;
  /**
   * Cached so that onCreateView can apply annotations that were retrieved before the view existed.
   */
  private List<Annotation> annotations;

  /**
   * The index travels in the arguments Bundle, which the framework keeps when it recreates the
   * fragment, rather than in a constructor parameter.
   */
  public static PreviewPageFragment createInstance(int pageIndex) {
    PreviewPageFragment fragment = new PreviewPageFragment();
    Bundle args = new Bundle();
    args.putInt("PAGE", pageIndex);
    fragment.setArguments(args);
    return fragment;
  }

  public int getPageIndex() {
    return pageIndex;
  }

  /**
   * One-based for display, so pageIndex 0 gives page 1; it is used for the screen-reader label and
   * when creating annotations.
   */
  public int getPageNumber() {
    return pageIndex + 1;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers on scopedBus here at creation, separately from the activity's previewEvents bus,
    // which is joined only while resumed.
    scopedBus.register(this);
    final Bundle args = getArguments();
    pageIndex = args.getInt("PAGE");
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.file_preview_image, container, false);
    previewImageView = (PreviewImageView) rootView
        .findViewById(R.id.document_preview_image);
    previewImageView.setTapListener(this);
    previewImageView.setContentDescription(getString(R.string.screen_reader_page_number,getPageNumber()));
    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    boilerplateView = (BoilerplateView) rootView.findViewById(android.R.id.empty);
    boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
    boilerplateView.setData(boilerplateData);
    annotationsView = (AnnotationsView) rootView.findViewById(R.id.preview_annotations);
    // The overlay follows the image's zoom and pan matrix so that annotations stay aligned with
    // the page.
    previewImageView.setMatrixChangeListener(annotationsView);
    annotationsView.setAnnotationClickListener(annotationClickListener);
    // This may be null if annotations have not been retrieved yet; onAnnotationsRetrieved fills
    // them in later.
    annotationsView.setAnnotations(annotations);
    annotationEditView = (AnnotationEditView) rootView.findViewById(R.id.preview_annotation_editor);
    // The spinner stays until onImageLoaded or onRequestError hides it.
    progressBar.setVisibility(View.VISIBLE);
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a PreviewActivity, otherwise this cast throws ClassCastException.
    previewActivity = (PreviewActivity) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    previewActivity = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Preview events are received only between onResume and onPause, so a paused page issues no
    // page requests.
    previewActivity.previewEvents.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    previewActivity.previewEvents.unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The drawable is cleared before recycle so the view never draws a recycled bitmap; resetting
    // the field to null lets a recreated view request the page again.
    if (bitmap != null) {
      previewImageView.setImageDrawable(null);
      bitmap.recycle();
      bitmap = null;
      Log.i("Preview", "bitmap recycled for pageIndex " + pageIndex);
    }

  }

  @Subscribe
  public void onPreviewSelectPage(PreviewActivity.PreviewSelectPageEvent previewSelectPageEvent) {
    // Events can arrive before onCreateView or after the view is gone.
    if (previewImageView != null) {
      previewImageView.zoomOutMin();
      // force layout (center & clip)
      previewImageView.requestLayout();
    }
  }

  @Override
  public void onViewTap(final PreviewImageView view) {
    // previewActivity is null after onDetach, so the tap is ignored then.
    if (previewActivity != null) previewActivity.toggleHUD();
  }

  @Subscribe
  public void onItemsRetrievedError(ItemsRetrievedErrorEvent itemEvent) {
    onRequestError(PreviewRequestImpl.toPreviewError(itemEvent.failure.cause));
  }

  /**
   * Requests are made only while no bitmap is held; Initial and Stopped statuses do nothing, and
   * Error shows the request's error.
   */
  @Subscribe
  public void onRequestUpdated(PreviewRequestEvent event) {
    if (bitmap == null) {
      Status status = event.previewRequest.getStatus();
      if (status == Status.Error) {
        onRequestError(event.previewRequest.getError());
      } else if (status == Status.Running || status == Status.Finished) {
        // The result comes back through onImageLoaded or onImageLoadError.
        previewActivity.getPreviewRequest().requestPage(pageIndex, this);
      }
    }
  }

  private void onRequestError(PreviewError previewError) {
    // The error is dropped rather than stored, so it is not shown later.
    if (progressBar == null) {
      return; // view not built yet
    }
    progressBar.setVisibility(View.GONE);
    int watermarkId;
    int messageId;
    // Each error picks a watermark and a message; for example, NetworkDown gives the offline
    // watermark with the no-connection text, while UserNotLoggedIn, ServerError, Unspecified and
    // Canceled fall to the generic default.
    switch (previewError) {
      case AccessDenied:
        watermarkId = R.drawable.watermark_error;
        messageId = R.string.document_preview_access_error;
        break;
      case Unauthorized:
        watermarkId = R.drawable.watermark_error;
        messageId = R.string.error_unauthorized;
        break;
      case NetworkDown:
        watermarkId = R.drawable.watermark_offline;
        messageId = R.string.no_connection_no_internet;
        break;
      case ServerUnreachable:
        watermarkId = R.drawable.watermark_offline;
        messageId = R.string.document_preview_page_server_error;
        break;
      case FileInfected:
        watermarkId = R.drawable.watermark_error;
        messageId = R.string.notification_infected_file_text;
        break;
      case FileNotFound:
        watermarkId = R.drawable.watermark_error;
        messageId = R.string.document_preview_not_found_error;
        break;
      case ItemTrashed:
        watermarkId = R.drawable.watermark_error;
        messageId = R.string.error_resource_in_trash;
        break;
      case DocumentPreviewError:
        watermarkId = R.drawable.watermark_noimage;
        messageId = R.string.document_preview_creation_error;
        break;
      case PreviewNotAvailable:
        watermarkId = R.drawable.watermark_noimage;
        messageId = R.string.document_preview_not_available_error;
        break;
      case PreviewNotSupported:
        watermarkId = R.drawable.watermark_noimage;
        messageId = R.string.document_preview_not_supported_type_size_error;
        break;
      case ImageNotAvailable:
        watermarkId = R.drawable.watermark_noimage;
        messageId = R.string.document_preview_page_error;
        break;
      default:
        watermarkId = R.drawable.watermark_error;
        messageId = R.string.document_preview_creation_error;
        break;
    }

    boilerplateView.setVisibility(View.VISIBLE);
    // The chosen message is wrapped in the shared boilerplate error format string.
    boilerplateData.setBoilerplateContent(watermarkId,
        getString(R.string.document_preview_boilerplate_error, getString(messageId)));
  }

  @Override
  public void onImageLoaded(PreviewPageInfo previewPageInfo, boolean hasMore, Bitmap bitmap) {
    // This assumes the view exists, because progressBar and the other views are dereferenced
    // without a null check.
    progressBar.setVisibility(View.GONE);
    boilerplateView.setVisibility(View.GONE);
    previewImageView.setVisibility(View.VISIBLE);
    previewImageView.setImageBitmap(bitmap);
    // Storing the bitmap marks the page as loaded, which enables annotating and stops further
    // requests.
    this.bitmap = bitmap;
    if (previewActivity != null) {
      previewActivity.showCoachMarks();
    }
  }

  @Override
  public void onImageLoadError(PreviewPageInfo previewPageInfo, boolean hasMore,
                               PreviewError previewError) {
    progressBar.setVisibility(View.GONE);
    onRequestError(previewError);
  }

  @Subscribe
  public void onAnnotationsRetrieved(GetAnnotationsTask.AnnotationsRetrieved retrievedEvent) {
    // Only the annotations for this page are kept.
    annotations = retrievedEvent.getAnnotations(pageIndex);
    if (annotationsView != null) {
      annotationsView.setAnnotations(annotations);
    }
  }

  /**
   * Returns true only when editing starts; it returns false if the page has not loaded or menuId
   * is neither pushpin nor rectangle.
   */
  boolean onStartAnnotating(int menuId) {
    if (bitmap == null) {
      return false; // preview has not loaded
    }
    AnnotationType annotationType = null;
    if (menuId == R.id.action_annotate_pushpin) {
      annotationType = AnnotationType.PUSHPIN;
    }
    else if (menuId == R.id.action_annotate_rectangle) {
      annotationType = AnnotationType.RECTANGLE;
    }
    else {
      return false;
    }
    // The view-to-annotation matrix lets the editor convert screen touches into page coordinates;
    // when editing completes, the create dialog gets the file's resource id, revision id and
    // one-based page number.
    annotationEditView.startAnnotating(annotationType, annotationsView.getViewToAnnotationMatrix(),
        new AnnotationEditView.EditorListener() {
          @Override
          public void onEditingComplete(AnnotationInfo annotationInfo) {
            File file = previewActivity.getFile();
            CreateAnnotationDialog.showCreateAnnotationDialog(previewActivity,
                file.getResourceId(), file.getRevisionId(), getPageNumber(), annotationInfo
            );
          }
        }
    );
    return true;
  }

  private void setAnnotationsVisibility(boolean displayAnnotations) {
    // GONE rather than INVISIBLE, so the hidden overlay also takes no layout space.
    annotationsView.setVisibility(displayAnnotations ? View.VISIBLE : View.GONE);
  }

  @Subscribe
  public void onAnnotationsVisibilityUpdatedEvent(AnnotationsVisibilityUpdatedEvent annotationsVisibilityUpdatedEvent) {
    setAnnotationsVisibility(annotationsVisibilityUpdatedEvent.displayAnnotations);
  }

  /**
   * Attached to each annotation view; the cast assumes the clicked view is an AnnotationView,
   * whose annotation id opens the discussion dialog.
   */
  private final View.OnClickListener annotationClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      final Annotation annotation = ((AnnotationView) (view)).getAnnotation();
      DiscussionFragment.showDiscussionDialog(previewActivity, annotation.getId());
    }
  };

}
