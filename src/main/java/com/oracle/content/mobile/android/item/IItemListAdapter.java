package com.oracle.content.mobile.android.item;

import android.view.View;
import android.widget.ListAdapter;

import com.oracle.content.mobile.android.ActionModeListener;
import com.oracle.mobile.android.ui.BoilerplateView;

/**
 * Interface for adapters (extends ListAdapter) that display Item lists implemented by subclasses of BaseItemListAdapter
 */
public interface IItemListAdapter extends ListAdapter, ActionModeListener, BoilerplateView.BoilerplateViewData {

    /**
     * Returns whether or not this adapter supports ActionMode capabilities
     *
     * @return true if ActionMode is supported, false if not
     */
    boolean supportsActionMode();

    /**
     * Returns whether or not each item should display a details button
     *
     * @return true if a details button should be shown, false if not
     */
    boolean showDetailsButton();

    /**
     * Sets the OnClickListener to be used by all the details buttons.
     *
     * @param onClickListener
     *            the specified onClickListener
     */
    void setDetailsButtonClickListener(View.OnClickListener onClickListener);

    /*
     * Returns the OnClickListener used by the details button on each list item
     *
     * @return the OnClickListener used by the details button on each list item
     */
    View.OnClickListener getDetailsButtonClickListener();

    /**
     * This method can also be used to signal that data set has changed and any views reflecting the data set should be re-displayed.
     */
    void notifyDataSetChanged();
}
