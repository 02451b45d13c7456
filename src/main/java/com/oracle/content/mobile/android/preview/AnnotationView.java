package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.AvatarHandler;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;

/**
 * Base class for all annotation views.
 */
public abstract class AnnotationView extends View {

    private final Annotation annotation;

    // the area this annotation view is supposed to occupy, in annotation layout coordinates.
    protected final RectF annotationRect;
    
    protected final Drawable avatarDrawable;
    
    protected final Rect avatarRect;

    public AnnotationView(Context context, Annotation annotation) {
        super(context);
        this.annotation = annotation;

        AnnotationInfo annotationInfo = annotation.getAnnotationInfo();
        // The info holds a centre point, so the size rect is shifted to be centred there.
        annotationRect = new RectF(0, 0, (float) annotationInfo.getWidth(), (float) annotationInfo.getHeight());
        // For example, x=0.5, y=0.5, width 0.2, height 0.1 give (0.4,0.45,0.6,0.55).
        annotationRect.offsetTo((float) annotationInfo.getX() - annotationRect.centerX(),
                                (float) annotationInfo.getY() - annotationRect.centerY());
        
        AvatarHandler avatarHandler = ContentApplication.appCtx().getAvatarHandler();
        // Fetched once per view, for the annotation's creator.
        avatarDrawable = avatarHandler.downloadAvatar(context, annotation.getAnnotationCreator());
        final int avatarSize = getResources().getDimensionPixelSize(R.dimen.annotation_avatar_size);
        // A square of annotation_avatar_size pixels at the origin.
        avatarRect = new Rect(0, 0, avatarSize, avatarSize);
    }

    /**
     * Returns the annotation this view represents.
     * @return the annotation.
     */
    public final Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Returns the annotations view this annotation view is attached to.
     * @return the annotation view.
     */
    public final AnnotationsView getAnnotationsView() {
        // Assumes the parent is an AnnotationsView. Returns null while detached.
        return (AnnotationsView) getParent();
    }

    /**
     * Should be same as ViewGroup#layout(int, int, int, int) of this view, but gives child classes
     * an opportunity to modify layout arguments before passing them to ViewGroup#layout.
     */
    abstract void layout();
}
