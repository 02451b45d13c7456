package com.oracle.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Utilities for drawing and manipulation of graphics.
 */
public final class GraphicsUtil
{
  /**
   * Provides crop and scaling modes for resizing:
   * <ul>
   * <li>{@code FILL}: the whole source is scaled, keeping its aspect ratio, to
   * fit inside the result size.</li>
   * <li>{@code CENTER_SQUARE}: the maximum square crop from the center, scaled
   * to fit inside the result size.</li>
   * <li>{@code ASPECT_FILL}: the maximum square crop from the center, scaled
   * to cover the result size.</li>
   * </ul>
   */
  public enum CropAndScaleMode
  {
    FILL, CENTER_SQUARE, ASPECT_FILL
  }

  /**
   * Returns the scale required to take a source image and achieve a desired
   * result image, based on the mode of scaling to be applied. If the
   * {@code sourceWidth} and {@code sourceHeight} match {@code desiredWidth} and
   * {@code desiredHeight}, {@code 1.0f} is returned.
   * <p>
   * The scaling mode chooses the scale factor to be applied to both dimensions:
   * {@code ASPECT_FILL} uses the larger of the width and height factors, all
   * other modes use the smaller one. For example, for a source of 200 x 600
   * pixels and a result of 60 x 60:
   * 
   * <pre>
   * - CENTER_SQUARE = 0.1
   * - FILL          = 0.1
   * - ASPECT_FILL   = 0.3
   * </pre>
   * 
   * @param sourceWidth
   *        of the provided source Bitmap
   * @param sourceHeight
   *        of the provided source Bitmap
   * @param desiredWidth
   *        of the result bitmap
   * @param desiredHeight
   *        of the result bitmap
   * @param mode
   *        to calculate the scale for
   * @return the scale factor to apply to both dimensions
   */
  public static float getScalePreserveRatio(int sourceWidth, int sourceHeight, int desiredWidth, int desiredHeight, CropAndScaleMode mode)
  {
    // Quick return if we're not going to do any scaling
    if (sourceWidth == desiredWidth && sourceHeight == desiredHeight)
    {
      return 1f;
    }

    // Scale factors for each dimension
    float scaleWidth = (float) desiredWidth / (float) sourceWidth;
    // Float division by a zero source dimension gives Infinity or NaN instead of throwing.
    float scaleHeight = (float) desiredHeight / (float) sourceHeight;

    // Cover the result for ASPECT_FILL, otherwise fit inside it
    return (mode == CropAndScaleMode.ASPECT_FILL) ? Math.max(scaleWidth, scaleHeight) : Math.min(scaleWidth, scaleHeight);
  }

  /**
   * Returns a new Bitmap of the desired size, with the source cropped and
   * scaled as given by {@code scaleMode}, preserving its aspect ratio, drawn
   * in the center, and with uncovered areas filled with the background color.
   * <p>
   * For {@code CropAndScaleMode.FILL} or {@code null} the whole source is
   * scaled to fit inside the result. For {@code CENTER_SQUARE} and
   * {@code ASPECT_FILL} the source is first cropped to its largest center
   * square; {@code CENTER_SQUARE} then fits it inside the result, while
   * {@code ASPECT_FILL} scales it to cover the result, clipping the excess.
   * <p>
   * The output Bitmap will be {@code Bitmap.Config.ARGB_8888} format. The input
   * bitmap is not recycled by this method.
   * 
   * @param bm
   *        a bitmap to resize
   * @param desiredWidth
   *        of the new bitmap
   * @param desiredHeight
   *        of the new bitmap
   * @param backgroundColor
   *        to draw behind the image
   * @param scaleMode
   *        the type of crop and resize to be completed to the provided bitmap
   * @return a new Bitmap of the desired size
   */
  public static Bitmap scaleBitmapWithPadding(Bitmap bm, int desiredWidth, int desiredHeight, int backgroundColor, CropAndScaleMode scaleMode)
  {
    // Cropping is based on the size of the source bitmap
    final Rect cropRegion = new Rect(0, 0, bm.getWidth(), bm.getHeight());
    // The Rect is narrowed in place to the center square for cropping modes. For FILL or null it
    // stays the full source.
    crop(cropRegion, scaleMode);

    // Find out the scale factor
    float scale = getScalePreserveRatio(cropRegion.width(), cropRegion.height(), desiredWidth, desiredHeight, scaleMode);

    // The result region is inside the desired rectangle, so there will be margins
    RectF bounds = new RectF();

    // Size the bounds based on the crop and scale factor
    bounds.right = cropRegion.width() * scale;
    // For example, a 200 x 600 source in FILL mode with a 60 x 60 result scales by 0.1 to 20 x 60.
    bounds.bottom = cropRegion.height() * scale;

    // Draw it in the center of the image
    bounds.offset((desiredWidth - bounds.right) * 0.5f, (desiredHeight - bounds.bottom) * 0.5f);

    // The result bitmap will be our desired size
    Bitmap result = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(result);

    // Uncovered areas get the background color
    c.drawColor(backgroundColor);

    // Draw the cropped source into the centered bounds
    c.drawBitmap(bm, cropRegion, bounds, null);

    return result;
  }

  /**
   * Adds a framing overlay to a scaled bitmap for display.
   * 
   * @param source the source bitmap to be framed
   * @param frame drawable to use as the frame
   * @param translatedYOffset the amount of vertical shift from the top
   * @return new bitmap with source at translateY and frame over it, sized at the frame's intrinsic size
   */
  public static Bitmap overlayFrameOnImage(Bitmap source, Drawable frame, int translatedYOffset)
  {
    // Create new image and put the scaled portrait above
    Bitmap overlaid = Bitmap.createBitmap(frame.getIntrinsicWidth(), frame.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(overlaid);

    // Draw the source the size we received it
    c.drawBitmap(source, 0, translatedYOffset, null);

    // Size the frame to the whole canvas
    frame.setBounds(0, 0, c.getWidth(), c.getHeight());
    // The frame is drawn after the source so that it sits on top.
    frame.draw(c);

    return overlaid;

  }

  /**
   * Crops the source as indicated for a particular scaling mode.
   * 
   * @param source
   *        the image to crop
   * @param mode
   *        of the scaling so we know how to crop
   */
  private static void crop(Rect source, CropAndScaleMode mode)
  {
    // If we don't crop, make sure we don't edit the original data and stop here
    if (mode == null || mode == CropAndScaleMode.FILL)
    {
      return;
    }

    // We're only going to crop the long side, based on the difference of the separate sides
    int sourceWidth = source.width();
    int sourceHeight = source.height();

    // Only the longer side is trimmed to match the shorter one.
    int delta = Math.abs(sourceHeight - sourceWidth);

    // In case the difference is odd, we chop one more off of the bottom or right edge
    int removedSmall = delta % 2;
    // For example, 201 x 600 gives a delta of 399. The top moves by 199 and the bottom by 200,
    // leaving a 201 x 201 square.
    int removedLarge = delta / 2;

    if (delta == 0)
    {
      // They're equal, no crop
      return;
    }
    else if (sourceHeight > sourceWidth)
    {
      // The caller's Rect is changed in place.
      source.top += removedLarge;
      source.bottom -= (removedLarge + removedSmall);
    }
    else
    {
      source.left += removedLarge;
      source.right -= (removedLarge + removedSmall);
    }
  }
}
