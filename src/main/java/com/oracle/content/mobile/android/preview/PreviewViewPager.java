package com.oracle.content.mobile.android.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * This pager allows its contents to override touch intercepting. The file preview requires dragging of the
 * preview content inside a pan area, which may require child view to handle the touch events.
 */
public final class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For a PreviewImageView, the pager pages only when checkV is set and the image cannot scroll
     * further toward -dx. While the image can still pan, the drag stays with the image.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // only allow to scroll if the preview image is at the edge - otherwise, it's panning.
        return v instanceof PreviewImageView ? checkV && v.canScrollHorizontally(-dx) :
                super.canScroll(v, checkV, dx, x, y);
    }
}
