package com.oracle.content.mobile.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A dialog fragment with a list, where the ListView, empty view and adapter are resolved lazily
 * from the content view.
 */
public abstract class ListDialogFragment extends BaseDialogFragment
{
    protected ListAdapter adapter;
    private ListView listView;
    private View emptyView;

    /**
     * This method will be called when an item in the list is selected. Subclasses should override. Subclasses can call getListView().getItemAtPosition(position) if they need to access the data
     * associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    protected void onListItemClick(
            final ListView l,
            final View v,
            final int position,
            final long id)
    {
        // Default implementation does nothing
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState)
    {
        super.onViewCreated(view,
                            savedInstanceState);

        ensureList();
    }

    /**
     * Get the fragment's list view widget.
     */
    public ListView getListView()
    {
        ensureList();

        return this.listView;
    }

    /**
     * Get the view that is shown when the list is empty.
     */
    public View getEmptyView()
    {
        ensureList();

        return this.emptyView;
    }

    /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(final ListAdapter adapter)
    {
        // The adapter is stored so that ensureList can attach it once the list is found. It is set
        // at once if the list already exists.
        this.adapter = adapter;
        if (this.listView != null)
        {
            this.listView.setAdapter(adapter);
        }
    }

    private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View v,
                final int position,
                final long id)
        {
            // parent is always this fragment's ListView, because the listener is only registered
            // on that list.
            onListItemClick((ListView) parent,
                            v,
                            position,
                            id);
        }
    };

    /**
     * Resolves the list once and then returns early. Throws IllegalStateException if called before
     * the content view exists, for example from getListView during onCreateView.
     */
    private void ensureList()
    {
        if (this.listView != null)
        {
            return;
        }

        final View root = getView();

        if (root == null)
        {
            throw new IllegalStateException("Content view not yet created");
        }

        if (root instanceof ListView)
        {
            this.listView = (ListView) root;
        }
        else
        {
            this.emptyView = root.findViewById(android.R.id.empty);

            try
            {
                // The cast can fail when another view type uses android.R.id.list. That case is
                // reported by the catch below.
                this.listView = (ListView) root.findViewById(android.R.id.list);
                if (this.listView == null)
                {
                    throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
                }
            }
            catch (final ClassCastException e)
            {
                throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class",
                                           e);
            }

            // An empty view of null is passed through when the layout has no android.R.id.empty.
            this.listView.setEmptyView(this.emptyView);
        }
        if (this.adapter != null)
        {
            this.listView.setAdapter(this.adapter);
        }
        this.listView.setOnItemClickListener(this.m_onItemClickListener);
    }
}
