/*
 * Binds an item to a reduced list row showing only a thumbnail, a name, a status icon and a sync
 * status icon. from reuses the holder cached in the view's tag or builds one; the constructor
 * looks up the widgets, forwards row clicks to the adapter view and caches itself in the tag.
 * setItem renders the thumbnail, shows each icon only when ItemIcons returns image info for it and
 * hides it otherwise, then sets the name. Unlike the full row holder, it sets no long-click
 * listener and never reads the adapter argument.
 */
package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.util.ListViewUtil;
import com.oracle.mobile.android.util.ViewUtil;

import oracle.webcenter.sync.data.Item;

/**
 * Instances of this <code>class</code> hold each individual view components (such as the thumbnail or the name)
 * of a given item in a list of items.
 *
 */
public class ItemViewSimplifiedHolder implements IItemViewHolder
{
    public final ViewGroup  view;
    public final TextView   name;
    public final ImageView  statusIcon;
    public final ImageView  syncStatusIcon;

    /**
     * The tag must be null or an ItemViewSimplifiedHolder. The lookups run once per row view,
     * because the constructor caches the holder in the tag.
     */
    public static ItemViewSimplifiedHolder from(View view)
    {
        ItemViewSimplifiedHolder holder = (ItemViewSimplifiedHolder) view.getTag();
        if (holder == null)
        {
            holder = new ItemViewSimplifiedHolder((ViewGroup) view);
        }

        return holder;
    }

    public ItemViewSimplifiedHolder(ViewGroup view)
    {
        this.view = view;
        view.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);

        name = (TextView) view.findViewById(R.id.item_list_row_name);
        statusIcon = (ImageView) view.findViewById(R.id.item_list_row_status_icon);
        syncStatusIcon = (ImageView) view.findViewById(R.id.item_list_row_sync_status_icon);

        // Set after all lookups, so from() never returns a partly built holder.
        view.setTag(this);
    }

    @Override
    public void setItem(IItemListAdapter itemListAdapter, Item item, Drawable drawable)
    {
        Context context = view.getContext();

        // Get the thumbnail artifacts and bind them to the view
        ItemIcons.ThumbnailArtifacts artifacts = ItemIcons.instance().getThumbnailArtifacts(context, item, true);
        ViewUtil.renderThumbnailArtifacts(view, artifacts, drawable);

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

        // The sync status is resolved separately from the status icon, and a null result hides it
        // so a recycled row drops the previous item's icon.
        ItemIcons.ImageInfo syncStatusIconImageInfo = ItemIcons.instance().getSyncStatusIcon(item);
        if (syncStatusIconImageInfo != null)
        {
            syncStatusIcon.setImageResource(syncStatusIconImageInfo.imageResourceId);
            syncStatusIcon.setContentDescription(context.getString(syncStatusIconImageInfo.contentDescResourceId));
            syncStatusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            syncStatusIcon.setVisibility(View.GONE);
        }

        name.setText(item.getName());
    }
}
