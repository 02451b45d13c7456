/*
 * Drawable that shows a placeholder until onImageDownloaded supplies a bitmap, then cross-fades to
 * it over FADE_DURATION ms. State set on this wrapper (alpha, dither, color filter, bounds,
 * visibility) is tracked and passed on to the current child. While animateStart marks an active
 * fade, animate() recomputes both child alphas from the clock and reschedules itself about every
 * 16 ms. Invalidate and schedule requests from children are passed on only when they come from the
 * current drawable.
 */
package com.oracle.mobile.android.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

final class DownloadedImageDrawable extends Drawable implements Drawable.Callback {

    private static final int FADE_DURATION = 500; //ms

    private final Resources resources;

    private final Drawable placeholder;

    /**
     * Wrapper-level alpha; during a fade each child's alpha is scaled by it.
     */
    private int alpha = 255;
    private boolean dither = true;
    private ColorFilter colorFilter = null;

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            animate(true);
            invalidateSelf();
        }
    };
    /**
     * Uptime in ms when the fade began, or -1 when no fade is running.
     */
    private long animateStart = -1;

    private BitmapDrawable image;

    public DownloadedImageDrawable(Resources resources, Drawable placeholder) {
        this.resources = resources;

        this.placeholder = placeholder;
        this.placeholder.setCallback(this);
    }

    public DownloadedImageDrawable(Resources resources, Bitmap placeholder) {
        this(resources, new BitmapDrawable(resources, placeholder));
    }

    @Override
    public void draw(Canvas canvas) {
        // During the fade the placeholder is drawn first and the image over it, each with its own
        // partial alpha.
        if (animating()) {
            placeholder.draw(canvas);
            image.draw(canvas);
        } else {
            getCurrent().draw(canvas);
        }
    }

    public void onImageDownloaded(Bitmap img) {
        placeholder.setVisible(false, false);

        BitmapDrawable image = new BitmapDrawable(resources, img);
        image.setVisible(isVisible(), true);

        // Copy state from current drawable.
        image.setAlpha(alpha);
        image.setDither(dither);
        image.setColorFilter(colorFilter);
        image.setState(getState());
        image.setLevel(getLevel());
        image.setBounds(getBounds());
        // The image reports invalidations to this wrapper, which passes them on because the image
        // is now the current drawable.
        image.setCallback(this);

        this.image = image;

        animateStart = SystemClock.uptimeMillis();
        animate(true);

        invalidateSelf();
    }

    private boolean animating() {
        return animateStart != -1;
    }

    private void animate(boolean invalidate) {
        if (!animating()) {
            return;
        }

        // Cross-fade from the placeholder to the downloaded image
        long now = SystemClock.uptimeMillis();
        long endTime = animateStart + FADE_DURATION;
        if (animateStart <= now) {
            // Apply alpha to the transition drawables
            int progressAlpha = (int) Math.max(0, endTime - now) * 255 / FADE_DURATION;
            placeholder.setAlpha((progressAlpha * alpha) / 255);
            image.setAlpha(((255 - progressAlpha) * alpha) / 255);
        }

        boolean done = now >= endTime;

        // Only the clock-driven path reschedules; setAlpha calls with invalidate false, so
        // changing alpha mid-fade queues no extra frames.
        if (!done && invalidate) {
            scheduleSelf(animationRunnable, now + 16);
        } else if (done){
            // Animation has finished
            animateStart = -1;
        }
    }

    @Override
    public Drawable getCurrent() {
        // Once a bitmap arrives the image is current, even while it is still fading in.
        if (image != null) {
            return image;
        }
        return placeholder;
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Mid-fade the children's alphas are recomputed from the new value instead of being
            // set directly.
            if (!animating()) {
                getCurrent().setAlpha(alpha);
            } else {
                animate(false);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (colorFilter != cf) {
            colorFilter = cf;
            // Only the current child gets the filter; the image picks it up when it is created in
            // onImageDownloaded.
            getCurrent().setColorFilter(colorFilter);
        }
    }

    @Override
    public void setDither(boolean dither) {
        if (this.dither != dither) {
            this.dither = dither;
            getCurrent().setDither(dither);
        }
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        // Not stored, so a later image does not inherit this setting.
        getCurrent().setFilterBitmap(filter);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);

        if (null != placeholder) {
            placeholder.setVisible(visible, restart);
        }

        if (null != image) {
            image.setVisible(visible, restart);
        }

        return changed;
    }

    @Override
    public int getOpacity() {
        return getCurrent().getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return getCurrent().getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getCurrent().getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return getCurrent().getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return getCurrent().getMinimumHeight();
    }

    @Override
    public Region getTransparentRegion() {
        return getCurrent().getTransparentRegion();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return getCurrent().getPadding(padding);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (null != placeholder) {
            placeholder.setBounds(bounds);
        }

        if (null != image) {
            image.setBounds(bounds);
        }
    }

    /**
     * Requests from the placeholder are ignored once an image exists; the same check guards
     * scheduleDrawable and unscheduleDrawable.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        // Drawable.Callback for updating self
        if (who == getCurrent()) {
            invalidateSelf();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Drawable.Callback for updating self
        if (who == getCurrent()) {
            scheduleSelf(what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Drawable.Callback for updating self
        if (who == getCurrent()) {
            unscheduleSelf(what);
        }
    }

}
