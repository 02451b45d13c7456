package com.oracle.mobile.android.ui.form;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.R;

/**
 * This abstract adapter partially implements {@link FormAdapter} for a fixed set of fields whose labels are
 * string resources and whose values are strings.
 */
public abstract class StaticFormAdapter implements FormAdapter {
    /**
     * Fields are never hidden and never separators. Subclasses supply getCount, getLabelRes and
     * getItem.
     */
    protected final Context context;

    protected StaticFormAdapter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected final Resources getResources() {
        return context.getResources();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isHidden(int position) {
        return false;
    }

    /**
     * Returns the label resource id related to the value with a specified position.
     */
    protected abstract int getLabelRes(int position);

    @Override
    public String getLabel(int position) {
        // The label resource is resolved through the context on every call.
        return context.getString(getLabelRes(position));
    }

    @Override
    public boolean isSeparator(int position) {
        return false;
    }

    @Override
    public abstract String getItem(int position);

    /**
     * Default implementation returns a value view with the value returned by {@link #getItem(int)} set as its
     * contents.
     */
    @Override
    public TextView getView(int position, ViewGroup parent, LayoutInflater inflater) {
        // Inflated without attaching. The parent only supplies layout parameters, and the caller
        // adds the view.
        final TextView view = (TextView) inflater.inflate(R.layout.form_value, parent, false);
        view.setText(getItem(position));
        return view;
    }
}
