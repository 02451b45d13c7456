package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.oracle.content.mobile.R;

import oracle.webcenter.sync.data.Annotation;

/**
 * A view for rectangular annotations.
 * <p>
 * The view consists of two parts: the selection rectangle and the annotation avatar. The avatar is placed at the
 * top left corner of the selection rectangle, and the view covers the union of both.
 */
public class RectangleAnnotationView extends AnnotationView {

    private final Rect rectangleRect = new Rect();
    private final Rect viewRect = new Rect();
    private final Drawable drawable;

    public RectangleAnnotationView(final Context context, final Annotation annotation) {
        super(context, annotation);
        this.drawable = ContextCompat.getDrawable(context, R.drawable.annotation_overlay_rectangle);
    }

    /**
     * viewRect ends up in parent coordinates: the union of the mapped rectangle and the avatar at
     * its top-left. Because both share that corner, moving each to 0,0 gives its correct place in
     * local coordinates. For example, a rectangle of 100x20 with a 40x40 avatar gives a 100x40
     * view.
     */
    void updateViewRect() {
        getAnnotationsView().mapAnnotationRect(rectangleRect, annotationRect);
        viewRect.set(rectangleRect);
        avatarRect.offsetTo(viewRect.left, viewRect.top);
        viewRect.union(avatarRect);
        setMeasuredDimension(viewRect.width(), viewRect.height());

        avatarRect.offsetTo(0, 0);
        rectangleRect.offsetTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size always follows the annotation; the measure specs are ignored.
        updateViewRect();
    }

    @Override
    void layout() {
        updateViewRect();
        // Only avatarRect and rectangleRect were moved to 0,0; viewRect is still in parent
        // coordinates.
        layout(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawable.setBounds(rectangleRect);
        drawable.draw(canvas);

        avatarDrawable.setBounds(avatarRect);
        avatarDrawable.draw(canvas);
    }

}
