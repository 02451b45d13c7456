/*
 * Workflow listing screen with two filters, items assigned to the user and all workflow items,
 * each handed to the base browse fragment as a folder alias. The current filter decides the
 * empty-list text and button, what that button does, and whether the remove-from-assignments
 * action is shown. It also decides whether a RemovedFromAssignmentsEvent triggers a refresh. The
 * constructor registers the fragment on the scoped bus so the `@Subscribe` handler receives those
 * events. Selection actions go through a lazily created action mode handler, which passes the
 * checked items to ItemActions.
 */
package oracle.webcenter.content.android.workflow;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.oracle.content.mobile.android.ActionModeHandler;
import com.oracle.content.mobile.android.AthenaActivity;
import com.oracle.content.mobile.android.folder.BrowseFilterAdapter;
import com.oracle.content.mobile.android.folder.BrowseFragment;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.android.util.ListViewUtil;
import com.oracle.webcenter.content.android.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;

import org.apache.commons.lang.StringUtils;

public final class WorkflowListingFragment extends BrowseFragment {

    /**
     * `onBoilerplateButtonClick` passes `ALL.ordinal()` as a navigation position, so reordering
     * these constants changes both the filter ids and that position.
     */
    private enum WorkflowFilterType implements BrowseFilterAdapter.BrowseFilter {
        ASSIGNED_TO_YOU("@workflowUser", R.string.wf_listing_assigned_to_you),
        ALL("@workflowAll", R.string.wf_listing_all_items);

        private final String m_value;
        private final int m_label;

        private WorkflowFilterType(final String value, final int label) {
            this.m_value = value;
            this.m_label = label;
        }

        @Override
        public String getFolderAlias() {
            return m_value;
        }

        @Override
        public int getLabel() {
            return m_label;
        }

        @Override
        public long getId() {
            // The ids follow declaration order: 0 for ASSIGNED_TO_YOU and 1 for ALL.
            return ordinal();
        }
    }

    public WorkflowListingFragment() {
        super(WorkflowFilterType.values());
        // Without this registration `onRemovedFromAssignmentsEvent` is never called.
        scopedBus.register(this);
    }

    @Override
    protected WorkflowFileListAdapter onCreateItemListAdapter() {
        // The new adapter gets the workflow watermark and the empty-list text that matches the
        // filter active at creation time.
        WorkflowFileListAdapter listAdapter = new WorkflowFileListAdapter(getActivity(), getItemListManager());
        listAdapter.setNoItemsImage(R.drawable.watermark_workflow);
        setNoItemsString(listAdapter);
        return listAdapter;
    }
    /**
     * An empty ASSIGNED_TO_YOU list gets its own message plus a "see all" button. The ALL list
     * gets a different message and button id -1.
     */
    private void setNoItemsString(final ItemListAdapter listAdapter) {
        if (filter == WorkflowFilterType.ASSIGNED_TO_YOU) {
            listAdapter.setNoItemsString(R.string.wf_listing_assigned_to_you_boilerplate);
            listAdapter.setBoilerplateButtonTextId(R.string.wf_listing_see_all);
        } else {
            listAdapter.setNoItemsString(R.string.wf_listing_all_items_boilerplate);
            // no boilerplate button when showing all items
            listAdapter.setBoilerplateButtonTextId(-1);
        }
    }

    @Override
    protected void onFilterChanged(BrowseFilterAdapter.BrowseFilter filter){
        setNoItemsString(getListAdapter());
        super.onFilterChanged(filter);
    }

    @Override
    protected void onBoilerplateButtonClick() {
        ItemListManager itemListManager = getItemListManager();
        // The switch to ALL happens only while the list manager is CONNECTED and the assignments
        // filter is active. Every other case falls back to the base button behavior.
        if (itemListManager.getState() == ItemListManager.State.CONNECTED &&
            filter == WorkflowFilterType.ASSIGNED_TO_YOU) {
            // Selecting the navigation item at ALL's ordinal changes the filter through the action
            // bar rather than by setting the field directly.
            getSupportActionBar().setSelectedNavigationItem(WorkflowFilterType.ALL.ordinal());
        } else {
            super.onBoilerplateButtonClick();
        }
    }

    @Override
    protected int getFilterHeading() {
        return R.string.navigation_and_screen_title_wf;
    }

    @Override
    protected boolean canCreateFolder() {
        // Workflow listings never offer folder creation, so no target folder is returned below.
        return false;
    }

    @Override
    protected Folder getCreateTargetFolder() {
        return null;
    }

    private WorkflowListActionHandler actionModeHandler;

    @Override
    protected ActionModeHandler getActionModeHandler() {
        // The handler is built on first use and then reused for the life of this fragment
        // instance.
        if (actionModeHandler == null) {
            actionModeHandler = new WorkflowListActionHandler((AthenaActivity) getActivity());
        }

        return actionModeHandler;
    }

    @Subscribe
    public void onRemovedFromAssignmentsEvent(RemovedFromAssignmentsEvent event) {
        // The account is derived from the event's items. `StringUtils.equals` is null-safe, so two
        // null account ids also count as a match.
        String accountId = Resource.getAccountId(event.items);

        // Only the assignments view is refreshed, and only when the event belongs to this
        // fragment's account.
        if (filter == WorkflowFilterType.ASSIGNED_TO_YOU && StringUtils.equals(accountId, getAccountId())) {
            getItemListManager().refresh();
        }
    }

    private final class WorkflowListActionHandler extends ActionModeHandler {
        private WorkflowListActionHandler(final AthenaActivity activity) {
            super(activity, R.menu.workflow_list_context_menu);
        }

        @Override
        protected AbsListView getListView() {
            return listView;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            setUpLongClickOptions(mode, menu, false);
            // The context menu resource must define this item, since `setVisible` is called on it
            // without a null check. It is visible only under ASSIGNED_TO_YOU.
            MenuItem removeMenuItem = menu.findItem(R.id.athena_id_action_remove_from_assignments);
            removeMenuItem.setVisible(filter == WorkflowFilterType.ASSIGNED_TO_YOU);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // The checked items are read from the list view at click time. The mode is finished
            // only when ItemActions reports the action handled, so an unhandled click leaves the
            // selection in place.
            final List<Item> selection = ListViewUtil.getCheckedItems(listView);
            final boolean handled = ItemActions.handleActionOnItems(getActivity(), selection,
                                                                    item.getItemId(), null);
            if (handled) {
                mode.finish();
            }

            return handled;
        }
    }

}
