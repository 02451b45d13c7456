/*
 * Draws a pin-shaped annotation marker: a tinted pushpin drawable with the annotation's avatar
 * painted on top. The view always measures to the drawable's intrinsic size, and layout places it
 * so the pin's tip, not its top-left corner, lands on the annotation's mapped position.
 */
package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.oracle.content.mobile.R;

import oracle.webcenter.sync.data.Annotation;

public class PushPinAnnotationView extends AnnotationView {

    private final Rect viewRect = new Rect();

    private final Point tipOffset = new Point();
    private final Drawable pushpinDrawable;
    private final Rect pushPinBounds = new Rect();

    /**
     * Loads the pushpin drawable tinted red and reports its intrinsic size through bounds and its
     * tip's offset through tipOffset, both filled in place.
     */
    static Drawable pushpinDrawable(Context context, Rect bounds, Point tipOffset) {
        final Resources resources = context.getResources();
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                R.drawable.annotation_overlay_pushpin));
        DrawableCompat.setTint(drawable, resources.getColor(R.color.oracle_red));
        tipOffset.set(resources.getDimensionPixelOffset(R.dimen.annotation_pushpin_pointerX),
                resources.getDimensionPixelOffset(R.dimen.annotation_pushpin_pointerY));
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public PushPinAnnotationView(Context context, Annotation annotation) {
        super(context, annotation);
        final Resources resources = context.getResources();

        pushpinDrawable = pushpinDrawable(context, pushPinBounds, tipOffset);
        // The avatar keeps its size and is moved to a fixed offset inside the pin.
        avatarRect.offsetTo(resources.getDimensionPixelOffset(R.dimen.annotation_pushpin_avatar_left),
                resources.getDimensionPixelOffset(R.dimen.annotation_pushpin_avatar_top));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is always the pin drawable's.
        setMeasuredDimension(pushPinBounds.width(), pushPinBounds.height());
    }

    @Override
    void layout() {
        getAnnotationsView().mapAnnotationRect(viewRect, annotationRect);
        // Moves the corner so the tip sits on the annotation: a mapped corner of (200, 300) with a
        // tip offset of (12, 40) puts the view at (188, 260).
        viewRect.offset(-tipOffset.x, -tipOffset.y);
        // The mapped rectangle's own size is discarded; the view takes the pin's size.
        viewRect.right = viewRect.left + pushPinBounds.width();
        viewRect.bottom = viewRect.top + pushPinBounds.height();
        layout(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        pushpinDrawable.setBounds(pushPinBounds);
        pushpinDrawable.draw(canvas);

        avatarDrawable.setBounds(avatarRect);
        avatarDrawable.draw(canvas);
    }

}
