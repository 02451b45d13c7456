/*
 * Lets the user place a new pushpin or rectangle annotation by touch, draws a preview while the
 * finger moves, and reports the result in annotation coordinates. startAnnotating picks an editor
 * for the requested type and installs it as the view's touch listener. Each editor records touch
 * positions in view coordinates and asks for a redraw through invalidate, which reaches the editor
 * via the view's onDraw. On finger lift the editor maps its rectangle through view2annotation,
 * checks it against the unit square and passes an AnnotationInfo to the listener. endAnnotating
 * then clears the editor, matrix and listener, so a new session must be started before further
 * touches are handled.
 */
package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oracle.content.mobile.R;

import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationType;

/**
 * View for creating brand new annotations (that don't exist in the server).
 */
public class AnnotationEditView extends View {

    /** The bounds of the annotation coordinate system. */
    private static final RectF annotationBounds = new RectF(0, 0, 1, 1);

    /** Touch handling and drawing for creating one type of annotation. */
    private interface Editor extends OnTouchListener {
        /**
         * Called to perform custom drawing.
         * @param canvas the canvas to draw into.
         */
        void onDraw(Canvas canvas);
    }

    /** Listener for editing completion events. */
    public interface EditorListener {
        /**
         * Called when an annotation is successfully created.
         * Editing that ends with the annotation completely off-screen does not call this.
         *
         * @param info the annotation info.
         */
        void onEditingComplete(AnnotationInfo info);
    }

    /**
     * Read by both editors' commit methods and null outside a session, so commit has to run before
     * endAnnotating clears it.
     */
    private Matrix view2annotation; // transforms view coords to annotation coords.
    private EditorListener listener;
    private Editor editor;

    public AnnotationEditView(Context context) {
        this(context, null);
    }

    public AnnotationEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotationEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts an annotation creation session.
     *
     * @param type the type of annotation to create.
     * @param view2annotation the matrix to transform view coordinates to annotation coordinates.
     * @param listener the listener to call when editing completes.
     */
    public void startAnnotating(AnnotationType type, Matrix view2annotation, EditorListener listener) {
        this.view2annotation = view2annotation;
        this.listener = listener;
        editor = null;

        switch (type) {
            case PUSHPIN:
                editor = new PushPinEditor();
                break;

            case RECTANGLE:
                editor = new RectangleEditor();
                break;
        }

        setOnTouchListener(editor);
    }

    /**
     * If we're annotating, ends the current annotation creation session.
     */
    public void endAnnotating() {
        setOnTouchListener(null);
        editor = null;
        view2annotation = null;
        listener = null;
        // Redraw once more so the last preview disappears, because onDraw skips drawing when
        // editor is null.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editor != null)
            editor.onDraw(canvas);
    }

    /**
     * Implements rectangle annotation editing.
     */
    private final class RectangleEditor implements Editor {

        /**
         * Stays false until the first ACTION_DOWN, so no stale preview is drawn before the user
         * touches.
         */
        private boolean active = false;
        /**
         * Anchor corner fixed at ACTION_DOWN; the opposite corner follows the finger.
         */
        private float startX, startY;
        private RectF rect = new RectF();
        private final Rect bounds = new Rect();
        private final Drawable drawable;

        private RectangleEditor() {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.annotation_overlay_rectangle);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Falls through so the down point also runs update, giving a zero-size rectangle
                // at the touch point.
                case MotionEvent.ACTION_DOWN:
                    active = true;
                    startX = event.getX();
                    startY = event.getY();
                    // fall through

                case MotionEvent.ACTION_MOVE:
                    update(event.getX(), event.getY());
                    break;

                // commit must come before endAnnotating, which nulls the matrix and listener that
                // commit uses.
                case MotionEvent.ACTION_UP:
                    update(event.getX(), event.getY());
                    commit();
                    endAnnotating();
                    break;

                // A cancelled gesture ends the session without reporting anything.
                case MotionEvent.ACTION_CANCEL:
                    endAnnotating();
                    break;
            }

            // Consuming every event keeps the later MOVE and UP events of the gesture coming to
            // this listener.
            return true;
        }

        private void update(float x, float y) {
            // Min and max order the corners so dragging in any direction works: start (100,80)
            // with the finger at (40,120) gives (40,80)-(100,120).
            rect.set(Math.min(startX, x), Math.min(startY, y),
                     Math.max(startX, x), Math.max(startY, y));
            // Drawable bounds are integer pixels, so the float rectangle is rounded into bounds.
            rect.round(bounds);

            drawable.setBounds(bounds);
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (!active)
                return;

            drawable.draw(canvas);
        }

        private void commit() {
            RectF annotationRect = new RectF();
            view2annotation.mapRect(annotationRect, rect);
            // intersect clips annotationRect to the unit square in place and returns false when
            // they do not overlap; mapped (0.8,0.5)-(1.3,0.7) becomes (0.8,0.5)-(1.0,0.7).
            if (!annotationRect.intersect(annotationBounds))
                return;

            // The rectangle is reported by centre and size; the clipped example gives centre
            // (0.9,0.6), width 0.2, height 0.2.
            AnnotationInfo info = new AnnotationInfo(AnnotationType.RECTANGLE,
                    annotationRect.centerX(), annotationRect.centerY(),
                    annotationRect.width(), annotationRect.height());

            listener.onEditingComplete(info);
        }
    }

    /**
     * Implements push pin annotation editing.
     */
    private final class PushPinEditor implements Editor {

        private boolean active = false;
        private final RectF rect = new RectF();
        private final Point tip = new Point();
        private final Rect bounds = new Rect();
        /**
         * bounds and tip are handed to pushpinDrawable; update treats tip as the pin point's
         * offset inside bounds.
         */
        private final Drawable drawable = PushPinAnnotationView.pushpinDrawable(getContext(), bounds, tip);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    active = true;
                    // fall through

                case MotionEvent.ACTION_MOVE:
                    update(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_UP:
                    update(event.getX(), event.getY());
                    commit();
                    endAnnotating();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    endAnnotating();
                    break;
            }

            return true;
        }

        private void update(float x, float y) {
            // A zero-size rectangle at the finger, so mapping it yields a single point.
            rect.set(x, y, x, y);
            // offsetTo keeps the drawable's size and moves it so the tip lands under the finger:
            // tip (12,40) at touch (200,300) puts the top-left at (188,260).
            bounds.offsetTo(Math.round(x) - tip.x, Math.round(y) - tip.y);

            drawable.setBounds(bounds);
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (!active)
                return;

            drawable.draw(canvas);
        }

        private void commit() {
            RectF annotationRect = new RectF();
            view2annotation.mapRect(annotationRect, rect);
            // Unlike the rectangle, a pin whose point maps outside the unit square is not clipped
            // and is not reported.
            if (!annotationBounds.contains(annotationRect))
                return;

            // Left and top of the mapped zero-size rectangle are the pin's annotation coordinates.
            AnnotationInfo info = new AnnotationInfo(
                    AnnotationType.PUSHPIN, annotationRect.left, annotationRect.top);

            listener.onEditingComplete(info);
        }

    }
}
