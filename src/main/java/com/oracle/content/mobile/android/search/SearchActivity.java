package com.oracle.content.mobile.android.search;

import android.os.Bundle;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;

/**
 *  View controller class for "Search" view.
 */
public final class SearchActivity extends BaseListActivity
{

    /**
     * Hosts a new SearchFragment, with search as the selected navigation item.
     */
    @Override
    protected BaseItemListFragment onCreateFragment( Bundle savedInstanceState )
    {
        return new SearchFragment();
    }

    @Override
    protected int getNavigationItemId()
    {
        return R.id.navigation_search;
    }

}
