/*
 * Wraps a PreviewRequest so that bus subscribers can read its status and error.
 */
package com.oracle.content.mobile.android.preview;

public final class PreviewRequestEvent {

  public final PreviewRequest previewRequest;

  public PreviewRequestEvent(PreviewRequest previewRequest) {
    this.previewRequest = previewRequest;
  }

}
