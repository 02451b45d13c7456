/*
 * List fragment for the account's favorites. It treats favorites as a pseudo-folder with a fixed
 * id under the current account and loads items through FavoriteItemListManager. The adapter gets
 * favorite-specific empty and offline messages. Outside cloud mode, delete, copy and move are
 * hidden from the long-press action menu.
 */
package com.oracle.content.mobile.android.folder;

import android.view.ActionMode;
import android.view.Menu;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.item.FavoriteItemListManager;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListFragment;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.mobile.android.util.MenuUtil;

import oracle.webcenter.sync.data.ResourceId;

/**
 *  View controller class for "Favorites" view.
 */
public final class FavoritesFragment extends ItemListFragment
{

    /**
     * Built on first use by getParentResourceId and reused afterwards.
     */
    ResourceId parentResourceId;

    @Override
    protected ResourceId getParentResourceId()
    {
        if(parentResourceId == null)
        {
            // Pairs the current account id with a fixed favorites id.
            parentResourceId = new ResourceId(getAccountId(), "athena-favorites-folder-id");
        }

        return parentResourceId;
    }

    @Override
    protected ItemListManager onCreateItemListManager()
    {
        return new FavoriteItemListManager(getActivity(), getAccountId());
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter()
    {
        ItemListAdapter adapter = super.onCreateItemListAdapter();
        adapter.setNoItemsImage(R.drawable.watermark_favorite);
        adapter.setNoItemsString(getString(R.string.no_favorites));
        // Each offline message combines the favorites text with the reason for the lost
        // connection.
        adapter.setNoNetworkString(getString(R.string.unable_to_browse_favorites_no_connection,
                                             getString(R.string.no_connection_no_internet)));
        adapter.setServerUnreachableString(getString(R.string.unable_to_browse_favorites_no_connection,
                                                     getString(R.string.no_connection_server_unavailable)));

        return adapter;
    }

    @Override
    protected boolean setUpLongClickOptions(ActionMode actionMode, Menu actionMenu)
    {
        // The two-argument form forwards to the three-argument one with status true.
        return setUpLongClickOptions(actionMode, actionMenu, true);
    }

    @Override
    protected boolean setUpLongClickOptions( ActionMode actionMode, Menu actionMenu, boolean status )
    {
        boolean succeeded = super.setUpLongClickOptions(actionMode, actionMenu, status);

        // Outside cloud mode three actions are hidden. Their results are ORed with the base
        // result, so this returns true if the base call or any of the three calls returned true.
        if (!ContentApplication.appCtx().isCloud())
        {
            succeeded |= MenuUtil.setVisible(actionMenu, R.id.athena_id_action_delete, false);
            succeeded |= MenuUtil.setVisible(actionMenu, R.id.athena_id_action_copy, false);
            succeeded |= MenuUtil.setVisible(actionMenu, R.id.athena_id_action_move, false);
        }

        return succeeded;
    }
}
