/*
 * Static helpers for Android views: null-tolerant visibility changes, copying padding to and from
 * a Rect, finding an ancestor by type, and filling a thumbnail container from an
 * ItemIcons.ThumbnailArtifacts. Each method works only on the views passed in and keeps no state.
 * The thumbnail helper finds its child views by fixed resource ids, so callers must supply a
 * container that holds those views.
 */
package com.oracle.mobile.android.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewParent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.image.ItemIcons;

public final class ViewUtil {

    /**
     * A null view is skipped without error, so callers can pass views that may be absent from a
     * layout.
     */
    public static void setVisibility(View view, int visibility) {
        if(view == null) return;
        view.setVisibility(visibility);
    }

    /**
     * false maps to GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void setVisible(View view, boolean visible) {
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pairs with setPadding: the Rect holds left, top, right and bottom padding in those fields,
     * so the result can be reapplied unchanged later.
     */
    public static Rect getPadding(View view) {
        return new Rect(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            view.getPaddingBottom()
        );
    }

    public static void setPadding(View view, Rect padding) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * The search starts at the immediate parent, so the view itself is never matched. It returns
     * the nearest ancestor whose class is the type or a subclass of it, and null once the chain
     * runs out.
     */
    public static <V extends ViewParent> V getParentOfType(View view, Class<V> type) {
        for(ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if(type.isAssignableFrom(parent.getClass())) {
                return type.cast(parent);
            }
        }
        return null;
    }

    /**
     * thumbnailContainer must contain the image, text and overlay-icon views with these ids, since
     * each is used without a null check.
     */
    public static void renderThumbnailArtifacts(View thumbnailContainer, ItemIcons.ThumbnailArtifacts artifacts, Drawable defaultArtifact) {
        ImageView thumbnailImage = (ImageView) thumbnailContainer.findViewById(R.id.oracle_thumbnail_image);
        TextView overlayText = (TextView) thumbnailContainer.findViewById(R.id.oracle_thumbnail_text);
        ImageView overlayIcon = (ImageView)thumbnailContainer.findViewById(R.id.oracle_thumbnail_icon_overlay);

        //thumbnail background (e.g. misc file, folder, custom icon)
        if(artifacts.getThumbnailResourceId() > 0) {
            thumbnailImage.setImageResource(artifacts.getThumbnailResourceId());
        }
        //thumbnail preview
        else {
            thumbnailImage.setImageDrawable(defaultArtifact);
        }

        //thumbnail text
        if(artifacts.displayOverlayText()) {
            overlayText.setVisibility(View.VISIBLE);
            overlayText.setText(artifacts.getOverlayText());
            overlayText.setContentDescription("\u00A0");
        } else {
            overlayText.setVisibility(View.GONE);
        }

        if ( artifacts.displayOverlayIcon() ) {
        	overlayIcon.setVisibility(View.VISIBLE);
        	overlayIcon.setImageResource(artifacts.getOverlayResourceId());
        	overlayIcon.setContentDescription(artifacts.getOverlayContentDesc());
        } else {
        	overlayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * With null type and package, getIdentifier only resolves a fully qualified name such as
     * "package:id/name". An id of 0 means no match and yields null.
     */
    private static <V extends View> V findViewById(Resources res, View parent, String idRef) {
        final int id = res.getIdentifier(idRef, null, null);
        if(id == 0) return null;
        return (V) parent.findViewById(id);
    }

    /**
     * colorId is a color resource id resolved through the SearchView's resources, then applied to
     * its query text field.
     */
    public static void setTextColor(SearchView sv, int colorId) {
        int color = sv.getResources().getColor(colorId);
        ((AutoCompleteTextView)sv.findViewById(R.id.search_src_text)).setTextColor(color);
    }
}
