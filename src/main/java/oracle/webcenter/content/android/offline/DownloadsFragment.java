/*
 * Lists the downloaded files of the current account, newest first, from a cursor loaded on the
 * internal files content provider. The loader feeds the lazily created adapter; an observer
 * registered on that adapter rewrites the header summary (file count and total size) and refreshes
 * the options menu whenever the data changes. Row clicks open the file in an external app, the
 * details button opens the item details screen, and the contextual action mode offers send, open
 * and delete based on how many rows are checked. Delete all and contextual delete both ask for
 * confirmation before any task runs.
 */
package oracle.webcenter.content.android.offline;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.ActionModeHandler;
import com.oracle.content.mobile.android.AthenaActivity;
import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.database.offline.InternalFilesContentProvider;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.offline.OfflineFileDeleteAllTask;
import com.oracle.content.mobile.android.offline.OfflineFileListAdapter;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;
import com.oracle.content.mobile.android.util.ListViewUtil;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.FormatUtil;
import com.oracle.mobile.android.util.GenericTaskConfirmationListener;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment which displays the list of downloads for the current account.
 */
public final class DownloadsFragment extends BaseItemListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Sort clause passed to the loader, so the most recently stamped downloads come first.
     */
    private static final String ORDER_BY = "TIMESTAMP desc";
    /**
     * Summary header.
     */
    private TextView m_titlebarText;

    /**
     * The adapter that represents the tabular data in offline files.
     */
    private OfflineFileListAdapter m_listAdapter;

    /**
     * Action mode handler.
     */
    private ActionModeHandler m_actionModeHandler;


    @Override
    protected OfflineFileListAdapter getListAdapter() {
        // Created once on first use; registering the observer here ties every later data change to
        // the title and menu refresh.
        if (m_listAdapter == null) {
            // Starts with no cursor; rows appear only after onLoadFinished swaps one in.
            m_listAdapter = new OfflineFileListAdapter(getActivity(), null, R.string.no_items_downloads,
                    com.oracle.webcenter.content.android.R.drawable.watermark_download);
            m_listAdapter.setDetailsButtonClickListener(m_detailsButtonClickListener);
            m_listAdapter.registerDataSetObserver(m_downloadsListObserver);
        }
        return m_listAdapter;
    }

    @Override
    protected ActionModeHandler getActionModeHandler() {
        // Built lazily, like the adapter, so it exists before the base class first asks for it.
        if (m_actionModeHandler == null) {
            m_actionModeHandler = new DownloadActionHandler((AthenaActivity) getActivity(),
                    com.oracle.webcenter.content.android.R.menu.offline_file_context_menu);
        }
        return m_actionModeHandler;
    }

    @Override
    public void onViewCreated(final View view,final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the observer by hand so the summary title and menu reflect the adapter as it stands
        // now, before any data change fires it.
        m_downloadsListObserver.onChanged();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with this fragment as callbacks; initLoader reuses an existing loader with
        // that id rather than starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onAddListHeaderView(final ListView listView, final Bundle savedInstanceState) {
        // add titlebar
        final View titleBar = getLayoutInflater(savedInstanceState)
                .inflate(com.oracle.webcenter.content.android.R.layout.item_list_titlebar, listView, false);
        m_titlebarText = (TextView) titleBar.findViewById(com.oracle.webcenter.content.android.R.id.athena_text_titlebar);
        // The header is not selectable; because it sits in the list, positions from list callbacks
        // include it, and getItemAtPosition resolves them through the header-aware adapter.
        listView.addHeaderView(titleBar, null, false);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        getListAdapter().swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor so no row is read from a cursor the loader is releasing.
        getListAdapter().swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // A null projection returns all columns; the placeholder is bound to the current account
        // id, so only that account's downloads are listed.
        return new CursorLoader(getActivity(),
                InternalFilesContentProvider.getDirectoryUri(),
                null,
                "ACCOUNT_ID = ?",
                new String[]{getAccountId()},
                ORDER_BY);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item at a data position is the adapter's cursor moved to that row.
        final Cursor downloadCursor = (Cursor) listView.getItemAtPosition(position);
        executeExternalActivity(downloadCursor, Intent.ACTION_VIEW,
                getString(com.oracle.webcenter.content.android.R.string.action_open));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.oracle.webcenter.content.android.R.menu.offline_files_menu, menu);

        // Hide the "Delete All" menu option if the list adapter is empty
        final boolean listAdapterIsEmpty = getListAdapter().isEmpty();
        menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_delete_all)
                .setVisible(!listAdapterIsEmpty);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == com.oracle.webcenter.content.android.R.id.athena_id_action_delete_all) {
            // Covers every download of the current account; the task runs only if the user presses
            // OK.
            final OfflineFileDeleteAllTask deleteAllTask = new OfflineFileDeleteAllTask(getActivity(), getAccountId());
            AlertDialog.builder(getActivity())
                    .setTitle(com.oracle.webcenter.content.android.R.string.delete_confirmation_dialog_title)
                    .setMessage(R.string.confirm_delete_all_downloaded_items)
                    .setPositiveOk(new GenericTaskConfirmationListener(deleteAllTask))
                    .setNegativeCancel()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    protected void showItemProperties(final Cursor offlineCursor) {
        final String uri = OfflineFilesDAO.getThumbnailUri(offlineCursor);
        // A null or blank stored URI gives a null thumbnail rather than an empty parsed URI.
        final Uri thumbnailUri = !StringUtils.isBlank(uri) ? Uri.parse(uri) : null;
        final String path = OfflineFilesDAO.getPath(offlineCursor);
        // Rebuilds the file record from the offline row so the details screen gets the same item
        // type it shows for online items.
        final File file = OfflineFilesDAO.getFileFromOfflineFile(OfflineFilesDAO.instance(offlineCursor));
        // The path must be non-empty or the intent builder throws.
        final Intent intent = DownloadsItemDetailsActivity.buildOfflineItemDetailsIntent(getActivity(),
                file,
                path,
                thumbnailUri
        );
        startActivity(intent);
    }

    /**
     * Launch an external activity.
     * @param downloadCursor the currently selected download entry.
     * @param action The intent action.
     * @param actionLabel The action name e.g, Open or Send.
     */
    private void executeExternalActivity(final Cursor downloadCursor, String action, String actionLabel) {
        // Action and label are forwarded unchanged, so the same helper serves both open
        // (ACTION_VIEW) and send (ACTION_SEND).
        OfflineFileUtil.invokeActivityForDownloadedFile(getActivity(), downloadCursor, action, actionLabel);
    }

    /**
     * Refreshes the header summary and the options menu whenever the adapter's data changes or is
     * invalidated.
     */
    private final DataSetObserver m_downloadsListObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateSummaryTitle();
            invalidateOptionsMenu();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change, so the summary and menu are refreshed either
            // way.
            onChanged();
        }

        private void updateSummaryTitle() {
            // The count comes from the adapter's rows while the size comes from a separate query,
            // so the two are computed independently.
            final int count = getListAdapter().getCount();
            final long totalBytes = OfflineFileUtil.getDownloadedFilesSize(getActivity());
            final String size = FormatUtil.formatBytes(getActivity(), totalBytes);
            final String title;
            // Exactly one file uses the singular string; zero or more than one uses the plural,
            // e.g. a count of 3 with a formatted size yields the plural message with 3 and that
            // size.
            if (count == 1) {
                title = getString(R.string.offline_one_file, size);
            } else {
                title = getString(R.string.offline_nb_files, count, size);
            }

            // Requires onAddListHeaderView to have run, since that is where this view is set.
            m_titlebarText.setText(title);
        }
    };

    /**
     * Listener for the details button.
     */
    private final View.OnClickListener m_detailsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Maps the clicked button back to its row position, which includes the header offset.
            final int position = listView.getPositionForView(v);
            final Cursor offlineCursor = (Cursor) listView.getItemAtPosition(position);
            showItemProperties(offlineCursor);
        }
    };


    /**
     * The action mode handler for downloaded file actions. It determines which actions are visible in the
     * contextual menu based on the number of rows selected in the listview: send and open only for a single
     * selection, delete for one or more selected rows.
     */
    private final class DownloadActionHandler extends ActionModeHandler {

        DownloadActionHandler(final AthenaActivity activity, int rsrcId) {
            super(activity, rsrcId);
        }

        @Override
        protected AbsListView getListView() {
            return listView;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            final int selectCount = listView.getCheckedItemCount();
            // With one row checked, send, open and delete show; with two or more only delete
            // shows; with none all three are hidden.
            if (selectCount >= 1) {
                menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_send).setVisible(selectCount == 1);
                menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_open).setVisible(selectCount == 1);
                menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_delete).setVisible(true);
            } else {
                menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_send).setVisible(false);
                menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_open).setVisible(false);
                menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_delete).setVisible(false);
            }
            // Returning true tells the framework the menu was updated.
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // The first checked row serves send, open and a single delete; a multi-row delete
            // reads the other rows itself.
            final Cursor selectedItem = (Cursor) ListViewUtil.getFirstCheckedItem(listView);
            if (item.getItemId() == com.oracle.webcenter.content.android.R.id.athena_id_action_send) {
                executeExternalActivity(selectedItem, Intent.ACTION_SEND,
                        getString(com.oracle.webcenter.content.android.R.string.action_send));
            } else if (item.getItemId() == com.oracle.webcenter.content.android.R.id.athena_id_action_open) {
                executeExternalActivity(selectedItem, Intent.ACTION_VIEW,
                        getString(com.oracle.webcenter.content.android.R.string.action_open));
            } else if (item.getItemId() == com.oracle.webcenter.content.android.R.id.athena_id_action_delete) {
                handleDelete(selectedItem);
            } else {
                // Unknown items are left to others, and the action mode stays open.
                return false;
            }
            // Each handled action closes the action mode, which clears the selection.
            mode.finish();
            return true;
        }

        private void handleDelete(final Cursor downloadCursor) {
            // Filled with the resource id of every row to delete and then handed to the
            // confirmation dialog.
            final List<ResourceId> rids = new ArrayList<>();
            final String deleteMessage;
            if (ListViewUtil.hasMultipleCheckedItems(listView)) {
                final SparseBooleanArray isChecked = listView.getCheckedItemPositions();
                for (int i=0; i < isChecked.size(); i++) {
                    // The sparse array can hold positions that were checked and later unchecked
                    // with value false, so only true entries are taken.
                    if (isChecked.valueAt(i)) {
                        // The key is the list position, which getItemAtPosition resolves through
                        // the header-aware adapter.
                        final int index = isChecked.keyAt(i);
                        final OfflineFile offlineFile = OfflineFilesDAO.instance((Cursor)listView.getItemAtPosition(index));
                        rids.add(offlineFile.getResourceId());
                    }
                }
                // The message quotes the number of collected ids, e.g. 3 checked rows give a count
                // of 3.
                deleteMessage = getString(R.string.confirm_delete_multiple_downloaded_items, rids.size());
            } else {
                final OfflineFile offlineFile = OfflineFilesDAO.instance(downloadCursor);
                rids.add(offlineFile.getResourceId());
                // A single delete names the file instead of giving a count.
                deleteMessage = getString(R.string.confirm_delete_single_downloaded_item, offlineFile.getName());
            }

            // Nothing is deleted here; deletion runs only if the user confirms the dialog.
            DownloadsActivity.showDeleteConfirm(getActivity(), deleteMessage, rids);
        }
    }
}
