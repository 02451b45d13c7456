package com.oracle.content.mobile.android.search;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;

import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListFragment;
import com.oracle.content.mobile.android.item.ItemListManager;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;

/**
 *  View controller class for "Search" view. The query is typed into a SearchView shown as the
 *  action bar's custom view; each submitted keyword gets its own list manager.
 */
public final class SearchFragment extends ItemListFragment
{
    private static final String EXTRA_KEYWORD = "athena.search.keyword";

    /**
     * The last submitted keyword, or null before the first search.
     */
    private String keyword;

    /**
     * Built lazily from the keyword; cleared when a new keyword is submitted.
     */
    private ResourceId parentResourceId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            keyword = savedInstanceState.getString(EXTRA_KEYWORD);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(EXTRA_KEYWORD, keyword);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final ActionBar ab = getSupportActionBar();
        SearchView searchView = new SearchView(ab.getThemedContext());
        searchView.setIconifiedByDefault(false);
        searchView.setQuery(keyword, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                onKeywordSubmitted(query);
                // Unhandled, so the SearchView hides the keyboard; with no searchable set it
                // starts nothing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });

        // The search box takes the title's place; the drawer hides it while open.
        ab.setCustomView(searchView);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
    }

    private void onKeywordSubmitted(String query)
    {
        // Cleared before recreateItemListManager so the manager for the new keyword is used; a
        // keyword searched recently gets its pooled list back.
        keyword = StringUtils.trimToNull(query);
        parentResourceId = null;
        recreateItemListManager();
        refreshListActivity(true);
    }

    @Override
    protected ResourceId getParentResourceId()
    {
        if (parentResourceId == null)
        {
            parentResourceId = new ResourceId(getAccountId(), "athena-search:" + keyword);
        }

        return parentResourceId;
    }

    /**
     * One sort for every keyword, rather than one per keyword list.
     */
    @Override
    protected String getSortPreferenceKey()
    {
        return "sort-search";
    }

    @Override
    protected ItemListManager onCreateItemListManager()
    {
        return new SearchItemListManager(getActivity(), getParentResourceId(), keyword);
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter()
    {
        // The adapter adds a header row with the number of results for the keyword.
        return new SearchListAdapter(getActivity(), (SearchItemListManager) getItemListManager());
    }
}
