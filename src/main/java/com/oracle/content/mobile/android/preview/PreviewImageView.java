package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * A simple ImageView that can perform some touch controls on the image. Specifically, we can drag, or zoom in on the image.<br>
 */
public final class PreviewImageView extends ImageView
{
    //The touch callbacks which can work with a preview image view
    public interface TapListener
    {
        /**
         * Called from onSingleTapConfirmed, so it fires only once the double-tap timeout passes
         * without a second tap.
         */
        void onViewTap(PreviewImageView view);
    }
    
    // We can be in one of these 3 states
    private enum GestureMode
    {
        NONE, DRAG, ZOOM
    }
    
    /**
     * These bound saveScale, which multiplies the fit-to-view scale. 1 means the whole bitmap fits
     * the view. For a 500x500 bitmap in a 1000x2000 view, the fit scale is 2, so MAX_SCALE gives a
     * matrix scale of 6.
     */
    private final float                     MIN_SCALE               = 1f, MAX_SCALE = 3f;
    private final Matrix                    matrix                  = new Matrix();
    // Remember our mode for onTouch vs. dragging
    private GestureMode                     gestureMode             = GestureMode.NONE;
    // The previous and current touch points while dragging
    private final PointF                    lastPoint               = new PointF();
    private final PointF                    currentPoint            = new PointF();
    //The current focal point as a 0-1 value (if we scale or resize, we use this to reset the scroll)
    private final PointF                    focalPoint              = new PointF(.5f, .5f);
    /**
     * Set in onMeasure; it stays empty until the first measure pass.
     */
    private final RectF viewRect = new RectF();
    //The saved scale value between scale events
    private float                           saveScale               = 1f;
    //The scale detector to handle scaling gestures
    private ScaleGestureDetector            scaleDetector;
    //The gesture detector to handle single and double taps
    private GestureDetector                 gestureDetector;
    //Store the current width and height of our image
    private float                           bitmapWidth, bitmapHeight;
    //Feeds touch events to the detectors and drags the image, keeping it within the view's bounds
    private final View.OnTouchListener     touchListener           = new View.OnTouchListener()
                                                                    {
                                                                        public boolean onTouch(View view, MotionEvent event)
                                                                        {
                                                                            // Both detectors see every event before the mode
                                                                            // switch below. A pinch that starts mid-drag
                                                                            // therefore flips the mode to ZOOM, and the drag
                                                                            // translation stops.
                                                                            scaleDetector.onTouchEvent(event);
                                                                            //Check for double tap as well
                                                                            gestureDetector.onTouchEvent(event);
                                                                            if (scaleDetector.isInProgress())
                                                                            {
                                                                                gestureMode = GestureMode.ZOOM;
                                                                            }
                                                                            switch (event.getAction())
                                                                            {
                                                                            case MotionEvent.ACTION_DOWN:
                                                                                lastPoint.set(event.getX(), event.getY());
                                                                                // Every first touch starts as a drag. The scale
                                                                                // detector switches the mode to ZOOM once a pinch is
                                                                                // recognised.
                                                                                gestureMode = GestureMode.DRAG;
                                                                                break;
                                                                            case MotionEvent.ACTION_MOVE:
                                                                                // Moves are ignored while zooming; the scale
                                                                                // listener moves the image then.
                                                                                if (gestureMode == GestureMode.DRAG)
                                                                                {
                                                                                    currentPoint.set(event.getX(), event.getY());
                                                                                    //Translate the image by the distance dragged
                                                                                    matrix.postTranslate(currentPoint.x - lastPoint.x, currentPoint.y - lastPoint.y);
                                                                                    correctOverScroll();
                                                                                    // Only the delta since the last move is applied, so
                                                                                    // lastPoint must follow each applied move.
                                                                                    lastPoint.set(currentPoint);
                                                                                }
                                                                                break;
                                                                            case MotionEvent.ACTION_UP:
                                                                            case MotionEvent.ACTION_CANCEL:
                                                                            case MotionEvent.ACTION_POINTER_UP:
                                                                                // Lifting a pointer ends the gesture. A finger left
                                                                                // down does not resume dragging until the next
                                                                                // ACTION_DOWN.
                                                                                gestureMode = GestureMode.NONE;
                                                                                break;
                                                                            }
                                                                            // Pushed on every event, which also notifies the
                                                                            // matrix watcher each time.
                                                                            setImageMatrix(matrix);
                                                                            invalidate();
                                                                            // Returning false lets the view's own onTouchEvent
                                                                            // handle the event as well.
                                                                            return false;
                                                                        }
                                                                    };

    //Reused so the bounds calculations don't allocate a new rect each time
    private final RectF                     bitmapRect              = new RectF();
    private PreviewImageWatcher             matrixChangeListener;
    private TapListener                     tapListener;
    
    //ScaleListener for the matrix
    private final ScaleGestureDetector.OnScaleGestureListener scaleGestureListener     = new ScaleGestureDetector.SimpleOnScaleGestureListener()
                                                                                         {
                                                                                             public boolean onScaleBegin(ScaleGestureDetector detector)
                                                                                             {
                                                                                                 gestureMode = GestureMode.ZOOM;
                                                                                                 return true;
                                                                                             }
                                                                                             
                                                                                             public boolean onScale(ScaleGestureDetector detector)
                                                                                             {
                                                                                                 // Each event may change the zoom by at most 5%
                                                                                                 // either way, which damps sudden jumps from the
                                                                                                 // detector.
                                                                                                 float scaleFactor = Math.min(Math.max(0.95f, detector.getScaleFactor()), 1.05f);
                                                                                                 float prevScale = saveScale;
                                                                                                 //Now the factor allows for a pinch zoom
                                                                                                 saveScale *= scaleFactor;
                                                                                                 if (saveScale > MAX_SCALE)
                                                                                                 {
                                                                                                     saveScale = MAX_SCALE;
                                                                                                     // When clamped, the factor is recomputed so the
                                                                                                     // matrix lands exactly on the limit. For example,
                                                                                                     // saveScale 2.9 with factor 1.05 would give 3.045;
                                                                                                     // it is clamped to 3, and the factor becomes 3/2.9,
                                                                                                     // about 1.034.
                                                                                                     scaleFactor = MAX_SCALE / prevScale;
                                                                                                 }
                                                                                                 else if (saveScale < MIN_SCALE)
                                                                                                 {
                                                                                                     saveScale = MIN_SCALE;
                                                                                                     scaleFactor = MIN_SCALE / prevScale;
                                                                                                 }
                                                                                                 //Complete the zoom event
                                                                                                 doZoom(scaleFactor, detector.getFocusX(), detector.getFocusY());
                                                                                                 return true;
                                                                                             }
                                                                                         };
    
    //The main OnGestureListener (this way we can do a single click, double click, etc.)
    private final GestureDetector.OnGestureListener
                                            gestureListener         = new GestureDetector.SimpleOnGestureListener()
                                                                    {
                                                                        public boolean onSingleTapConfirmed(MotionEvent e)
                                                                        {
                                                                            if (tapListener != null)
                                                                            {
                                                                                tapListener.onViewTap(PreviewImageView.this);
                                                                            }
                                                                            return false;
                                                                        }
                                                                        public boolean onDoubleTap(MotionEvent e)
                                                                        {
                                                                            //Zoom out on zoom, zoom in on non-zoomed
                                                                            if (saveScale > MIN_SCALE)
                                                                            {
                                                                                // Any zoom above the minimum returns to fit-to-view,
                                                                                // centred on the bitmap.
                                                                                zoomOutMin();
                                                                            }
                                                                            else
                                                                            {
                                                                                // Zooms in around the tapped point.
                                                                                zoomInMax(e.getX(), e.getY());
                                                                            }
                                                                            return true;
                                                                        }
                                                                        public boolean onDown(MotionEvent e)
                                                                        {
                                                                            //Allow for single and double taps
                                                                            return true;
                                                                        }
                                                                    };
    
    public PreviewImageView(Context ctx)
    {
        this(ctx, null, 0);
    }
    
    public PreviewImageView(Context ctx, AttributeSet attrs)
    {
        this(ctx, attrs, 0);
    }
    
    public PreviewImageView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        // The image matrix only takes effect with the MATRIX scale type.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        setupTouch(ctx);
    }
    
    /**
     * Set up the view to handle touch and drag events
     */
    private void setupTouch(Context ctx)
    {
        super.setClickable(true);
        setOnTouchListener(touchListener);
        scaleDetector = new ScaleGestureDetector(ctx, scaleGestureListener);
        gestureDetector = new GestureDetector(ctx, gestureListener);
        //Start with a small initial translation of the image
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //let super do all the work that we don't need to change it's measurements for
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Get the width & height and set this view to have those same dimensions
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view takes the sizes from the specs whatever their mode, ignoring the drawable's own
        // size.
        setMeasuredDimension(width, height);
        //Fit to screen.
        viewRect.set(0,0, width, height);
        // Every measure pass rebuilds the matrix from saveScale and focalPoint. The zoom level is
        // kept, but any drag offset made since focalPoint was last set is dropped.
        restoreZoom();
    }
    
    /**
     * Store the bitmap size so the movement of the image can be restricted
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        //Store the current bitmap width and height so we can restrict the movement of the image
        if (bm != null)
        {
            // Only the size is stored here. The matrix is not refit until the next restoreZoom.
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
            if(matrixChangeListener != null)
                matrixChangeListener.onPreviewSizeChange(bitmapWidth, bitmapHeight);
        }
    }
    
    public void setTapListener(TapListener tapListener)
    {
        this.tapListener = tapListener;
    }
    
    /**
     * Correct the over scroll event
     */
    private void correctOverScroll()
    {
        // Each axis is corrected on its own. For example, with a view 1000 wide and a mapped
        // bitmap 800 wide at left 50, transX = 500 - 450 = 50, which centres it. With a bitmap
        // 1500 wide at left 20, transX = -20, which closes the gap on the left.
        float transX = 0, transY = 0;
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect); // bitmapRect is now in view coordinates.
    	/*
    	 * For horizontal if the bitmap can be fully shown then we center it in the view.
    	 * Otherwise, if an edge of the bitmap leaves a gap at the view's edge, we move it back to that edge.
    	 */
        if(bitmapRect.width() <= viewRect.width())
    	    transX = viewRect.centerX() - bitmapRect.centerX();
        else if(bitmapRect.left > viewRect.left)
    		transX = viewRect.left - bitmapRect.left;
        else if(bitmapRect.right < viewRect.right)
    		transX = viewRect.right - bitmapRect.right;
    	//Now for the Y axis (which is all the same except for top and bottom instead of left and right)
    	if(bitmapRect.height() <= viewRect.height())
    	    transY = viewRect.centerY() - bitmapRect.centerY();
    	else if(bitmapRect.top > viewRect.top)
    		transY = viewRect.top - bitmapRect.top;
    	else if(bitmapRect.bottom < viewRect.bottom)
    		transY = viewRect.bottom - bitmapRect.bottom;
        //Now correct it
        matrix.postTranslate(transX, transY);
    }
    
    /**
     * Returns true if the image can scroll left or right
     */
    public boolean canScrollHorizontally(int direction)
    {
        //Get the properties of the matrix so that we can see if the image's bounds are within the view's bounds
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        //matrix knows how big the image is (and uses that for it's calculations), so have it map the described bounds
        matrix.mapRect(bitmapRect);
        //Direction < 0 means we're going left, and so we check less than, etc.
        return (direction > 0 && bitmapRect.right > viewRect.right) || (direction < 0 && bitmapRect.left < viewRect.left);
    }
    
    /**
     * Scale so it fits in the view
     */
    private void restoreZoom()
    {
        // Discards any drag or pinch state; the result depends only on viewRect, the bitmap size,
        // saveScale and focalPoint.
        matrix.reset();
        // scale to fit the screen while maintaining the aspect ratio
        float scale = Math.min(viewRect.width() / bitmapWidth, viewRect.height() / bitmapHeight) * saveScale;
        // Because the preTranslate below is applied to points before this scale, the bitmap point
        // (bitmapWidth*fx, bitmapHeight*fy) is moved to the view centre and stays there when
        // scaled. With fx = fy = 0.5, the bitmap centre sits at the view centre.
        matrix.setScale(scale, scale, viewRect.centerX(), viewRect.centerY());
        // now center on the previous position/page
        matrix.preTranslate(viewRect.centerX() - (bitmapWidth * focalPoint.x), viewRect.centerY() - (bitmapHeight * focalPoint.y));
        //And now correct the scroll
        correctOverScroll();
        setImageMatrix(matrix);
        invalidate();
    }
    
    /**
     * Zoom out all the way
     */
    public void zoomOutMin()
    {
        saveScale = MIN_SCALE;
        //Center the focal point
        focalPoint.set(0.5f, 0.5f);
        restoreZoom();
    }
    
    /**
     * Zoom in all the way
     */
    public void zoomInMax(float x, float y)
    {
        // The factor is relative to the current scale; from saveScale 1 it is 3. focalPoint is not
        // updated, so a later remeasure re-centres on the old focal point.
        float prevScale = saveScale;
        saveScale = MAX_SCALE;
        doZoom(MAX_SCALE/prevScale, x, y);
        setImageMatrix(matrix);
        invalidate();
    }
    
    /**
     * Scale the matrix around the given point and keep the image within the view's bounds
     */
    private void doZoom(float factor, float x, float y)
    {
        //Normal zoom to the point specified
        matrix.postScale(factor, factor, x, y);
        // saveScale is not touched here. Callers must keep it in step with the factor they pass.
        correctOverScroll();
    }
    
    /**
     * Set the image matrix and notify our listeners that we've made a change
     */
    public void setImageMatrix(Matrix m)
    {
        super.setImageMatrix(m);
        // Fires for every matrix set, including the one made during construction, when no watcher
        // can be attached yet.
        if(matrixChangeListener != null)
        matrixChangeListener.onMatrixChange(m);
    }
    
    public PreviewImageWatcher getMatrixChangeListener()
    {
        return matrixChangeListener;
    }
    
    public void setMatrixChangeListener(PreviewImageWatcher matrixChangeListener)
    {
        this.matrixChangeListener = matrixChangeListener;
    }
    
    @Override
    protected Parcelable onSaveInstanceState()
    {
        //Save the zoom and position so they can be restored, for example, after a screen rotation
        Parcelable superState = super.onSaveInstanceState();
        // Saves the zoom and the bitmap point under the view centre, so the position can be
        // rebuilt by restoreZoom.
        SavedState state = new SavedState(superState);
        //Save the current zoom in the state
        state.scale = saveScale;
        //the view is centered up, so find the center of the view in 0-1 coords
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect);
        Matrix invertedMatrix = new Matrix();
        // Inversion fails for a singular matrix, for example one scaled to 0. fx and fy then keep
        // their 0.5 defaults.
        if(matrix.invert(invertedMatrix))
        {
            RectF mappedView = new RectF();
            // Maps the view back into bitmap coordinates; its centre over the bitmap size gives
            // the 0–1 focal point. For example, a visible centre at x 750 on a bitmap 1000 wide
            // gives fx 0.75.
            invertedMatrix.mapRect(mappedView, viewRect);
            state.fx = mappedView.centerX() / bitmapWidth;
            state.fy = mappedView.centerY() / bitmapHeight;
        }
        return state;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Assumes the state came from this view's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        saveScale = savedState.scale;
        // Takes effect on the next measure pass, when restoreZoom runs.
        focalPoint.set(savedState.fx, savedState.fy);
    }
    
    protected static final class SavedState extends BaseSavedState
    {
        float                                       scale = 1f, fx = 0.5f, fy = 0.5f;
        
        public SavedState(Parcelable superState)
        {
            super(superState);
        }
        
        public SavedState(Parcel p)
        {
            super(p);
            // Scale, fx and fy are written and read. Reads must stay in the same order as the
            // writes in writeToParcel.
            scale = p.readFloat();
            fx = p.readFloat();
            fy = p.readFloat();
        }
        
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeFloat(scale);
            dest.writeFloat(fx);
            dest.writeFloat(fy);
        }
        
        /**
         * Used by the framework to rebuild the state through the Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
                                                                   {
                                                                       @Override
                                                                       public SavedState createFromParcel(Parcel in)
                                                                       {
                                                                           return new SavedState(in);
                                                                       }
                                                                       
                                                                       public SavedState[] newArray(int size)
                                                                       {
                                                                           return new SavedState[size];
                                                                       }
                                                                   };
        
        @Override
        public String toString()
        {
            return "SavedState{" + "scale=" + scale + ", fx=" + fx + ", fy=" + fy + '}';
        }
    }
    
    public interface PreviewImageWatcher
    {
        /**
         * As the matrix changes for the preview, we inform interested parties what this new matrix is
         */
        public void onMatrixChange(Matrix matrix);

        /**
         * As the size of the preview changes, we inform interested parties what this new size is
         * @param bitmapWidth the new bit map width
         * @param bitmapHeight the new bit map height
         */
        void onPreviewSizeChange(float bitmapWidth, float bitmapHeight);
    }
}
