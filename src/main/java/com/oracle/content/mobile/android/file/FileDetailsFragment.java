package com.oracle.content.mobile.android.file;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.coachmark.CoachMarkManager;
import com.oracle.content.mobile.android.coachmark.Target;
import com.oracle.content.mobile.android.coachmark.ViewTarget;
import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.image.ThumbnailDownloader;
import com.oracle.content.mobile.android.image.ThumbnailKey;
import com.oracle.content.mobile.android.image.ThumbnailSize;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.android.item.ItemDetailsFragment;
import com.oracle.content.mobile.android.item.ItemDetailsTabbedFragment;
import com.oracle.mobile.android.util.FileType;
import com.oracle.mobile.android.util.GraphicsUtil;
import com.oracle.mobile.android.util.MenuUtil;
import com.oracle.mobile.android.util.ViewUtil;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.VirusScanEnum;

/**
 * FileDetailFragment - contains the details information for a File object.
 *
 */

public abstract class FileDetailsFragment extends ItemDetailsFragment {


    // region Members

    protected ImageView previewThumbnailImage = null;
    /**
     * Wraps the preview image. It is hidden when no thumbnail may be shown and is clickable only
     * when preview is allowed.
     */
    protected View previewThumbnailLayout;

    // endregion Members

    // region Create and Lifecycle

    public final File getFile() {
        // The item is set by the superclass. This cast assumes the fragment is only used for File
        // items.
        return (File) item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches UI elements from the layout
     */
    @Override
    protected void setupUIElements() {
        previewThumbnailLayout = view.findViewById(R.id.file_details_preview_layout);
        previewThumbnailImage = (ImageView) view.findViewById(R.id.file_details_preview_image);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Super class is responsible for creating and inflating the actual view
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The parent fragment collects coach mark targets, so a mark is added only for previewable
        // files shown inside an ItemDetailsTabbedFragment.
        Fragment parent = getParentFragment();
        if (canPreview() && (parent != null) && (parent instanceof ItemDetailsTabbedFragment)) {
            // Check to see if we need to add the coach mark
            if (CoachMarkManager.showCoachMarks(getActivity(), "pref_key_show_file_properties_coach_mark_toggle")) {
                // Now find out if there is enough space to place in my preferred place.
                Configuration config = getResources().getConfiguration();
                // Compares the screen size bits only. LARGE (3) and XLARGE (4) count as expanded,
                // while SMALL (1) and NORMAL (2) do not.
                boolean isTextExpanded = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
                boolean isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
                // Only large screens in landscape have room to place the mark at the top left of
                // the properties menu. Everywhere else it is centred above it.
                ViewTarget.CoachMarkLocationEnum cmle = isTextExpanded && isLandscape ? ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW
                        : ViewTarget.CoachMarkLocationEnum.TOP_MIDDLE_OF_VIEW;

                // Create a view target for the properties coach marks
                View v = view.findViewById(R.id.properties_menu);
                List<Target> viewTargets = Collections.singletonList(new ViewTarget(getString(R.string.coach_marks_properties_inline_actions), v, cmle));

                // Pass along the coach marks info
                ((ItemDetailsTabbedFragment) parent).onAddCoachMarks(viewTargets);
            }
        }

        return view;
    }

    // endregion Create and Lifecycle

    // region Implementation Methods

    /**
     * Constructs and populates the inline {@link Menu}
     *
     * @param menu     the {@link Menu} to be created
     * @param inflater the {@link MenuInflater} used for adding menu items
     */
    @Override
    public void onCreateInlineMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateInlineMenu(menu, inflater);
        // Files have no folder to open. The preview action follows the same rule as tapping the
        // thumbnail.
        MenuUtil.setVisible(menu, R.id.athena_id_action_open_folder, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_preview, canPreview());
    }

    /**
     * Displays the item's thumbnail to the view
     */
    @Override
    protected void displayItemThumbnail() {
        final File file = getFile();
        final Context context = getActivity();
        final boolean canPreview = canPreview();

        // A thumbnail is shown only when the file has one, is not in the trash and is not flagged
        // as infected.
        if (file.hasThumbnail() &&
                !file.isInTrash() &&
                (file.getVirusScanStatus() != VirusScanEnum.INFECTED)) {
            previewThumbnailLayout.setVisibility(View.VISIBLE);
            Drawable placeholderDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.thumbnail_placeholder_blank);
            final Drawable previewDrawable = getPreviewThumbnail(file, placeholderDrawable);
            previewThumbnailImage.setImageDrawable(previewDrawable);
            if (canPreview) {
                previewThumbnailLayout.setOnClickListener(thumbnailClickListener);
            }
            else {
                // Clearing the listener does not reset clickability. An earlier render may have
                // set a listener, so the view is made non-clickable explicitly.
                previewThumbnailLayout.setOnClickListener(null);
                previewThumbnailLayout.setClickable(false);
            }
        }
        else {
            previewThumbnailLayout.setVisibility(View.GONE);
        }

        final ItemIcons icons = ItemIcons.instance();
        final ItemIcons.ThumbnailArtifacts iconResIds = icons.getThumbnailArtifacts(context, file, false);

        Drawable thumbnail;
        // Infected files always get the virus icon whatever their type. Otherwise the icon is
        // chosen from the file name.
        if (file.getVirusScanStatus() == VirusScanEnum.INFECTED) {
            thumbnail = ContextCompat.getDrawable(getActivity(), R.drawable.virus);
        }
        else {
            final FileType fileType = FileType.getTypeForFileName(file.getName());
            thumbnail = ContextCompat.getDrawable(getActivity(), fileType.getIcon());
        }

        ViewUtil.renderThumbnailArtifacts(view, iconResIds, thumbnail);
        // Gives screen readers a description of the type icon.
        itemTypeThumbnailImage.setContentDescription(getString(R.string.screen_reader_thumbnail_content_desc_file));
    }

    // endregion Implementation Methods

    // region Event Handlers and Listeners

    /**
     * This listener listens for preview clicks on the document thumbnail
     */
    private final View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the thumbnail runs the same preview action as the inline menu.
            ItemActions.handleActionOnItem(getActivity(), getFile(), R.id.athena_id_action_preview, requestContext);
        }
    };

    // endregion Event Handlers and Listeners

    // region Public Ancillary Methods

    /**
     * Retrieves the preview thumbnail drawable
     *
     * @param file               the file for which to request a thumbnail
     * @param placeholderDrawable the image drawable returned if the resource exists but no thumbnail is available
     * @return an image drawable to be used for the thumbnail
     */
    protected Drawable getPreviewThumbnail(File file, Drawable placeholderDrawable) {
        // Requests a large thumbnail, cropped to fill. The placeholder is returned when no
        // thumbnail is available yet.
        return ThumbnailDownloader
                .instanceOf(getActivity(), ThumbnailSize.Large, -1, GraphicsUtil.CropAndScaleMode.FILL)
                .getDrawable(getResources(), new ThumbnailKey(file), placeholderDrawable, requestContext);
    }

    /**
     * Determines whether or not the file can be previewed
     *
     * @return true if the file can be previewed, false otherwise
     */
    protected boolean canPreview() {
        // Preview needs both a reachable server and a file whose state allows previewing.
        return serverAvailable && ItemActions.canPreview(getFile());
    }

    @Override
    protected boolean offlineUseAllowed() {
        // Offline use is allowed exactly when the file may be downloaded.
        return ItemActions.canDownload(getFile());
    }

    // endregion Public Ancillary Methods

}
