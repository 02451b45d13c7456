/*
 * Draws a speech-bubble coach mark, made of inflated text plus an arrow bitmap above or below a
 * target. The constructor picks the arrow drawable from the target's location. getPositioning
 * places the text and arrow using either a ViewTarget's bounds or a ScreenCornerTarget's corner.
 * When the bubble sits above what it points at, the arrow points down; when it sits below, the
 * arrow points up. Any other kind of target gets all-zero coordinates.
 */
package com.oracle.content.mobile.android.coachmark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oracle.content.mobile.R;

public final class CoachMarkBubbleView extends AbstractCoachMarkView {


    /**
     * Pixel offsets: the text's inset from an edge, the arrow's inset, and a 2 px overlap between
     * the text and the arrow.
     */
    private int TEXT_SIDE_MARGIN = 10;
    private int IMAGE_SIDE_PADDING = 20;
    private int IMAGE_VERTICAL_ADJUSTMENT = 2;

    CoachMarkBubbleView(LayoutInflater inflater, Resources resources, Target target) {
        super(target);
        this.textView = (TextView) inflater.inflate(R.layout.coach_marks_speech_bubble_layout, null);
        this.textView.setText(target.getCoachMarkText());
        // getTargetDrawable picks the arrow whose direction matches the branch getPositioning
        // takes for the same location.
        this.bitmap = BitmapFactory.decodeResource(resources, getTargetDrawable(target));
    }

    @Override
    public int[] getPositioning(Canvas canvas, TextView textView, Bitmap bitmap, Target target, int[] windowLocation,
                                int deviceOrientation, DisplayMetrics displayMetrics) {

        int testWidth = textView.getMeasuredWidth();
        int testHeight = textView.getMeasuredHeight();

        // A null bitmap counts as 0×0, so the text sits right against the target.
        int bitmapWidth = bitmap == null ? 0 : bitmap.getWidth();
        int bitmapHeight = bitmap == null ? 0 : bitmap.getHeight();

        if (target instanceof ViewTarget) {
            return getViewTargetPositioning((ViewTarget) target, windowLocation, bitmapHeight, bitmapWidth, canvas,
                                            testWidth, testHeight);
        } else if (target instanceof ScreenCornerTarget) {
            return getScreenTargetPositioning((ScreenCornerTarget) target, bitmapHeight, bitmapWidth, canvas,
                                              testHeight, testWidth);
        } else {
            // Targets of any other kind get zeros; draw still paints the text at 0,0.
            return new int[] { 0, 0, 0, 0 };
        }
    }

    private int[] getViewTargetPositioning(ViewTarget target, int[] windowLocation, int arrowHeight, int arrowWidth,
                                           Canvas canvas, int textWidth, int textHeight) {

        Point p = target.getPoint();

        int textTop = 0;
        int textLeft = 0;
        int arrowTop = 0;
        int arrowLeft = 0;

        // Converts the target's window y into canvas y by subtracting the container's window
        // offset.
        int top = p.y - windowLocation[1];
        switch (target.getCoachMarkLocation()) {
        case TOP_LEFT_OF_VIEW:
        case TOP_RIGHT_OF_VIEW:
        case TOP_MIDDLE_OF_VIEW:
            //draw ArrowPointingDown
            arrowTop = top - arrowHeight;
            // Puts the arrow directly above the target and the text above the arrow. For example,
            // with top 500, arrow 40 and text 100, arrowTop is 460 and textTop is 362.
            textTop = arrowTop - textHeight + IMAGE_VERTICAL_ADJUSTMENT;
            break;
        case BOTTOM_LEFT_OF_VIEW:
        case BOTTOM_RIGHT_OF_VIEW:
        case BOTTOM_MIDDLE_OF_VIEW:
        default:
            //draw ArrowPointingUp
            top = top + target.getHeight();
            arrowTop = top;
            textTop = arrowTop + arrowHeight - IMAGE_VERTICAL_ADJUSTMENT;
            break;
        }

        switch (target.getCoachMarkLocation()) {
        case BOTTOM_LEFT_OF_VIEW:
        case TOP_LEFT_OF_VIEW:
            //align left
            textLeft = p.x + TEXT_SIDE_MARGIN;
            arrowLeft = p.x + IMAGE_SIDE_PADDING;
            break;
        case BOTTOM_RIGHT_OF_VIEW:
        case TOP_RIGHT_OF_VIEW:
            //align right
            textLeft = p.x + target.getWidth() - textWidth - TEXT_SIDE_MARGIN;
            arrowLeft = textLeft + textWidth - arrowWidth - IMAGE_SIDE_PADDING;
            break;
        case BOTTOM_MIDDLE_OF_VIEW:
        case TOP_MIDDLE_OF_VIEW:
        default:
            //align center
            int centerX = p.x + (target.getWidth() / 2);
            textLeft = centerX - textWidth / 2;
            arrowLeft = centerX - arrowWidth / 2;
            //if we are running off the screen to the right, align right.
            if (textLeft + textWidth > canvas.getWidth()) {
                // Keeps the arrow where it is and moves the text so its right edge is 10 px past
                // the arrow's right edge. For example, with canvas 1080, centerX 1000 and text
                // 300, textLeft goes from 850 to 980+40+20-300-10 = 730.
                textLeft = arrowLeft + arrowWidth + IMAGE_SIDE_PADDING - textWidth - TEXT_SIDE_MARGIN;
            } else if (textLeft < 0) {
                //otherwise If running off the screen to the left, align to the left.
                textLeft = arrowLeft - IMAGE_SIDE_PADDING + TEXT_SIDE_MARGIN;
            }
            break;
        }
        return new int[] { textLeft, textTop, arrowLeft, arrowTop };
    }


    /**
     * textHeight comes before textWidth here, unlike getViewTargetPositioning, and the caller
     * passes them in this order.
     */
    private int[] getScreenTargetPositioning(ScreenCornerTarget target, int arrowHeight, int arrowWidth,
                                             Canvas canvas, int textHeight, int textWidth) {
        int textTop = 0;
        int textLeft = 0;
        int arrowTop = 0;
        int arrowLeft = 0;

        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // The vertical offset is measured from the top edge for the top corners and from the
        // bottom edge for the bottom corners. A location with no case leaves all four values at 0.
        switch (target.getScreenLocation()) {
        case TOP_LEFT:
            //draw ArrowPointingUp
            arrowTop = target.getVerticalOffset();
            textTop = arrowTop + arrowHeight - IMAGE_VERTICAL_ADJUSTMENT;
            textLeft = TEXT_SIDE_MARGIN;
            arrowLeft = IMAGE_SIDE_PADDING;
            break;
        case TOP_RIGHT:
            //draw ArrowPointingUp
            arrowTop = target.getVerticalOffset();
            textTop = arrowTop + arrowHeight - IMAGE_VERTICAL_ADJUSTMENT;
            textLeft = width - textWidth - TEXT_SIDE_MARGIN;
            arrowLeft = width - arrowWidth - IMAGE_SIDE_PADDING;
            break;
        case BOTTOM_LEFT:
            //draw ArrowPointingDown
            arrowTop = height - target.getVerticalOffset() - arrowHeight;
            textTop = arrowTop - textHeight + IMAGE_VERTICAL_ADJUSTMENT;
            textLeft = TEXT_SIDE_MARGIN;
            arrowLeft = IMAGE_SIDE_PADDING;
            break;
        case BOTTOM_RIGHT:
            //draw ArrowPointingDown
            arrowTop = height - target.getVerticalOffset() - arrowHeight;
            textTop = arrowTop - textHeight + IMAGE_VERTICAL_ADJUSTMENT;
            textLeft = width - textWidth - TEXT_SIDE_MARGIN;
            arrowLeft = width - arrowWidth - IMAGE_SIDE_PADDING;
            break;
        }
        return new int[] { textLeft, textTop, arrowLeft, arrowTop };
    }


    /**
     * Returns -1 when the target is neither a ViewTarget nor a ScreenCornerTarget, or when the
     * screen location has no case.
     */
    private int getTargetDrawable(Target target) {
        if (target instanceof ViewTarget) {
            ViewTarget viewTarget = (ViewTarget) target;
            switch (viewTarget.getCoachMarkLocation()) {
            case TOP_LEFT_OF_VIEW:
            case TOP_RIGHT_OF_VIEW:
            case TOP_MIDDLE_OF_VIEW:
                return R.drawable.coach_mark_down_arrow;
            case BOTTOM_LEFT_OF_VIEW:
            case BOTTOM_RIGHT_OF_VIEW:
            case BOTTOM_MIDDLE_OF_VIEW:
            default:
                return R.drawable.coach_mark_up_arrow;
            }
        } else if (target instanceof ScreenCornerTarget) {
            ScreenCornerTarget screenCornerTarget = (ScreenCornerTarget) target;
            switch (screenCornerTarget.getScreenLocation()) {
            case TOP_LEFT:
            case TOP_RIGHT:
                return R.drawable.coach_mark_up_arrow;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                return R.drawable.coach_mark_down_arrow;
            }
        }
        return -1;
    }
}
