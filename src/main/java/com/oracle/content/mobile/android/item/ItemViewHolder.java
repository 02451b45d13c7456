/*
 * Binds one item of a listing to the widgets of an inflated list row. The static from method
 * reuses the holder cached in the row's tag, or builds one whose constructor looks up each child
 * widget once, wires click forwarding and caches itself in the tag. setItem then fills the row
 * from the item and the adapter: favorite and status icons, the last-action line, the name with an
 * optional version suffix, the description, the size or folder accessibility text, the thumbnail,
 * and the details button and divider. Rows are recycled, so most widgets are set on both branches
 * of each check, so that nothing from the previous item stays behind.
 */
package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.util.DateUtil;
import com.oracle.content.mobile.android.util.ListViewUtil;
import com.oracle.content.mobile.android.util.UserUtil;
import com.oracle.mobile.android.util.FormatUtil;
import com.oracle.mobile.android.util.ViewUtil;

import java.util.Calendar;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang.StringUtils;

/**
 * Instances of this <code>class</code> hold each individual view components (such as the thumbnail or the name)
 * of a given item in a list of items.
 *
 */
public class ItemViewHolder implements IItemViewHolder
{
    public final ViewGroup view;

    public final View      checkMark;
    public final TextView  name;
    public final TextView  size;
    public final TextView  lastAction;
    public final ImageView favoriteImage;
    public final ImageView statusIcon;
    public final TextView  description;

    public final ImageButton detailsButton;
    public final View        detailsDivider;

    /**
     * The tag must be null or an ItemViewHolder, since it is cast directly. The constructor stores
     * itself in the tag, so the widget lookups run only the first time a row view is bound.
     */
    public static ItemViewHolder from(View view)
    {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        if (holder == null)
        {
            holder = new ItemViewHolder((ViewGroup) view);
        }

        return holder;
    }

    /**
     * The layout must contain the check mark id, because its listener is attached right after the
     * lookup.
     */
    public ItemViewHolder(ViewGroup view)
    {
        this.view = view;
        view.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);
        view.setOnLongClickListener(ListViewUtil.forwardToAdapterViewLongClickListener);

        checkMark = view.findViewById(R.id.item_list_row_checkmark);
        checkMark.setOnClickListener(ListViewUtil.checkItemClickListener);
        name = (TextView) view.findViewById(R.id.item_list_row_name);
        size = (TextView) view.findViewById(R.id.item_list_row_size);
        lastAction = (TextView) view.findViewById(R.id.item_list_row_last_action);
        favoriteImage = (ImageView) view.findViewById(R.id.item_list_row_favorite);
        statusIcon = (ImageView) view.findViewById(R.id.item_list_row_status_icon);
        description = (TextView) view.findViewById(R.id.item_list_row_description);
        detailsButton = (ImageButton) view.findViewById(R.id.item_list_row_details);
        detailsDivider = view.findViewById(R.id.item_list_row_details_divider);

        // Set last, so from() only ever finds a holder whose fields and listeners are all in
        // place.
        view.setTag(this);
    }

    @Override
    public void setItem(IItemListAdapter itemListAdapter, Item item, Drawable drawable)
    {
        Context context = view.getContext();
        Resources resources = context.getResources();

        // The check mark only reacts to taps when the adapter supports action mode.
        checkMark.setClickable(itemListAdapter.supportsActionMode());
        favoriteImage.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);

        // A null result means no status applies, so the icon is hidden instead of showing a stale
        // image.
        ItemIcons.ImageInfo statusIconImageInfo = ItemIcons.instance().getStatusIcon(item);
        if (statusIconImageInfo != null)
        {
            statusIcon.setImageResource(statusIconImageInfo.imageResourceId);
            statusIcon.setContentDescription(context.getString(statusIconImageInfo.contentDescResourceId));
            statusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            statusIcon.setVisibility(View.GONE);
        }

        setLastActionLabel(context, resources, item);

        // Check if we should show the file's version in the list
        name.setTypeface(null, Typeface.BOLD);
        // Default is the bold plain name, which the version branch below replaces only when a
        // version suffix is shown.
        name.setText(item.getName());
        boolean showVersionNumber = resources.getBoolean(R.bool.folderListing_show_version);

        if (item.isFile() && showVersionNumber)
        {
            File file = (File) item;

            // We determine whether the content has a version by looking at the RevisionID
            if (file.getRevisionId() != null)
            {
                try
                {
                    // add the revision label to the filename
                    int latestVersionLabel = file.getLatestRevisionId();
                    // The label must parse as an integer. A non-numeric label throws
                    // NumberFormatException, which is caught, and the bold plain name stays. For
                    // example, label "3" gives 3 > 1, so the name turns normal weight and the
                    // template joins the name with the version text. Label "1" with a latest
                    // revision id of 1 keeps the plain name.
                    int version = Integer.parseInt(file.getRevisionLabel());
                    if (version > 1 || latestVersionLabel > 1)
                    {
                        name.setTypeface(null, Typeface.NORMAL);
                        String versionText = context.getString(R.string.file_version_format, version);
                        // The template result goes through Html.fromHtml, so any markup in the
                        // string resource is rendered rather than shown literally.
                        name.setText(Html.fromHtml(resources.getString(R.string.filename_and_version_string_template, item.getName(), versionText)));
                    }
                }
                catch (NumberFormatException e)
                {
                    // do nothing
                }
            }
        }

        setDescription(item);
        // Cleared for every item, so a row recycled from a folder does not keep that folder's
        // spoken description when it shows a file.
        name.setContentDescription(null);

        if (item.isFile())
        {
            File file = (File) item;
            size.setVisibility(View.VISIBLE);
            size.setText(FormatUtil.formatBytes(context, file.getSize()));
        }
        else
        // Folder
        if (item.isFolder())
        {
            size.setVisibility(View.GONE);

            // Add descriptive text to the thumbnail so TalkBack can identify the nature of the folder
            Folder folder = (Folder) item;
            // Only folders reach here and the version branch is only for files, so name.getText()
            // is the plain name with the folder-kind text put in front of it.
            name.setContentDescription(context.getString(ItemIcons.instance().getFolderContentDesc(folder)) + name.getText());
        }

        // Get the thumbnail artifacts and bind them to the view
        ItemIcons.ThumbnailArtifacts artifacts = ItemIcons.instance().getThumbnailArtifacts(context, item, true);
        ViewUtil.renderThumbnailArtifacts(view, artifacts, drawable);

        // Try attaching a listener to the details button, if it exists
        int visibility = View.GONE;
        if (itemListAdapter.showDetailsButton())
        {
            detailsButton.setOnClickListener(itemListAdapter.getDetailsButtonClickListener());
            // INVISIBLE, unlike GONE, keeps the button's space in the layout for broken shortcuts
            // while hiding it.
            visibility = item.isBrokenShortcut() ? View.INVISIBLE : View.VISIBLE;
        }

        detailsButton.setVisibility(visibility);

        // Use the same visibility setting for the vertical divider element between the list item and the details button
        detailsDivider.setVisibility(visibility);

    }

    /**
     * A folder with a target uses the target's description. A null or whitespace-only description
     * trims to empty, which clears the text left by the previous item.
     */
    private void setDescription(Item item)
    {
        // For folder shortcuts, show the description of the underlying folder
        Item descriptionSource = item.isFolder() && item.getTarget() != null ? item.getTarget() : item;

        String contentDescription = StringUtils.trimToEmpty(descriptionSource.getDescription());

        description.setText(contentDescription);
    }

    /**
     * Chooses a format string and a user and date pair. Cloud items and non-files use modification
     * data, taken from the target when the item is a favorite folder shortcut whose parent id ends
     * with ":FAVORITES". Cloud trash items get the deleted-by label. An item whose modified time
     * equals its created time gets created-by, and otherwise modified-by applies. On-premise files
     * use the document metadata's release date and author instead.
     */
    private void setLastActionLabel(Context context, Resources res, Item item)
    {
        int stringRes;

        Calendar lastActionDate;
        User user;

        boolean isCloud = ContentApplication.from(context).isCloud();
        if (isCloud || !item.isFile())
        {
            // Reference the target for favorite folder shortcuts
            Item i = item.getTarget() != null && item.isFavorite() && item.isFolder() && StringUtils.endsWith(item.getParentId(), ":FAVORITES") ?
                     item.getTarget() :
                     item;
            lastActionDate = i.getModifiedTime();
            user = i.getModifiedBy();

            // Default to modified
            stringRes = R.string.item_list_modified_by_label;
            if (isCloud  &&  item.isInTrash())
            {
                stringRes = R.string.item_list_deleted_by_label;
            }
            else
            if (lastActionDate != null  &&  lastActionDate.equals(i.getCreatedTime()))
            {
                stringRes = R.string.item_list_created_by_label;
            }
        }
        else // Handle the case of the on-premise file, which has some DocCoreProfile attributes
        {
            File file = (File) item;
            lastActionDate = file.getDocumentMetadata().getReleaseDate();
            stringRes = R.string.item_list_author_label;
            user = file.getDocumentMetadata().getdDocAuthor();
        }

        // Both arguments come from helpers that read a boolean resource to choose the friendly or
        // plain form of the user and date.
        String result = res.getString
        (
            stringRes,
            UserUtil.getUserMetadataString(res, R.bool.folderListing_show_friendly_username, user),
            DateUtil.getDateMetadataString(context, R.bool.folderListing_show_friendly_date, lastActionDate)
        );

        lastAction.setText(result);
    }
}
