/*
 * Abstract base fragment that lists the children of the resource returned by getParentResourceId;
 * subclasses supply that id and the ItemListManager factory. The manager is taken from
 * ItemListManager's lookup for that id, or else created, then given the current sort and handed to
 * a lazily built ItemListAdapter. Between onResume and onPause the fragment observes the manager
 * only to stop the swipe-refresh spinner. Refreshes start on resume (validated), from the swipe
 * gesture, from the menu, from the boilerplate button, and on network restore. The last two first
 * clear the list and may send the user to login. Action mode menu entries are derived from the
 * capabilities of all checked items, and otto bus events redraw the adapter.
 */
package com.oracle.content.mobile.android.item;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.ActionModeHandler;
import com.oracle.content.mobile.android.AthenaActivity;
import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.item.async.ItemFavoritedEvent;
import com.oracle.content.mobile.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.content.mobile.android.item.async.UpdateOverlayEvent;
import com.oracle.content.mobile.android.util.ListViewUtil;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.util.MenuUtil;
import com.oracle.mobile.android.util.NetworkStatusChangeEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang.StringUtils;

public abstract class ItemListFragment extends BaseItemListFragment {

    /**
     * Created on first request by getActionModeHandler.
     */
    private ActionModeHandler actionModeHandler;

    protected RequestContext requestContext;
    protected ItemListManager itemListManager;
    private ItemListAdapter listAdapter;

    /**
     * Called to detect a change in the underlying {@link com.oracle.content.mobile.android.item.ItemListManager}.
     */
    private final DataSetObserver itemListObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            ItemListFragment.this.swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onInvalidated() {
            ItemListFragment.this.swipeRefreshLayout.setRefreshing(false);
        }
    };

    public ItemListFragment() {
        super();
        // In cloud mode the initial sort is name ascending, before any saved preference is applied
        // by the base class.
        if( ContentApplication.appCtx().isCloud())
            this.sort = OrderByParam.valueOf("name:asc");
    }

    @Override
    protected String getSortPreferenceKey() {
        // Keys the saved sort per parent resource, so each folder remembers its own order.
        return "sort-" + this.getParentResourceId().sha1Hex();
    }


    /**
     * Returns the {@link ItemListAdapter}, creating it on first use.
     *
     * @return Instance of the linked {@link ItemListAdapter}.
     */
    @Override
    protected final ItemListAdapter getListAdapter() {
        // Built once through the overridable onCreateItemListAdapter hook, then wired to this
        // fragment's details button listener.
        if (this.listAdapter == null) {
            this.listAdapter = onCreateItemListAdapter();
            this.listAdapter.setDetailsButtonClickListener(this.detailsButtonClickListener);
        }
        return this.listAdapter;
    }

    protected ItemListAdapter onCreateItemListAdapter() {
        return new ItemListAdapter(this.getActivity(), this.getItemListManager(), this.requestContext);
    }

    @Override
    protected ActionModeHandler getActionModeHandler() {
        if (this.actionModeHandler == null) {
            this.actionModeHandler = new ItemListActionHandler((AthenaActivity) this.getActivity(), this.getActionModeMenuId());
        }
        return this.actionModeHandler;
    }

    protected int getActionModeMenuId() {
        return R.menu.item_list_context_menu;
    }

    protected abstract ResourceId getParentResourceId();

    /**
     * Returns the underlying {@link ItemListManager}.
     *
     * @return Instance of the linked {@link ItemListManager}.
     */
    public ItemListManager getItemListManager() {
        if (this.itemListManager == null) {
            // Reuses a manager already available for this parent id, so a new fragment instance
            // can share existing data; the factory is used only when the lookup returns null.
            this.itemListManager = ItemListManager.getItemListManager(this.getParentResourceId());

            if (this.itemListManager == null) {
                this.itemListManager = this.onCreateItemListManager();
            }
            // The current sort is applied to whichever manager was obtained, including a reused
            // one.
            this.itemListManager.setSort(this.getSort());
        }
        return this.itemListManager;
    }

    protected void recreateItemListManager() {
        if (this.itemListManager != null) {
            // The observer is registered only while resumed, so unregistering is needed only in
            // that case.
            if (this.isResumed())
                this.itemListManager.unregisterDataSetObserver(this.itemListObserver);
        }
        // Clearing the field forces getItemListManager to look up or create a fresh manager.
        this.itemListManager = null;

        final ItemListManager itemListManager = this.getItemListManager();
        // The adapter moves its own forwarding observer to the new manager.
        this.getListAdapter().setItemListManager(itemListManager);
        if (this.isResumed())
            itemListManager.registerDataSetObserver(this.itemListObserver);
    }

    @Override
    protected void onSortChanged(OrderByParam sortParam) {
        // Does nothing before a manager exists; that manager takes the sort when it is first
        // obtained.
        if (this.itemListManager != null) {
            // The spinner is stopped by itemListObserver when the resorted manager reports a
            // change.
            this.swipeRefreshLayout.setRefreshing(true);
            this.itemListManager.setSort(sortParam);
        }
    }

    protected boolean publicLinkAccess() {
        // True when the request context carries a non-blank public link id; favorite actions are
        // hidden in that case.
        return (this.requestContext != null && StringUtils.isNotBlank(this.requestContext.publicLinkId));
    }


    /**
     * Creates a new {@link ItemListManager}, used to set up the {@link com.oracle.content.mobile.android.item.ItemListAdapter}.
     *
     * @return Instance of the linked {@link ItemListManager}.
     */
    protected abstract ItemListManager onCreateItemListManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attach the otto event bus to this class.
        this.scopedBus.register(this.eventHandler);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The boilerplate button goes through the overridable onBoilerplateButtonClick, which by
        // default clears the list and logs in or refreshes.
        this.boilerplateView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBoilerplateButtonClick();
            }
        });

        this.swipeRefreshLayout.setColorSchemeResources(R.color.oracle_swipe_refresh_gray, R.color.oracle_swipe_refresh_blue,
                R.color.oracle_swipe_refresh_yellow, R.color.oracle_swipe_refresh_red);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefreshListActivity();
            }
        });
        // Swipe refresh starts disabled; the scroll listener below turns it on only when the list
        // sits at its very top.
        this.swipeRefreshLayout.setEnabled(false);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(final AbsListView view, final int first_visible_item, final int visible_item_count, final int total_item_count) {
                // A list with no child views keeps refresh enabled.
                boolean enable = true;
                if (ItemListFragment.this.listView.getChildCount() > 0) {
                    // Check if the first item of the list is visible
                    final boolean isFirstItemVisible = ItemListFragment.this.listView.getFirstVisiblePosition() == 0;
                    // Check if the top of the first item is visible
                    final boolean isTopOfFirstItemVisible = ItemListFragment.this.listView.getChildAt(0).getTop() == 0;

                    // Both checks are needed: position 0 can be visible yet partly scrolled off,
                    // and a downward swipe then must scroll the list instead of refreshing.
                    enable = isFirstItemVisible && isTopOfFirstItemVisible;
                }

                ItemListFragment.this.swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    protected void onBoilerplateButtonClick() {
        loginAndRefreshList();
    }

    private void loginAndRefreshList() {
        boolean loggedIn = SyncClientManager.isInitialized();
        // A credentials error is treated as logged out, and the client is dropped so the next
        // login replaces it.
        if (this.getItemListManager().getState() == ItemListManager.State.CREDENTIALS_ERROR) {
            // Clear the client for handling credential errors
            loggedIn = false;
            SyncClientManager.setClient(null);
        }

        // The list is emptied before either path, so stale items are not shown after login or
        // refresh.
        this.getItemListManager().clear();

        if (!loggedIn) {
            // Let the user login again
            IntentGenerator.invokeLogin(this.getActivity(), true);
        } else {
            forceRefreshListActivity();
        }

    }

    protected boolean isRefreshOnResume() {
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Stop the refresh indicator
        this.itemListObserver.onChanged();

        // Paired with the unregister in onPause, so the manager holds the observer only while
        // resumed.
        this.getItemListManager().registerDataSetObserver(this.itemListObserver);

        if (isRefreshOnResume()) {
            refreshListActivity(true);
            // Redraws at once so rows reflect changes made while the fragment was paused.
            this.getListAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        this.getItemListManager().unregisterDataSetObserver(this.itemListObserver);
    }

    protected void forceRefreshListActivity() {
        // Forced refreshes pass validate false, while onResume passes true.
        this.refreshListActivity(false);
    }

    protected void refreshListActivity(final boolean validate) {
        this.getItemListManager().refresh(validate);
    }

    private final class ItemListActionHandler extends ActionModeHandler {

        ItemListActionHandler(final AthenaActivity activity, final int actionModeMenuId) {
            super(activity, actionModeMenuId);
        }

        @Override
        protected AbsListView getListView() {
            return ItemListFragment.this.listView;
        }

        /*
         * (non-Javadoc)
         * @see android.view.ActionMode.Callback#onPrepareActionMode(android.view .ActionMode, android.view.Menu)
         */
        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // Set up available action mode options
            return setUpLongClickOptions(mode, menu);
        }

        /*
         * (non-Javadoc)
         * @see android.view.ActionMode.Callback#onActionItemClicked(android.view .ActionMode,
         * android.view.MenuItem)
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem) {
            final List<Item> selectedItems = ListViewUtil.getCheckedItems(ItemListFragment.this.listView);

            // Checked items are gathered from the list and the chosen menu id is delegated; a
            // handled action ends action mode.
            final boolean result = ItemActions.handleActionOnItems(ItemListFragment.this.getActivity(), selectedItems, menuItem.getItemId(),
                    ItemListFragment.this.requestContext);

            // Try to complete/finish the action if applicable (e.g. delete)
            if (result)
                mode.finish();

            return result;
        }
    }



    /**
     * Standard implementation of the context/action mode.
     * Available options depend on capabilities of all selected items.
     *
     * Opens the action mode, prepares the available menu options on the action mode bar.
     *
     * @param mode
     *            The current action mode.
     *
     * @param menu
     *            The menu of the current action mode.
     *
     * @return Always <code>true</code>.
     */
    protected boolean setUpLongClickOptions(final ActionMode mode, final Menu menu) {
        return setUpLongClickOptions(mode, menu, false);
    }

    /**
     * Each flag starts true and is ANDed over every checked item, so an action is offered only if
     * all selected items allow it. One favorite item plus one non-favorite item hides both
     * favorite and unfavorite.
     */
    protected boolean setUpLongClickOptions(final ActionMode mode, final Menu menu, final boolean includeCurrentFolderInChecks) {
        boolean enableFavorite = true;
        boolean enableUnfavorite = true;
        boolean enableDelete = true;
        boolean enableCopy = true;
        boolean enableMove = true;

        final Folder parentFolder = this.getItemListManager().getParentFolder();
        // Items in retention or query folders cannot be deleted from this list, whatever their own
        // capabilities.
        if ((parentFolder != null) && (parentFolder.isRetentionFolder() || parentFolder.isQueryFolder())) {
            enableDelete = false;
        }

        final ItemActions itemActions = ItemActions.itemActions();

        final List<Item> checkedItems = new ArrayList<Item>();
        final SparseBooleanArray checkedItemPositions = this.listView.getCheckedItemPositions();
        // The sparse array may hold unchecked positions with value false, so each value is tested;
        // keys are list positions.
        for (int index = 0; index < checkedItemPositions.size(); index++) {
            if (checkedItemPositions.valueAt(index)) {
                final Item item = (Item) this.listView.getItemAtPosition(checkedItemPositions.keyAt(index));
                // Pending and footer positions yield null and are left out of the selection.
                if (item == null) {
                    continue;
                }
                // Items are still collected after every flag turns false, because
                // prepareAdditionalOptionMenus receives the full list.
                checkedItems.add(item);
                // Only skip the checks when no supported actions are left
                if (!enableFavorite && !enableUnfavorite && !enableDelete && !enableCopy && !enableMove)
                    continue;
                // Only show favorite if no selected item is a favorite
                enableFavorite &= !item.isFavorite() && item.canFavorite() && !publicLinkAccess();
                // Only show unfavorite if all selected items are favorites
                enableUnfavorite &= item.isFavorite() && item.canFavorite() && !publicLinkAccess();
                // Can only delete item that supports and is allowed to
                enableDelete &= itemActions.hasCapability(CapabilityEnum.DELETE, item, includeCurrentFolderInChecks);
                // Can only copy item that supports the operation
                enableCopy &= item.canCopy();
                // Can only move item that supports and is allowed to
                enableMove &= itemActions.hasCapability(CapabilityEnum.MOVE, item, includeCurrentFolderInChecks);

            }
        }

        // Set up the menu button states
        menu.findItem(R.id.athena_id_action_favorite).setVisible(enableFavorite);
        // The favorite and unfavorite entries are looked up directly, while the other entries go
        // through MenuUtil.setVisible.
        menu.findItem(R.id.athena_id_action_unfavorite).setVisible(enableUnfavorite);

        MenuUtil.setVisible(menu, R.id.athena_id_action_delete, enableDelete);
        MenuUtil.setVisible(menu, R.id.athena_id_action_copy, enableCopy);
        MenuUtil.setVisible(menu, R.id.athena_id_action_move, enableMove);

        itemActions.prepareAdditionalOptionMenus(getActivity(), menu, checkedItems, true, publicLinkAccess());

        return true;
    }

    /**
     * {@link View.OnClickListener} for the details button of an item in the list.
     */
    private final View.OnClickListener detailsButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // getPositionForView accepts the button itself, locating the list row that contains
            // it.
            final int position = ItemListFragment.this.listView.getPositionForView(view);

            final Item item = (Item) ItemListFragment.this.listView.getItemAtPosition(position);
            // A null item means the click came from a non-item row, so nothing opens.
            if (item != null) {
                showItemProperties(item);
            }
        }
    };


    protected void showItemProperties(final Item item) {
        // Trashed items do not open the detail screen.
        if (! item.isInTrash()) {
            this.startActivity(ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntent(this.getActivity(), item, this.requestContext));
        }
    }


    // {{ Otto event bus to listen on changes

    /**
     * Used to detect changes on the event bus.
     */
    @SuppressWarnings("unused")
    private final Object eventHandler = new Object() {

        @Subscribe
        public void onItemFavorited(final ItemFavoritedEvent event) {
            // Each item event redraws every row instead of reloading data from the manager.
            ItemListFragment.this.getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onItemNewVersionCreated(final ItemNewVersionCreatedEvent event) {
            ItemListFragment.this.getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onItemsUpdatedOnServer(final ItemsUpdatedOnServerEvent event) {
            ItemListFragment.this.getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onUpdateOverlay(final UpdateOverlayEvent event) {
            ItemListFragment.this.getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onNetworkStatusChanged(final NetworkStatusChangeEvent event) {
            // Only restoration matters; loss of network is shown through the manager's state
            // instead.
            if (event.isNetworkRestored())
                onNetworkRestored();
        }
    };

    // }} events

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.item_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The menu refresh shows the spinner itself, since the menu gives no swipe
                // feedback; itemListObserver stops it.
                ItemListFragment.this.swipeRefreshLayout.setRefreshing(true);
                forceRefreshListActivity();
                break;
            default:
                // We don't recognize this ID; treat as unhandled
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Pending and footer rows give null and are ignored, so only real items reach
        // onItemClick(Item).
        final Item item = (Item) parent.getItemAtPosition(position);
        if (item != null) {
            onItemClick(item);
        }
    }


    protected void onItemClick(final Item selectedItem) {
        // Trashed items ignore clicks; folders open a child listing, while files open a preview or
        // details.
        if (! selectedItem.isInTrash()) {
            // Select how to handle the click on this item.
            if (selectedItem.isFolder()) {
                // View/navigate to folder.
                showFolderFromList((Folder) selectedItem);
            } else if (selectedItem.isFile()) {
                // A blank or whitespace-only name opens details instead of a preview.
                if (StringUtils.stripToNull(selectedItem.getName()) == null) {
                    // Blank file name, start detail activity
                    this.startActivity(ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntent(this.getActivity(), selectedItem, this.requestContext));
                } else {
                    // Valid file name, start viewing it
                    this.startActivity(IntentGenerator.buildPreviewIntent(this.getActivity(), (File) selectedItem, this.requestContext));
                }
            }
        }
    }

    protected void showFolderFromList(final Folder folder) {
        // Open a new activity to show the folder's contents.
        this.startActivity(ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(this.getActivity(), folder.getResolvedResourceId(), this.requestContext));
    }

    private void onNetworkRestored() {
        // Only a list that failed for lack of network is reloaded; other states are left alone.
        if (this.getItemListManager().getState() == ItemListManager.State.NO_NETWORK)
            loginAndRefreshList();
    }

}
