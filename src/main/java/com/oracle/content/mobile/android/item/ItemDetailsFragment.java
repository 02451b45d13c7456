package com.oracle.content.mobile.android.item;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.file.VersionPromotedEvent;
import com.oracle.content.mobile.android.item.async.ItemFavoritedEvent;
import com.oracle.content.mobile.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsMovedEvent;
import com.oracle.content.mobile.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.content.mobile.android.item.async.UpdateOverlayEvent;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.ui.InlineMenuPresenter;
import com.oracle.mobile.android.ui.InlineMenuView;
import com.oracle.mobile.android.ui.form.FormView;
import com.oracle.mobile.android.util.ConnectivityUtils;
import com.oracle.mobile.android.util.MenuUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for fragments displaying the details of an {@link Item}.
 */
public abstract class ItemDetailsFragment extends BaseFragment {

    /**
     * The view being managed by this fragment.
     */
    protected View view;

    /**
     * Inline menu showing the item actions.
     */
    protected InlineMenuView inlineMenu;
    private InlineMenuPresenter inlineMenuPresenter;

    /**
     * Optional listener to notify when the item has been updated.
     */
    protected OnFragmentChangedListener fragmentChangedListener = null;

    /**
     * Progress bar to display when the item is loading.
     */
    private ProgressBar progressBar = null;

    /**
     * Layout containing the item type thumbnail.
     */
    protected View itemTypeThumbnailLayout;

    /**
     * ImageView used to display item type thumbnail.
     */
    protected ImageView itemTypeThumbnailImage = null;

    /**
     * Whether the server is reachable (client initialized and network connected).
     */
    protected boolean serverAvailable = true;

    /**
     * Breadcrumb path of item
     */
    private PathWidget pathWidget;

    /**
     * Views for item metadata
     */
    private TextView name;
    private FormView summary;

    /**
     * The Item being viewed in this fragment.
     */
    protected Item item = null;

    /**
     * The complete request context
     */
    protected RequestContext requestContext = null;

    /**
     * The list of folder paths that this item can be accessed through
     */
    private List<Folder> folderPaths = null;

    public ItemDetailsFragment() {
        super();
        scopedBus.register(new EventHandler());
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host becomes the change listener only if it implements the interface. Otherwise the
        // listener stays null.
        if (activity instanceof OnFragmentChangedListener) {
            fragmentChangedListener = (OnFragmentChangedListener) activity;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity it has left.
        fragmentChangedListener = null;
    }

    /**
     * Access counts as public-link only when a request context exists and carries a non-blank
     * publicLinkId. A null context is ordinary access.
     */
    protected boolean isPublicLinkAccess() {
        return (requestContext != null) && StringUtils.isNotBlank(requestContext.publicLinkId);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle status) {
        super.onCreate(status);
        // Availability is sampled once per creation and needs both an initialized client and a
        // network connection. It gates favoriting, preview, share link and members.
        serverAvailable = SyncClientManager.isInitialized() && ConnectivityUtils.isNetworkConnected(getActivity());
        Bundle arguments = getArguments();
        // The arguments must be present and hold the item. The request context is optional and
        // stays null when absent.
        item = (Item) arguments.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        if (arguments.containsKey("oracle.wcc.intent.extra.REQUEST_CONTEXT")) {
            requestContext = (RequestContext) arguments.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        }
        // Treat Cloud Shortcut folders as folders
        if (item.isShortcut() && item.isFolder()) {
            // A folder shortcut is swapped for its target, so refreshes, actions and events all
            // act on the real folder.
            item = item.getTarget();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle status) {
        // Without this the framework never calls onCreateOptionsMenu, which is where the inline
        // menu is built.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.item_details, container, false);

        // Progress bar that will be hidden once the item is loaded.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        itemTypeThumbnailLayout = view.findViewById(R.id.oracle_thumbnail_layout);
        itemTypeThumbnailImage = (ImageView) view.findViewById(R.id.oracle_thumbnail_image);

        pathWidget = (PathWidget) view.findViewById(R.id.athena_item_detail_path);

        name = (TextView) view.findViewById(R.id.athena_item_detail_name);

        inlineMenu = (InlineMenuView) view.findViewById(R.id.properties_menu);
        // The presenter is bound to the inline view here and attached to a menu later in
        // createInlineMenu. The view must therefore exist before the options menu is created.
        inlineMenuPresenter = new InlineMenuPresenter(inlineMenu);
        summary = (FormView) view.findViewById(R.id.item_detail_summary_form);

        // The subclass hook runs before the first display, so subclass views exist when
        // displayItemProperties calls the abstract hooks.
        setupUIElements();

        // The item from the arguments is shown at once, and onResume then asks for fresher
        // metadata.
        displayItemProperties();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning to the screen picks up changes.
        refreshMetadata();
    }

    /**
     * Performs an asynchronous refresh of the metadata of this item from the server.
     */
    protected void refreshMetadata() {
        refreshMetadata(false);
    }

    /**
     * Performs an asynchronous refresh of the metadata of this item from the server.
     *
     * @param forceRefresh whether to bypass the cache
     */
    protected void refreshMetadata(boolean forceRefresh) {
        int flags = forceRefresh ? 8 : 7;
        // The result is not returned here. It arrives later as bus events handled by EventHandler.
        ItemCache.instance().getItemAsync(item.getResolvedResourceId(), item.isFile() ? 1 : 0, flags, requestContext);
    }

    /**
     * Returns if this item can be favorited.
     */
    private boolean canFavorite() {
        // Favoriting also requires a reachable server, on top of ItemActions' own check.
        return serverAvailable && ItemActions.canFavorite(item, requestContext);
    }

    /**
     * Returns if this fragment allows offline content access.
     */
    protected boolean offlineUseAllowed() {
        // Unlike the other actions, offline use is not gated on serverAvailable.
        return ItemActions.canDownload(item);
    }

    /**
     * Returns true if the Share Link action should be displayed
     */
    protected boolean canShareLink() {
        return serverAvailable && ItemActions.canShareLink(item, requestContext);
    }

    protected boolean canViewMembers() {
        // All must hold: server reachable, cloud client for this account, a folder with
        // DIRECT_SHARE_WRITE, and no public-link access.
        return serverAvailable && SyncClientManager.getClient(getAccountId()).isCloud() && item.isFolder() &&
                item.getCapability(CapabilityEnum.DIRECT_SHARE_WRITE) && !isPublicLinkAccess();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // This method is final and adds nothing to the action bar menu. Subclasses customize
        // actions through onCreateInlineMenu instead.
        createInlineMenu();
    }

    private void createInlineMenu() {
        FragmentActivity activity = getActivity();
        // Menu items selected in the inline menu are routed to the fragment's options item handling.
        MenuBuilder menu = new MenuBuilder(activity);
        // Inline selections are routed back through onOptionsItemSelected, so both menus share one
        // handler.
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return onOptionsItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        MenuInflater menuInflater = new SupportMenuInflater(activity);
        onCreateInlineMenu(menu, menuInflater);
        // The presenter is attached only after the items are inflated and their visibility set.
        menu.addMenuPresenter(inlineMenuPresenter);
    }

    public void onCreateInlineMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.item_detail_menu, menu);
        // Subclasses overriding this should call super to keep the base items and visibility
        // rules.
        ItemActions.itemActions().setupContributorActionsVisibility(menu, item, requestContext);
        boolean showPreview = serverAvailable; // preview is not available offline
        MenuUtil.setVisible(menu, R.id.athena_id_action_preview, showPreview);

        ItemActions.prepareCommonActions(menu, item, canFavorite(), offlineUseAllowed(), canShareLink(), canViewMembers());
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The id-based handler goes first. Ids it does not handle fall back to the framework.
        return onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Handles the action with the given menu item id on the item.
     */
    public boolean onOptionsItemSelected(int id) {
        // Members and share link need the fragment as well as the activity. Every other id goes to
        // the generic handler.
        if (id == R.id.share_menu_action_add_members) {
            return ItemActions.handleViewMembersActionOnItem(getActivity(), this, item, requestContext);
        }
        if (id == R.id.share_menu_action_share_link) {
            return ItemActions.handleShareLinkActionOnItem(getActivity(), this, item, requestContext);
        }
        return ItemActions.handleActionOnItem(getActivity(), item, id, requestContext);
    }

    /**
     * Updates the display for the item: name, path, summary and thumbnail.
     */
    protected void displayItemProperties() {
        // If the activity is not set or the view is not defined, then do nothing.
        if (getActivity() == null || view == null || item == null) {
            // This can be reached from bus events before the view is created or after detach, so
            // it does nothing then.
            return;
        }

        // Hide the progress bar now that the item is available.
        progressBar.setVisibility(View.GONE);

        name.setText(item.getName());
        // folderPaths may still be null until paths arrive.
        pathWidget.setPath(folderPaths, requestContext);
        summary.setAdapter(getSummaryAdapter());

        displayItemThumbnail();
    }

    protected abstract void displayItemThumbnail();

    protected abstract BaseSummaryAdapter getSummaryAdapter();

    protected void updateMetadata(Item updatedItem) {
        if (updatedItem == null) {
            return;
        }
        // The new item replaces the current one before listeners and the display see it.
        item = updatedItem;
        if (fragmentChangedListener != null) {
            fragmentChangedListener.onFragmentItemChanged(item);
        }
        if (!item.isInTrash()) {
            // Trashed items keep their previous paths. Paths carried on the item are used
            // directly. Otherwise cloud items fetch them asynchronously, and they arrive via
            // onFolderPathsRetrieved.
            if (item.getFolderPaths() != null) {
                folderPaths = item.getFolderPaths();
            } else if (updatedItem.isCloud()) {
                ItemCache.instance().getItemFolderPathsAsync(item.getResourceId(), requestContext);
            }
        }
        displayItemProperties();
        // Rebuilt because the updated item may have different capabilities.
        invalidateOptionsMenu();
    }

    private void updateFolderPaths(List<Folder> folderPaths) {
        // A null result is ignored and the previous paths kept. Before the view exists the paths
        // are only stored, and displayItemProperties shows them later.
        if (folderPaths != null) {
            this.folderPaths = folderPaths;
            if (pathWidget != null) {
                pathWidget.setPath(folderPaths, requestContext);
            }
        }
    }

    /**
     * Set up all UI elements for the item details fragment
     */
    protected void setupUIElements() {
    }

    private final class EventHandler {

        @Subscribe
        public void onItemsRetrieved(ItemsRetrievedCallback callback) {
            // Only the first matching item is applied and the rest of the batch is skipped.
            for (Item updatedItem : callback.items) {
                if (BaseFragment.updateDisplayedMetadata(item, updatedItem)) {
                    updateMetadata(updatedItem);
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsRetrievedError(ItemsRetrievedErrorEvent event) {
            // Retrieval failures show a toast.
            event.failure.showToast(getActivity());
        }

        @Subscribe
        public void onItemsUpdatedOnServer(ItemsUpdatedOnServerEvent event) {
            for (Item updatedItem : event.items) {
                if (BaseFragment.updateDisplayedMetadata(item, updatedItem)) {
                    updateMetadata(updatedItem);
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsUpdated(ItemsUpdatedEvent event) {
            for (Item changedItem : event.items) {
                if (BaseFragment.updateDisplayedMetadata(item, changedItem)) {
                    updateMetadata(changedItem);
                    break;
                }
            }
        }

        @Subscribe
        public void onItemFavorited(ItemFavoritedEvent event) {
            for (Item favoritedItem : event.items) {
                // Only the favorite flag is copied onto the current item rather than replacing it.
                // The menu is then rebuilt to reflect it.
                if (item.isSame(favoritedItem)) {
                    item.setFavorite(favoritedItem.isFavorite());
                    invalidateOptionsMenu();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemNewVersionCreated(ItemNewVersionCreatedEvent event) {
            if (item.isSame(event.item)) {
                updateMetadata(event.item);
            }
        }

        @Subscribe
        public void onUpdateOverlayEvent(UpdateOverlayEvent event) {
            for (Item eventItem : event.items) {
                if (item.isSame(eventItem)) {
                    invalidateOptionsMenu();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsMoved(ItemsMovedEvent event) {
            // The event only says the item moved, so fresh metadata is requested. Without a break,
            // each matching entry triggers its own refresh.
            for (Item sourceItem : event.sourceItems) {
                if (item.isSame(sourceItem)) {
                    refreshMetadata();
                }
            }
        }

        @Subscribe
        public void onVersionPromoted(VersionPromotedEvent event) {
            if (item.isSame(event.updatedFile)) {
                refreshMetadata();
            }
        }

        @Subscribe
        public void onFolderPathsRetrieved(FolderPathsRetrievedEvent event) {
            // Applied without checking which item the paths belong to.
            updateFolderPaths(event.getParentFolderPaths());
        }
    }

}
