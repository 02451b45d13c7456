package com.oracle.content.mobile.android.preview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Defines a page transformation for larger thumbs in a carousel image list.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public DepthPageTransformer() {
        super();
    }

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        // position is the page's offset from the centre: 0 centred, -1 one page left, 1 one page
        // right.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setVisibility(View.VISIBLE);
            // Reset every property, since the same page may carry values from the fading branch.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            if (position == 1) {
                // At exactly 1 the page is fully transparent and made INVISIBLE, so it no longer
                // takes touches.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
