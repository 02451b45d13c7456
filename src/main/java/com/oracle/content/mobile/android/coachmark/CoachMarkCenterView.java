/*
 * Draws a coach mark centred on the canvas, using the text and optional image of a CenterTarget.
 * The text and image are laid out side by side or stacked, with a 20 px gap between them, and the
 * pair is centred as one block. On displays shorter than 730 px, the target's vertical divisor can
 * move the centre.
 */
package com.oracle.content.mobile.android.coachmark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oracle.content.mobile.R;

public class CoachMarkCenterView extends AbstractCoachMarkView {

    private int IMAGE_TEXT_PADDING = 20;

    CoachMarkCenterView(LayoutInflater inflater, Resources resources, CenterTarget target) {

        super(target);

        this.textView = (TextView) inflater.inflate(R.layout.coach_marks_custom_text_layout, null);
        this.textView.setText(target.getCoachMarkText());
        // The image is only decoded when the id is above -1; the TOP, BOTTOM, LEFT and RIGHT cases
        // read the bitmap's size, so they need this bitmap.
        if (target.getImageResourceId() > -1) {
            this.bitmap = BitmapFactory.decodeResource(resources, target.getImageResourceId());
        }
    }

    @Override
    public int[] getPositioning(Canvas canvas, TextView textView, Bitmap bitmap, Target target, int[] windowLocation,
                                int deviceOrientation, DisplayMetrics displayMetrics) {

        // The cast requires a CenterTarget; CoachMarkContainerView creates this view only for
        // CenterTarget instances.
        CenterTarget centerTarget = (CenterTarget) target;
        int testWidth = textView.getMeasuredWidth();
        int testHeight = textView.getMeasuredHeight();

        int centerX = canvas.getWidth() / 2;
        int centerY;
        // This applies only when the display is under 730 px tall and a divisor is set. For
        // example, a 1200 px canvas with divisor 3 gives centerY 400 instead of 600.
        if (displayMetrics.heightPixels < 730 && centerTarget.getVerticalAdjustment() > -1f) {
            centerY = Math.round(canvas.getHeight() / centerTarget.getVerticalAdjustment());
        } else {
            centerY = canvas.getHeight() / 2;
        }

        int testY;
        int imageX;
        int testX;
        int imageY;

        switch (centerTarget.getTextToImagePositioning()) {
        case TOP:
            testX = centerX - testWidth / 2;
            imageX = centerX - bitmap.getWidth() / 2;
            // Centres the combined stack. For example, with text 100, image 200 and padding 20,
            // the stack is 320 tall, so with centerY 600 the text starts at 440 and the image at
            // 560.
            testY = centerY - (testHeight + bitmap.getHeight() + IMAGE_TEXT_PADDING) / 2;
            imageY = testY + testHeight + IMAGE_TEXT_PADDING;
            break;
        case BOTTOM:
            testX = centerX - testWidth / 2;
            imageX = centerX - bitmap.getWidth() / 2;
            imageY = centerY - (bitmap.getHeight() + testHeight + IMAGE_TEXT_PADDING) / 2;
            testY = imageY + bitmap.getHeight() + IMAGE_TEXT_PADDING;
            break;
        case LEFT:
            // This is the horizontal version of the stacked case, with the text first and the
            // image 20 px to its right; both are centred vertically on centerY.
            testX = centerX - (testWidth + bitmap.getWidth() + IMAGE_TEXT_PADDING) / 2;
            imageX = testX + testWidth + IMAGE_TEXT_PADDING;
            testY = centerY - testHeight / 2;
            imageY = centerY - bitmap.getHeight() / 2;
            break;
        case RIGHT:
            imageX = centerX - (bitmap.getWidth() + testWidth + IMAGE_TEXT_PADDING) / 2;
            testX = imageX + bitmap.getWidth() + IMAGE_TEXT_PADDING;
            testY = centerY - testHeight / 2;
            imageY = centerY - bitmap.getHeight() / 2;
            break;
        // Image coordinates of 0 only matter if a bitmap was decoded, because draw skips a null
        // bitmap.
        default:
            testX = centerX - testWidth / 2;
            testY = centerY - testHeight / 2;
            imageY = 0;
            imageX = 0;
        }
        return new int[] { testX, testY, imageX, imageY };
    }
}
