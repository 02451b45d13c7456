/*
 * Renders an item's lineage from BreadcrumbData as a horizontal row of child views. Index 0 may be
 * shown as a root icon, middle entries are tappable segments, and the last entry is a plain label.
 * A tap passes the tapped entry's index to OnNavigateListener. The control stays hidden until it
 * receives data with at least one entry.
 */
package com.oracle.mobile.android.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.content.mobile.R;

/**
 * Presents lineage of a content item, including an icon for the root.
 */
public final class BreadcrumbControl extends LinearLayout implements View.OnClickListener {

    /**
     * Index 0 is the root and size()-1 is the current item. getRootIcon returns an image resource,
     * and only values above zero produce the icon. getItemAt is not read by this control.
     */
    public interface BreadcrumbData<T> {
        String getLabelAt(int index);
        T getItemAt(int index);
        int size();
        int getRootIcon();
    }

    public interface OnNavigateListener {
        /**
         * nestLevel is the index of the tapped entry in the BreadcrumbData.
         */
        void onNavigateAncestor(int nestLevel);
    }

    private OnNavigateListener navListener = null;
    private BreadcrumbData<?> breadcrumbData = null;

    public BreadcrumbControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
        setupDividers();
    }

    private void setupDividers() {
        // Dividers appear only between children, never before the first or after the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(0);
        setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.breadcrumb_divider));
    }

    public void setOnNavigateListener(OnNavigateListener navListener) {
        this.navListener = navListener;
    }

    public void setBreadcrumbData(BreadcrumbData<?> breadcrumbData) {
        this.breadcrumbData = breadcrumbData;
        removeAllViews();
        // Null data counts as empty: the control is hidden and all children are removed.
        int size = this.breadcrumbData != null ? this.breadcrumbData.size() : 0;

        if (size < 1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        int rootIcon = this.breadcrumbData.getRootIcon();
        for (int i = 0; i < size; ++i) {
            String label = this.breadcrumbData.getLabelAt(i);
            // With labels Home, A, B and an icon, this produces an image button tagged 0, segment
            // A tagged 1, and label B with no listener. A single entry with an icon takes this
            // branch, so it appears as the icon button rather than as the current label.
            if (i == 0 && rootIcon > 0) {
                ImageButton button = (ImageButton) inflater.inflate(R.layout.breadcrumb_home, this, false);
                button.setImageResource(rootIcon);
                button.setContentDescription(label);
                button.setOnClickListener(this);
                button.setTag(0);
                addView(button);
            } else if (i == size - 1) {
                TextView text = (TextView) inflater.inflate(R.layout.breadcrumb_current, this, false);
                text.setText(label);
                addView(text);
            } else {
                TextView btn = (TextView) inflater.inflate(R.layout.breadcrumb_segment, this, false);
                btn.setText(label);
                btn.setContentDescription(getContext().getString(R.string.screen_reader_breadcrumb_folder_button_content_desc,label));
                btn.setOnClickListener(this);
                btn.setTag(i);
                addView(btn);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set when the child was built. navListener must be set
        // before a tap, because it is used here without a check.
        int nestLevel = (Integer) v.getTag();
        navListener.onNavigateAncestor(nestLevel);
    }


}
