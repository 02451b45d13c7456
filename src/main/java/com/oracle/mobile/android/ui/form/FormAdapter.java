package com.oracle.mobile.android.ui.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An interface that should be used to provide data in the form.
 */
public interface FormAdapter {
    /**
     * The total amount of form fields.
     */
    int getCount();

    /**
     * Whether there are no entries.
     */
    boolean isEmpty();

    /**
     * Return the data for the field with the specified position.
     */
    Object getItem(int position);

    /**
     * Whether the value with the specified position should be hidden.
     */
    boolean isHidden(int position);

    /**
     * Return this form field label.
     */
    String getLabel(int position);

    /**
     * Whether the value of the field at the specified position is a visual delimiter such
     * as a layout separator or a header in the list.
     */
    boolean isSeparator(int position);

    /**
     * Return a view for this form field in the form view. This method is similar to
     * <code>Adapter.getView(int, android.view.View, android.view.ViewGroup)</code>. Since this adapter is to be shared
     * by different classes of form views, the result must not necessarily be a layout inflated from
     * {@link com.oracle.content.mobile.R.layout#form_value}. However, it should be of the corresponding type.
     *
     * @param parent Will be the correct parent of the corresponding layout inflated from {@link
     * com.oracle.content.mobile.R.layout#form_value}
     */
    View getView(int position, ViewGroup parent, LayoutInflater inflater);
}
