/*
 * Backs the strip of page thumbnails in the preview screen. The page count arrives through
 * PreviewRequestEvent updates, items are only appended as it grows, and a single page shows no
 * thumbnails at all. Each bound holder shows a placeholder and asks the activity's preview request
 * for its page's thumbnail, replacing the placeholder when the bitmap arrives; tapping a thumbnail
 * sends the activity to that page. The selected page is marked by the item's activated state, kept
 * in step with the pager through setSelectedPage.
 */
package com.oracle.content.mobile.android.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.PreviewPageInfo;

/**
 * Adapter for preview page thumbnails.
 */
public final class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ViewHolder> {
    private final PreviewActivity activity;

    /**
     * Raw thumbnail count from the last event; getItemCount hides it while it is below 2.
     */
    private int pageCount = 0;

    /**
     * Index of the selected thumbnail.
     */
    private int selectedPage = 0;

    public ThumbnailsAdapter(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onRequestUpdated(final PreviewRequestEvent previewEvent) {
        // Compares visible counts, not raw ones: going from 1 to 3 thumbnails makes the old count
        // 0 and inserts 3 items at position 0. A smaller count sends no notification.
        final int oldItemCount = getItemCount();
        pageCount = Math.max(0, previewEvent.previewRequest.getCurrentThumbnailCount());
        if (getItemCount() > oldItemCount) {
            notifyItemRangeInserted(oldItemCount, getItemCount() - oldItemCount);
        }
    }

    /**
     * Call this method to update the selected page in the thumbnail list when pages are switched in the pager.
     */
    public void setSelectedPage(final int selectedPage) {
        final int prevSelection = this.selectedPage;
        if (prevSelection != selectedPage) {
            this.selectedPage = selectedPage;
            // Both positions are rebound so the old item loses its activated state and the new one
            // gains it.
            notifyItemChanged(prevSelection);
            notifyItemChanged(selectedPage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View viewHolderContent =
                activity.getLayoutInflater().inflate(R.layout.file_preview_thumbnail, parent, false);
        return new ViewHolder(viewHolderContent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.onBind(position);
    }

    /**
     * A pageCount of 1 gives 0 items, while 2 gives 2.
     */
    @Override
    public int getItemCount() {
        // don't show just one thumbnail
        return pageCount < 2 ? 0 : pageCount;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements PreviewImageLoadTarget, View.OnClickListener {

        private final ImageView imageView;
        private final TextView pageNumber;

        /**
         * -1 matches no position, so the first bind always loads a thumbnail.
         */
        private int pageIndex = -1;

        ViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.preview_thumbnail_img);
            imageView.setOnClickListener(this);

            pageNumber = (TextView) itemView.findViewById(R.id.page_number);
        }

        public void onBind(final int position) {
            // Rebinding the same position, as after notifyItemChanged from a selection change,
            // only refreshes the activated state and does not request the thumbnail again.
            if (pageIndex != position) {
                pageIndex = position;
                final Resources resources = imageView.getResources();
                imageView.setContentDescription(
                        resources.getString(R.string.screen_reader_page_number, pageIndex + 1));
                // The placeholder stays if loading fails, since onImageLoadError does nothing.
                imageView.setImageResource(R.drawable.file_noimage_large);
                pageNumber.setText(Integer.toString(pageIndex + 1));
                activity.getPreviewRequest().requestThumbnail(pageIndex, this);
            }
            itemView.setActivated(position == selectedPage);
        }

        @Override
        public void onImageLoadError(final PreviewPageInfo pageInfo, boolean isThumbnail, PreviewRequest.PreviewError error) {
            // errors are ignored; the placeholder image stays
        }

        @Override
        public void onImageLoaded(final PreviewPageInfo pageInfo, boolean isThumbnail, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();
        }

        @Override
        public void onClick(final View v) {
            // Uses the page index from the most recent bind.
            activity.gotoPage(pageIndex);
        }
    }
}
