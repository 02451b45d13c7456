/*
 * Feeds a list view with one file's revision history and, through
 * BoilerplateView.BoilerplateViewData, supplies the image and text shown when the list is empty.
 * All data comes in through setVersionsFromLoadResults, which either stores a version list or sets
 * an empty-state message, and then notifies observers. getView binds each row through a ViewHolder
 * kept in the row's tag. The holder attaches a VersionActionMenuListener that remembers the row
 * position and reads the version back through getItem when the action button or a popup item is
 * chosen. The isCloud flag, read once at construction, picks the cloud or WCC strings and row
 * layout everywhere.
 */
package com.oracle.content.mobile.android.file;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.android.util.DateUtil;
import com.oracle.content.mobile.android.util.FileDetailsUtil;
import com.oracle.content.mobile.android.util.ListViewUtil;
import com.oracle.content.mobile.android.util.UserUtil;
import com.oracle.content.mobile.api.SyncLoader;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.oracle.mobile.android.util.FormatUtil;

import java.util.Calendar;
import java.util.List;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.User;

public class VersionHistoryAdapter extends BaseAdapter  implements BoilerplateView.BoilerplateViewData {

    protected final Context context;

    protected final Resources res;

    /**
     * Read once from the application context; every cloud-versus-WCC choice in the adapter and its
     * inner classes uses this value.
     */
    private final boolean isCloud;

    /**
     * Drawable for the empty view; getBoilerplateImage returns it, and it is shown only while
     * getCount is 0.
     */
    private int boilerplateImg;

    /**
     * Empty-view message: the loading text, a load error or the no-versions text, depending on the
     * last call to setVersionsFromLoadResults.
     */
    private String boilerplateText;

    /**
     * Null means no rows, and getCount treats null as zero; getItem and getView assume it is
     * non-null.
     */
    private List<FileVersion> versions;


    public VersionHistoryAdapter(Context context) {
        this.context = context;
        this.res = this.context.getResources();
        this.isCloud =  ContentApplication.appCtx().isCloud();
        // A null result puts a new adapter in the loading state, with the loading text and the
        // version history watermark.
        setVersionsFromLoadResults(null);
    }

    private void setVersions(List<FileVersion> versions) {
        this.versions = versions;
    }

    public void setVersionsFromLoadResults(SyncLoader.Result<List<FileVersion>> loadResult) {
        // Three cases: null means loading, a failed result copies the error message and image, and
        // a success goes to the branch below; the first two leave the versions field unchanged.
        if (loadResult == null || !loadResult.isSuccess()) {
            if (loadResult != null ) {
                boilerplateText = loadResult.error.errorMsgText;
                boilerplateImg = loadResult.error.getBoilerplateImage();
            } else {
                boilerplateText = res.getString(isCloud ?
                        R.string.vh_boilerplate_loading_cloud :
                        R.string.vh_boilerplate_loading_wcc);
                boilerplateImg = R.drawable.watermark_version_history;
            }

        } else if (loadResult != null && loadResult.isSuccess()) {
            List<FileVersion> versionList = loadResult.data;
            // A file with fewer than two revisions, for example only revision 1, counts as having
            // no history: the list becomes null, so getCount returns 0 and the empty view shows
            // the no-versions text.
            if (versionList.size() < 2) {
                setVersions(null);
                boilerplateText = res.getString(isCloud ?
                        R.string.vh_boilerplate_no_versions_cloud :
                        R.string.vh_boilerplate_no_versions_wcc);
                boilerplateImg = R.drawable.watermark_version_history;
            } else {
                setVersions(versionList);
            }
        }

        // Runs on every path, so the list view re-reads the count and the empty view picks up the
        // new boilerplate values.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return versions != null ? versions.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // The list view only asks for positions below getCount, so versions is non-null whenever
        // this runs.
        return versions.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the list reloads in a different
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.version_history_row, null);
            ViewHolder viewHolder = new ViewHolder(row);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            row.setTag(viewHolder);
        } else {
            row = convertView;
        }

        ViewHolder viewHolder = (ViewHolder) row.getTag();

        // The position is passed along so that the action listener can fetch the version again
        // when the button is clicked.
        viewHolder.setVersion(versions.get(position), position);

        return row;
    }

    @Override
    public int getBoilerplateImage() {
        return boilerplateImg;
    }

    @Override
    public String getBoilerplateText() {
        return boilerplateText;
    }

    @Override
    public String getBoilerplateButtonText() {
        return null;
    }

    /**
     * Used both as the action button's click listener and as the listener for the popup menu it
     * shows. It keeps a position rather than a FileVersion, so each callback reads whatever
     * version is at that position when it runs.
     */
    private final class VersionActionMenuListener implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        private final int selectedRowPositionId;

        public VersionActionMenuListener(int selectedRowPositionId) {
            this.selectedRowPositionId = selectedRowPositionId;
        }

        @Override
        public void onClick(View view) {

            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            // Inflates into the same Menu instance held in menu, so the findItem calls below find
            // these items.
            inflater.inflate(R.menu.version_history_context_menu, popupMenu.getMenu());
            FileVersion version = (FileVersion) getItem(selectedRowPositionId);

            // make current is only offered for a non-current revision with restore permission
            boolean canDownload = version.getCapability(CapabilityEnum.DOWNLOAD);
            boolean canDelete = version.getCapability(CapabilityEnum.DELETE_REVISION);
            boolean canMakeCurrent = !version.isCurrentVersion() &&
                    version.getCapability(CapabilityEnum.RESTORE_REVISION);

            // Open and send both need the download capability, so they appear or hide together.
            menu.findItem(R.id.athena_id_action_open).setVisible(canDownload);
            menu.findItem(R.id.athena_id_action_send).setVisible(canDownload);
            menu.findItem(R.id.action_make_current_version).setVisible(canMakeCurrent);
            MenuItem deleteItem = menu.findItem(R.id.action_delete_version);
            // The delete title is set each time the menu is shown, from the cloud flag. Visibility
            // comes only from the delete-revision capability.
            deleteItem.setTitle(res.getString(isCloud ? R.string.action_delete_version_cloud : R.string.action_delete_version_wcc));
            deleteItem.setVisible(canDelete);

            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            FileVersion version = (FileVersion) getItem(selectedRowPositionId);
            switch (menuItem.getItemId()) {
                case R.id.action_make_current_version: {
                    MakeVersionCurrentTask.makeVersionCurrent(context, version);
                    return true;
                }
                case R.id.action_delete_version: {
                    DeleteVersionTask.deleteVersion(context, version);
                    return true;
                }
                // Open and send fall through to the same code, and the chosen menu item id tells
                // ItemActions which action to run.
                case R.id.athena_id_action_open:
                case R.id.athena_id_action_send: {
                    // build an oracle.webcenter.sync.data.File object from the FileVersion object and pass to handleActionOnItem
                    File itemAsFile = new File(version.getServerAccountId(), version.getResolvedId(), version.isCloud());
                    // Setting the revision id makes the File stand for this particular revision,
                    // not just the item.
                    itemAsFile.setRevisionId(version.getRevisionId());
                    itemAsFile.setName(version.getName());
                    itemAsFile.setFormat(version.getFormat());
                    // The cast needs the adapter's context to be a FragmentActivity; the fragment
                    // builds the adapter with getActivity().
                    return ItemActions.handleActionOnItem((FragmentActivity)context, itemAsFile, menuItem.getItemId(), null);
                }
            }
            // Returning false for any other item lets the menu's normal handling continue.
            return false;
        }
    }

    /**
     * Caches the child views of one row. Rows are recycled across positions, so setVersion must
     * set every view and listener on each bind.
     */
    private class ViewHolder {

        private final View row;
        private final TextView nameAndVersionTextView;
        private final TextView lastActionTextView;
        private final TextView extraDataTextView;
        private final View actionDivider;
        private final ImageButton actionButton;

        public ViewHolder(View row) {
            this.row = row;
            nameAndVersionTextView = (TextView)row.findViewById(R.id.vh_row_name_and_version);
            lastActionTextView = (TextView)row.findViewById(R.id.vh_row_last_action);
            extraDataTextView = (TextView)row.findViewById(R.id.vh_row_extra_data);
            actionDivider = row.findViewById(R.id.vh_row_details_divider);
            actionButton = (ImageButton)row.findViewById(R.id.vh_actions_button);
        }

        /**
         * Binds the layout-specific content first, then the author/date line, the action button
         * and the row click.
         */
        public void setVersion(FileVersion version, int selectedRowPositionId) {

            if (isCloud) {
                setVersionCloud(version);
            } else {
                setVersionWCC(version);
            }

            setLastActionLabel(version);
            setupActionsMenu(version, selectedRowPositionId);
            row.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);

        }

        private void setVersionCloud(FileVersion version) {
            // The revision label must parse as an integer; for example "3" becomes 3 before it is
            // formatted with file_version_format.
            String versionLabel = res.getString(R.string.file_version_format, Integer.parseInt(version.getRevisionLabel()));
            // The template is rendered as HTML, so the string resource can style the file name and
            // the version label differently.
            nameAndVersionTextView.setText(Html.fromHtml(res.getString(R.string.filename_and_version_string_template, version.getName(), versionLabel)));
            // The version size is in bytes, and FormatUtil turns it into a display string.
            extraDataTextView.setText(FormatUtil.formatBytes(context, version.getSize()));
        }

        private void setVersionWCC(FileVersion version) {
            row.setContentDescription(res.getString(R.string.screen_reader_vh_actions_menu_wcc));
            nameAndVersionTextView.setText( res.getString(R.string.version_history_revision_label, version.getRevisionLabel()));
            // WCC rows show only the revision label, and it is made bold here in code.
            nameAndVersionTextView.setTypeface(null, Typeface.BOLD);
            String docState = version.getDocStatus();
            // Known document status codes are replaced with localized strings; any other status is
            // shown as it is.
            if (FileDetailsUtil.DOCUMENT_STATUS_STRINGS.containsKey(docState)) {
                int resId = FileDetailsUtil.DOCUMENT_STATUS_STRINGS.get(docState);
                docState = res.getString(resId);
            }
            extraDataTextView.setText(docState);
        }

        private void setLastActionLabel(FileVersion version) {
            User versionCreator = version.getVersionCreator();
            Calendar creationDate = version.getVersionDate();
            // WCC always uses the author label. Cloud uses "created by" for revision label "1" and
            // "modified by" otherwise; for example, revision "2" shows the modified-by text.
            int stringId = !isCloud ?
                    R.string.item_list_author_label
                     : version.getRevisionLabel().equals("1")
                            ? R.string.item_list_created_by_label
                            : R.string.item_list_modified_by_label;
            // The creator and the date are formatted in friendly or plain form, depending on the
            // boolean resources.
            String lastEdited = res.getString(stringId,
                    UserUtil.getUserMetadataString(res, R.bool.folderListing_show_friendly_username, versionCreator),
                    DateUtil.getDateMetadataString(context, R.bool.folderListing_show_friendly_date, creationDate));
            lastActionTextView.setText(lastEdited);
        }

        private void setupActionsMenu(FileVersion version, int selectedRowPositionId) {

            boolean canDelete = version.getCapability(CapabilityEnum.DELETE_REVISION);
            boolean canMakeCurrent = !version.isCurrentVersion() &&
                    version.getCapability(CapabilityEnum.RESTORE_REVISION);

            boolean canDownload =version.getCapability(CapabilityEnum.DOWNLOAD);

            // if we have delete or make current (and are not the current revision) capabilities, or
            // other actionable capabilities (i.e. open and send), display the actions menu
            if (!canDelete && !canMakeCurrent && !canDownload) {
                actionDivider.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            } else {
                actionDivider.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind because the recycled row may now show a
                // different position.
                actionButton.setOnClickListener(new VersionActionMenuListener(selectedRowPositionId));

                int resId = isCloud ?
                        R.string.screen_reader_vh_actions_menu_cloud :
                        R.string.screen_reader_vh_actions_menu_wcc;

                // Gives the button a screen reader description that differs between cloud and WCC.
                actionButton.setContentDescription(context.getString(resId));
            }

        }

    }
}
