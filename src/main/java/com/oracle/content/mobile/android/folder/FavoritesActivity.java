/*
 * Activity for the favorites list: it hosts a FavoritesFragment and marks the favorites entry in
 * the navigation.
 */
package com.oracle.content.mobile.android.folder;

import android.os.Bundle;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;

/**
 *  View controller class for "Favorites" view.
 */
public final class FavoritesActivity extends BaseListActivity
{

    @Override
    protected BaseItemListFragment onCreateFragment( Bundle savedInstanceState )
    {
        // Returns a new fragment on every call, whatever the saved state.
        return new FavoritesFragment();
    }

    @Override
    protected int getNavigationItemId()
    {
        return R.id.navigation_favorites;
    }

}
