/*
 * Browses library roots, with filter choices that map to folder aliases for all, enterprise and
 * system libraries. New files and folders can't be created here, and copy and move are hidden from
 * the long-click menu. Each resume asks the offline upload service to sync.
 */
package oracle.webcenter.content.android;

import android.view.ActionMode;
import android.view.Menu;

import com.oracle.content.mobile.android.folder.BrowseFilterAdapter;
import com.oracle.content.mobile.android.folder.BrowseFragment;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.content.android.documentsprovider.OfflineFileUploadService;
import oracle.webcenter.sync.data.Folder;

public final class LibraryFragment extends BrowseFragment {

    public LibraryFragment() {
        // All enum constants are passed as filter options, in their declaration order.
        super(LibraryFilterType.values());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so pending offline uploads are retried
        // whenever the screen comes back.
        OfflineFileUploadService.requestSync(getActivity());
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        ItemListAdapter itemListAdapter = super.onCreateItemListAdapter();

        itemListAdapter.setNoItemsImage(R.drawable.watermark_library);
        itemListAdapter.setNoItemsString(getString(R.string.no_items_in_library));
        // The no-connection message is a format string that takes a detail text, here the
        // no-internet reason and below the server-unavailable reason.
        itemListAdapter.setNoNetworkString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string.no_connection_no_internet)));
        itemListAdapter.setServerUnreachableString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string.no_connection_server_unavailable)));

        return itemListAdapter;
    }

    @Override
    protected boolean setUpLongClickOptions(ActionMode mode, Menu menu) {
        super.setUpLongClickOptions(mode, menu);
        // Hidden after the base class has built the menu, so the base setup can't show them again.
        menu.findItem(R.id.athena_id_action_copy).setVisible(false);
        menu.findItem(R.id.athena_id_action_move).setVisible(false);
        return true;
    }

    @Override
    protected boolean canCreateFile() {
        return false;
    }

    @Override
    protected boolean canCreateFolder() {
        return false;
    }

    @Override
    protected Folder getCreateTargetFolder() {
        // No create target, consistent with both create checks returning false.
        return null;
    }

    @Override
    protected int getFilterHeading() {
        return R.string.navigation_and_screen_title_browse;
    }

    private enum LibraryFilterType implements BrowseFilterAdapter.BrowseFilter {

        /**
         * Each constant pairs the alias of the folder to browse with the label shown for the
         * filter.
         */
        ALL("@libs", R.string.browse_tab_option_all_libraries),
        ENTERPRISE("@enterpriseLibs", R.string.browse_tab_option_enterprise_libraries),
        SYSTEM("@systemLibs", R.string.browse_tab_option_system_libraries),
        ;

        private final String folderAlias;
        private final int label;

        LibraryFilterType(String folderAlias, int label) {
            this.folderAlias = folderAlias;
            this.label = label;
        }

        @Override
        public String getFolderAlias() {
            return folderAlias;
        }

        @Override
        public int getLabel() {
            return label;
        }

        @Override
        public long getId() {
            // The id is the ordinal, so ALL is 0, ENTERPRISE 1 and SYSTEM 2; reordering constants
            // changes the ids.
            return ordinal();
        }

    }

}
