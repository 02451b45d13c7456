/*
 * Draws one coach mark onto a canvas that many coach marks share. A subclass supplies the text
 * view and an optional bitmap, and computes where each one goes. measure must run before draw,
 * because the subclass reads the text view's measured size to place it. draw then paints the text
 * and the bitmap at the subclass's coordinates. For a ViewTarget that asks for it, draw also
 * clears the target's rectangle so the dim background doesn't cover it.
 */
package com.oracle.content.mobile.android.coachmark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractCoachMarkView {

    /**
     * Subclass constructors set textView and bitmap, and textView must be non-null before measure
     * or draw is called; bitmap may stay null.
     */
    protected TextView textView = null;
    protected Bitmap bitmap = null;
    protected final Target target;

    AbstractCoachMarkView(Target target) {
        this.target = target;
    }

    protected void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // Caps the text at 1/2.3 of the available size in each direction, so a 1080 px wide spec
        // allows at most round(469.57) = 470 px.
        this.textView.measure(View.MeasureSpec.makeMeasureSpec((int) Math.round(w / 2.3),
                                                               View.MeasureSpec.AT_MOST),
                              View.MeasureSpec.makeMeasureSpec((int) Math.round(h / 2.3),
                                                               View.MeasureSpec.AT_MOST));
        // Lays the text out at the origin, so draw only has to translate the canvas to move it
        // into place.
        this.textView.layout(0, 0, this.textView.getMeasuredWidth(), this.textView.getMeasuredHeight());
    }

    public void draw(Canvas canvas, int[] windowLocation, int deviceOrientation, DisplayMetrics displayMetrics) {
        int[] viewPositions = getPositioning(canvas, textView, bitmap, target, windowLocation, deviceOrientation,
                                             displayMetrics);

        // A negative text coordinate skips drawing the text; save and restore undo the translate
        // so later coach marks aren't offset.
        if (viewPositions[0] > -1 && viewPositions[1] > -1) {
            canvas.save();
            canvas.translate(viewPositions[0], viewPositions[1]);
            textView.draw(canvas);
            canvas.restore();
        }

        if (bitmap != null && viewPositions[2] > -1 && viewPositions[3] > -1) {
            canvas.save();
            canvas.drawBitmap(bitmap, viewPositions[2], viewPositions[3], new Paint());
            canvas.restore();
        }

        //Clear the target area so it shows through the dim background.
        if (target instanceof ViewTarget && ((ViewTarget) target).getClearTarget()) {
            ViewTarget viewTarget = (ViewTarget) target;
            Point p =
                viewTarget.getPoint();
            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Subtracts the container's window y offset to turn the target's window y into canvas
            // y; the x value is used unchanged.
            int top = p.y - windowLocation[1];
            canvas.drawRect(p.x, top, p.x + viewTarget.getWidth(), top + viewTarget.getHeight(), clearPaint);
        }
    }

    /**
     * Returns four values in a fixed order: text left, text top, bitmap left, bitmap top.
     */
    public abstract int[] getPositioning(Canvas canvas, TextView textView, Bitmap bitmap, Target target,
                                         int[] windowLocation, int deviceOrientation, DisplayMetrics displayMetrics);

}
