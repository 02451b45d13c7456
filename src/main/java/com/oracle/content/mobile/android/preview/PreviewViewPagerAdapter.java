package com.oracle.content.mobile.android.preview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.squareup.otto.Subscribe;

/**
 * Provides fragments representing every page in the file preview.
 */
final class PreviewViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Never below 1, so the pager shows one page even before the preview's page count is known.
     */
    private int pageCount = 1;

    public PreviewViewPagerAdapter(final PreviewActivity activity) {
        super(activity.getSupportFragmentManager());
        final PreviewRequest previewRequest = activity.getPreviewRequest();
        if (previewRequest != null) {
            updatePageCount(previewRequest.getCurrentPageCount());
        }
        // otherwise, the page count is updated by PreviewRequestEvent.
    }

    @Override
    public Fragment getItem(int position) {
        return PreviewPageFragment.createInstance(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Otto delivers this only while the adapter is registered on the bus.
     */
    @Subscribe
    public void onRequestUpdated(final PreviewRequestEvent previewEvent) {
        updatePageCount(previewEvent.previewRequest.getCurrentPageCount());
    }

    /**
     * Updates the page count and notifies appropriate listeners if the page count actually changes.
     */
    private void updatePageCount(final int newPageCount) {
        // A count of 0 or a negative count becomes 1. notifyDataSetChanged runs only when the
        // value actually changes, which avoids needless rebuilding of pages.
        final int acceptablePageCount = Math.max(1, newPageCount);
        if (acceptablePageCount != pageCount) {
            pageCount = acceptablePageCount;
            notifyDataSetChanged();
        }
    }
}
