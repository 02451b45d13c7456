/*
 * Feeds an action bar's list-navigation spinner from a fixed array of browse filters. The closed
 * spinner shows two lines: a shared heading string resource above the selected filter's label. The
 * open drop-down shows one label per row. Item ids come from each filter's own getId, and
 * hasStableIds reports them as stable.
 */
package com.oracle.content.mobile.android.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.content.mobile.R;

public final class BrowseFilterAdapter extends BaseAdapter
{
    private final LayoutInflater layoutInflater;
    /**
     * Held by reference, and spinner position i is filters[i].
     */
    private final BrowseFilterAdapter.BrowseFilter[] filters;
    private final int filterHeading;

    public BrowseFilterAdapter(Context context, BrowseFilterAdapter.BrowseFilter[] filters, int filterHeading)
    {
        layoutInflater = LayoutInflater.from(context);
        this.filters = filters;
        this.filterHeading = filterHeading;
    }

    public int getCount()
    {
        return filters.length;
    }

    public BrowseFilterAdapter.BrowseFilter getItem(int i)
    {
        return filters[i];
    }

    public long getItemId(int i)
    {
        return getItem(i).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (null == convertView)
        {
            // A recycled convertView is reused and only a missing one is inflated; both lines are
            // set on every call, so a reused view never keeps old text.
            convertView = layoutInflater.inflate(R.layout.actionbar_spinner_two_lines, parent, false);
        }

        final TextView heading = (TextView) convertView.findViewById(R.id.actionbar_spinner_line_1);
        final TextView title = (TextView) convertView.findViewById(R.id.actionbar_spinner_line_2);

        heading.setText(filterHeading);
        title.setText(getItem(position).getLabel());

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (null == convertView)
        {
            convertView = layoutInflater.inflate(R.layout.actionbar_spinner_dropdown_item, parent, false);
        }

        // The root of the drop-down layout must itself be a TextView, or this cast fails.
        final TextView dropDown = (TextView) convertView;
        dropDown.setText(getItem(position).getLabel());
        return dropDown;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * One browse scope: an id, a string resource for its label, and the folder alias that
     * BrowseFragment turns into the parent resource id.
     */
    public interface BrowseFilter
    {
        long getId();

        int getLabel();

        String getFolderAlias();
    }
}
