/*
 * Presents search results as a list with an extra results-count header row at position 0, shown
 * whenever the adapter holds items. Every other list position is shifted down by one before it is
 * passed to the base item adapter. getCount, getItem, getItemViewType and getView all apply the
 * same header offset, so they must change together. The header text comes from the search
 * manager's total count and keyword.
 */
package com.oracle.content.mobile.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.ItemListAdapter;

import oracle.webcenter.sync.data.Item;

/**
 * Adapter that  manages ListView of search results
 *
 */
public final class SearchListAdapter extends ItemListAdapter {

    /**
     * View type of the header row; getViewTypeCount reserves one extra slot for it, and it must
     * not clash with types 0 and 1 that getItemViewType returns for items.
     */
    private static final int VIEW_TYPE_HEADER = 2;

    public SearchListAdapter(Context context, SearchItemListManager itemListManager)
    {
        super(context, itemListManager, null);
    }

    /**
     * The header exists only while getSize() is positive, so an empty result list has no header
     * row and no position shift.
     */
    private boolean isResultsCountDisplayed()
    {
        return getSize() > 0;
    }

    @Override
    public int getCount() {
        // Example: with 5 rows from the base adapter and at least one item, the list reports 6.
        int count = super.getCount();
        if (isResultsCountDisplayed())
            count++;

        return count;
    }

    @Override
    public Item getItem(int position) {
        if (isResultsCountDisplayed())
        {
            if (position == 0)
            {
                //search results string is no item. ListView supports this, no need to
                //check for null.
                return null;
            }

            // Converts the list position to an item index: list position 3 becomes item 2.
            position--;
        }

        return super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {

        return super.getViewTypeCount()+1;   //include header views
    }

    @Override
    public int getItemViewType(int position) {
        int itemPosition = position;

        if (isResultsCountDisplayed())
        {
            if (position == 0)
                return VIEW_TYPE_HEADER;

            itemPosition--;
        }

        // Rows past the last item get IGNORE_ITEM_VIEW_TYPE, so their views are not recycled as
        // item views.
        if(itemPosition >= getSize())
            return IGNORE_ITEM_VIEW_TYPE;

        // getItem() skips the header row itself, so it takes the list position
        Item item = getItem(position);

        if (item != null) {
            // Files use view type 0 and every other item uses 1.
            return item.isFile() ? 0 : 1;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemPosition = position;

        if (isResultsCountDisplayed())
        {
            if (position == 0)
            {
                return getHeaderView(convertView, parent);
            }

            itemPosition--;
        }

        // The last list row is rendered as the floating-action view, not as an item.
        if (position == getCount() - 1) {
            return getFABView(parent);
        }

        // ensureItemAvailable takes the item index; when it reports the item is not yet available,
        // a placeholder pending view is shown.
        if (getItemListManager().ensureItemAvailable(itemPosition)) {
            return getItemView(position, convertView, parent);
        }

        return getPendingView(parent);
    }

    private View getHeaderView(View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_list_titlebar, parent, false);
        }

        ItemListAdapter.HeaderViewHolder holder = ItemListAdapter.HeaderViewHolder.from(view);

        String titleString = getCountString(context);
        holder.setCountString(titleString);
        view.setVisibility(View.VISIBLE);

        return view;
    }

    private String getCountString(Context context)
    {
        // The cast holds because the constructor accepts only a SearchItemListManager.
        SearchItemListManager itemListManager = (SearchItemListManager)getItemListManager();

        int count = itemListManager.getTotalCount();
        String keyword = itemListManager.getKeyword();

        final StringBuilder sb = new StringBuilder();

        // Picks the text by total: 1 gives the singular string, 0 or more gives the plural string
        // (so 0 is also plural), and a negative total falls back to the plain search-results
        // string.
        if (count == 1)
        {
            sb.append(context.getString(R.string.search_results_counts_1_result, count, keyword));
        }
        else if (count >=0)
        {
            sb.append(context.getString(R.string.search_results_counts_nb_results, count, keyword));
        }
        else
        {
            sb.append(context.getString(R.string.search_results, count, keyword));
        }

        return sb.toString();
    }
}
