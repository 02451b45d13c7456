/*
 * Defines the checked-out items listing as a browse view with two filters, one for items checked
 * out by the current user and one for all checked-out items. Each filter supplies a folder alias
 * and a label, and its ordinal doubles as its id and its action bar navigation position. The
 * fragment changes the empty-list message and its button to match the active filter. From the
 * "mine" view the button switches to the "all" view when connected. Folder creation is turned off
 * for this listing.
 */
package oracle.webcenter.content.android.folder;

import com.oracle.content.mobile.android.folder.BrowseFilterAdapter;
import com.oracle.content.mobile.android.folder.BrowseFragment;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.Folder;

/**
 * Checked Out Items listing.
 */
public final class CheckedOutItemsFragment extends BrowseFragment {
    /**
     * Filter types for the Checked Out Items view.
     */
    private enum CheckedOutItemsFilterType implements BrowseFilterAdapter.BrowseFilter {
        /**
         * The declaration order matters: getId and the navigation switch below both rely on
         * ordinal, so CHECKED_OUT_BY_ME is 0 and ALL is 1.
         */
        CHECKED_OUT_BY_ME ("@checkedOutItemsMine", R.string.co_listing_my_items),
        ALL ("@checkedOutItemsAll", R.string.co_listing_all_items)
        ;

        private final String value;
        private final int label;

        private CheckedOutItemsFilterType(String value, int label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String getFolderAlias() {
            return value;
        }

        @Override
        public long getId() {
            // Using the ordinal gives a stable id per filter as long as the constants keep their
            // order.
            return ordinal();
        }

        @Override
        public int getLabel() {
            return label;
        }

    }

    public CheckedOutItemsFragment() {
        // Both filters are handed to the superclass in declaration order, so filter position and
        // ordinal agree.
        super(CheckedOutItemsFilterType.values());
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        ItemListAdapter listAdapter = super.onCreateItemListAdapter();
        // The empty-list text is set on the new adapter here, because onFilterChanged only updates
        // an adapter that already exists.
        listAdapter.setNoItemsImage(R.drawable.watermark_checked_out_by_me);
        setNoItemsString(listAdapter);
        return listAdapter;
    }

    /**
     * Sets the information on the empty folder message depending on what view
     * is active.  This depends on whether the view is specific or generic.
     *
     * @param adapter the list adapter
     */
    private void setNoItemsString(ItemListAdapter adapter) {
        // With only two filters, anything other than CHECKED_OUT_BY_ME, including a null filter,
        // gets the "all items" text.
        if (filter == CheckedOutItemsFilterType.CHECKED_OUT_BY_ME) {
            adapter.setNoItemsString(R.string.co_listing_my_items_boilerplate);
            adapter.setBoilerplateButtonTextId(R.string.co_listing_see_all);
        } else {
            adapter.setNoItemsString(R.string.co_listing_all_items_boilerplate);
            // For the "all items" view, -1 is passed in place of a button text resource.
            adapter.setBoilerplateButtonTextId(-1);
        }
    }

    @Override
    protected void onFilterChanged(BrowseFilterAdapter.BrowseFilter newFilter) {
        // The empty-list text is refreshed from the filter field before the superclass handles the
        // change.
        setNoItemsString(getListAdapter());
        super.onFilterChanged(newFilter);
    }

    @Override
    protected void onBoilerplateButtonClick() {
        if ((getItemListManager().getState() == ItemListManager.State.CONNECTED)
                && (filter == CheckedOutItemsFilterType.CHECKED_OUT_BY_ME)) {
            // Selecting ALL's ordinal in the navigation switches the listing to all checked-out
            // items, the action behind the "see all" button.
            getSupportActionBar().setSelectedNavigationItem(CheckedOutItemsFilterType.ALL.ordinal());
        } else {
            // When not connected, or when already on the "all" view, the superclass decides what
            // the button does.
            super.onBoilerplateButtonClick();
        }
    }

    @Override
    protected boolean canCreateFolder() {
        // Nothing can be created in this listing, so getCreateTargetFolder has no folder to
        // return.
        return false;
    }

    @Override
    protected Folder getCreateTargetFolder() {
        return null;
    }

    @Override
    protected int getFilterHeading() {
        return R.string.navigation_and_screen_title_co;
    }
}
