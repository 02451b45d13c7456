/*
 * Shows the details of a downloaded file, reusing ContentFileDetailsFragment and switching off
 * what needs the server. newInstance packs the file and the stored thumbnail Uri into the
 * arguments, onCreate reads the Uri back, and getPreviewThumbnail loads the preview image from it.
 * The menu hides favorite, unfavorite and preview, and delete opens the downloads confirmation
 * dialog. The overrides turn off link sharing, metadata refresh and the checked-out user, and
 * allow offline use.
 */
package oracle.webcenter.content.android.file;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.oracle.content.mobile.android.image.OfflineThumbnailDownloader;
import com.oracle.content.mobile.android.image.ThumbnailSize;
import com.oracle.mobile.android.util.GraphicsUtil;
import com.oracle.mobile.android.util.MenuUtil;
import com.oracle.webcenter.content.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.content.android.offline.DownloadsActivity;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

public class ContentOfflineFileDetailsFragment extends ContentFileDetailsFragment {

    public static final String OFFLINE_THUMBNAIL_URI = "oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI";
    private Uri thumbnailUri;

    /**
     * The file goes under the content-item key and the Uri under OFFLINE_THUMBNAIL_URI, and
     * onCreate reads the Uri back from these arguments, so the fragment should be built here.
     */
    public static ContentOfflineFileDetailsFragment newInstance(File file, Uri thumbnailUri) {
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", file);
        args.putParcelable(OFFLINE_THUMBNAIL_URI, thumbnailUri);

        ContentOfflineFileDetailsFragment fragment = new ContentOfflineFileDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPreviewThumbnail passes this field to the offline thumbnail loader.
        thumbnailUri = getArguments().getParcelable(OFFLINE_THUMBNAIL_URI);
    }

    @Override
    public void onCreateInlineMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.offline_file_detail_menu, menu);
        // These actions are hidden after the menu resource is inflated, so only the remaining ones
        // are shown for a downloaded file.
        MenuUtil.setVisible(menu, R.id.athena_id_action_favorite, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_unfavorite, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_preview, false);
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Delete wraps this one item's resource id in a one-element list, hands the confirmation
        // to DownloadsActivity and returns true; any other id goes to the base class.
        if (itemId == R.id.athena_id_action_delete) {
            String msg = getString(com.oracle.content.mobile.R.string.confirm_delete_single_downloaded_item,
                                   item.getName());
            List<ResourceId> items = new ArrayList<ResourceId>(1);
            items.add(item.getResourceId());
            DownloadsActivity.showDeleteConfirm(getActivity(), msg, items);
            return true;
        }
        return super.onOptionsItemSelected(itemId);
    }

    @Override
    protected boolean canShareLink() {
        return false;
    }

    @Override
    protected boolean offlineUseAllowed() {
        return true;
    }

    @Override
    protected Drawable getPreviewThumbnail(File file, Drawable icon) {
        // The thumbnail is requested at Large size with FILL cropping, from the stored Uri rather
        // than the server, with the type icon passed along.
        final Drawable result =
            OfflineThumbnailDownloader.instanceOf(itemTypeThumbnailImage.getContext(), ThumbnailSize.Large, -1,
                                                  GraphicsUtil.CropAndScaleMode.FILL).getDrawable(getResources(),
                                                                                                  thumbnailUri, icon,
                                                                                                  null);
        return result;
    }

    @Override
    protected void refreshMetadata() {
        // offline files are not refreshed
    }

    @Override
    protected boolean showCheckedOutUser() {
        return false;
    }
}
