package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import oracle.webcenter.sync.data.Annotation;

/**
 * A view that contains views for annotations on a document.
 */
public final class AnnotationsView extends ViewGroup implements PreviewImageView.PreviewImageWatcher {
    
    /**
     * Annotation space is the unit square, stretched onto the bitmap with FILL scaling.
     */
    private static final RectF annotationRect = new RectF(0, 0, 1, 1);
    
    /** listener for annotation click event*/
    private OnClickListener annotationClickListener;

    private List<Annotation> annotations;
    
    // a rect describing the size of the bitmap we are displaying annotations for
    private RectF bitmapRect = new RectF(0, 0, 1, 1);
    
    /**
     * False until the first onPreviewSizeChange. Until then the annotation matrix is identity, so
     * layout is skipped.
     */
    private boolean bitmapSizeSet = false;

    // transforms annotation coordinates to bitmap coordinates
    private Matrix annotation2bitmapMatrix = new Matrix();
    
    // transforms bitmap coordinates to annotation view coordinates
    private Matrix bitmap2viewMatrix = new Matrix();
    
    /**
     * Scratch rects reused by mapAnnotationRect to avoid allocating during layout; only valid for
     * one call at a time.
     */
    private RectF tmpRectF1 = new RectF();

    private RectF tmpRectF2 = new RectF();

    public AnnotationsView(Context context) {
        super(context);
    }

    public AnnotationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the current annotations.
     * @return the current annotations.
     */
    public List<Annotation> getAnnotations() {
        return annotations;
    }

    /**
     * Sets the current annotations.
     * @param annotations the current annotations.
     */
    public void setAnnotations(List<Annotation> annotations) {
        // Identity check only. A list changed in place is not repopulated.
        if (this.annotations == annotations) // ok in this case even though List.equals is slow for ArrayList
            return;
        this.annotations = annotations;
        populateAnnotationViews();
    }
    
    /** 
     * Sets the listener for annotation click event
     * @param annotationClickListener The OnClickListener
     */
    public void setAnnotationClickListener(OnClickListener annotationClickListener){
        this.annotationClickListener = annotationClickListener;
    }

    /**
     * Makes sure there are right number of AnnotationView children.
     */
    private void populateAnnotationViews() {
        // Every call rebuilds all children. Annotations of other types get no view.
        removeAllViews();
        if (annotations == null)
            return;

        final Context context = getContext();

        for (Annotation annotation : annotations) {
            AnnotationView view = null;

            switch (annotation.getAnnotationInfo().getType()) {
                case PUSHPIN:
                    view = new PushPinAnnotationView(context, annotation);
                    break;
                    
                case RECTANGLE:
                    view = new RectangleAnnotationView(context, annotation);
                    break;
            }
            
            if (view != null) {
                // Only views created after setAnnotationClickListener get the listener. Setting it
                // later leaves existing children without it.
                if(annotationClickListener != null){
                    view.setOnClickListener(annotationClickListener);
                }
                addView(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!bitmapSizeSet) // can't layout until we know the bitmap size
            return;
        
        final int N = getChildCount();
        // Each child computes its own bounds.
        for (int i = 0; i < N; i++)
            ((AnnotationView) getChildAt(i)).layout();
    }

    @Override
    public void onMatrixChange(Matrix newMatrix) {
        // Identity is normalised to null so both forms compare the same. Matrix.set(null) resets
        // to identity.
        if (newMatrix != null && newMatrix.isIdentity())
            newMatrix = null;
        
        // Relayout only when the transform really changes.
        if ((newMatrix == null && !bitmap2viewMatrix.isIdentity()) ||
            (newMatrix != null && !bitmap2viewMatrix.equals(newMatrix))) {
            
            bitmap2viewMatrix.set(newMatrix);
            reLayoutChildren();
        }
    }

    @Override
    public void onPreviewSizeChange(float previewWidth, float previewHeight) {
        // A 1×1 preview leaves the identity matrix, which already is the FILL mapping onto 1×1.
        bitmapSizeSet = true;
        if (bitmapRect.right != previewWidth || bitmapRect.bottom != previewHeight) {
            bitmapRect.right = previewWidth;
            bitmapRect.bottom = previewHeight;
            // For example, an 800×600 preview maps annotation point (0.5,0.5) to bitmap point
            // (400,300).
            annotation2bitmapMatrix.setRectToRect(annotationRect, bitmapRect, Matrix.ScaleToFit.FILL);

            reLayoutChildren();
        }
    }

    /**
     * Should be called when transformations between annotation coordinates and view coordinates change.
     */
    private void reLayoutChildren() {
        if (!bitmapSizeSet)
            return;

        // Marks this view dirty so onLayout runs even though its own size is unchanged.
        forceLayout();
        requestLayout();
    }

    /**
     * Transform the given annotation rect into associated view rect.
     *
     * @param viewRect the destination view rect.
     * @param annotationRect the annotation rect.
     */
    public void mapAnnotationRect(Rect viewRect, RectF annotationRect) {

        // Annotation to bitmap, then bitmap to view, rounded to whole pixels.
        annotation2bitmapMatrix.mapRect(tmpRectF1, annotationRect);
        bitmap2viewMatrix.mapRect(tmpRectF2, tmpRectF1);
        tmpRectF2.round(viewRect);
    }

    /**
     * Returns a matrix that can be used to transform touch event coordinates (view coordinates) to
     * annotation layout coordinates.
     *
     * @return a matrix to transform view coordinates to annotation layout coordinates.
     */
    public Matrix getViewToAnnotationMatrix() {
        Matrix matrix = new Matrix(annotation2bitmapMatrix);
        // postConcat applies annotation2bitmap first, then bitmap2view. The inverse maps touches
        // back to annotation space.
        matrix.postConcat(bitmap2viewMatrix);
        Matrix result = new Matrix();
        matrix.invert(result);
        return result;
    }
}
