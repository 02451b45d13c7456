package com.oracle.mobile.android.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.ui.MaxWidthLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear layout to be used as the parent layout for a form.
 * <p/>
 * <p>Between two adjacent form fields {@link #updateChildren()} inflates the layout given by the
 * <code>dividerLayout</code> attribute of the <code>LinearFormLayout</code> styleable group, or
 * <code>form_divider</code> when it is not set.</p>
 */
public final class LinearFormLayout extends MaxWidthLinearLayout implements FormView {
    /**
     * Read once in the constructor. It falls back to form_divider when the attribute is not set.
     */
    private final int dividerLayout;
    private final List<View> fieldViews = new ArrayList<View>();
    private FormAdapter adapter;

    public LinearFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.linearFormStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearFormLayout);
        dividerLayout = a.getResourceId(R.styleable.LinearFormLayout_dividerLayout, R.layout.form_divider);
        a.recycle();
    }

    public LinearFormLayout(Context context) {
        this(context, null);
    }

    /**
     * The returned list is live. It is cleared and refilled on every setAdapter, so holders always
     * see the current field views.
     */
    @Override
    public Iterable<View> getViewsForFields() {
        return fieldViews;
    }

    @Override
    public void setAdapter(FormAdapter adapter) {
        this.adapter = adapter;
        updateChildren();
    }

    /**
     * Rebuilds all children from scratch. A null adapter leaves the layout empty. Hidden positions
     * add nothing and leave the divider state unchanged.
     */
    private void updateChildren() {
        removeAllViews();
        fieldViews.clear();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final boolean hasAdapter = adapter != null;
        final int count = hasAdapter ? adapter.getCount() : 0;
        // Set once a field is added and reset by a separator;
        // while set, a divider goes before the next field.
        boolean hasPreviousChild = false;
        // For every visible field create a layout and complete it inserting the corresponding view received
        // from the adapter ultimately.
        for (int i = 0; i < count; i++)
            if (!adapter.isHidden(i))
                if (adapter.isSeparator(i)) {
                    // The separator's look is defined entirely by the concrete adapter.
                    final View v = adapter.getView(i, this, inflater);
                    // A separator is added without a label or entry wrapper, and it is not
                    // recorded in fieldViews.
                    addView(v);
                    hasPreviousChild = false;
                } else {
                    // Attached directly to this layout, so no divider appears before the first
                    // field or right after a separator.
                    if (hasPreviousChild)
                        inflater.inflate(dividerLayout, this);
                    // Not attached yet, so the entry itself is returned with this layout's
                    // parameters. It is added only after its label and value are filled in.
                    final ViewGroup entryLayout = (ViewGroup) inflater.inflate(R.layout.form_entry, this, false);
                    final TextView labelView = (TextView) entryLayout.findViewById(R.id.form_entry_label);
                    labelView.setText(adapter.getLabel(i));
                    // entryLayout is passed as the parent so the adapter can inflate the value
                    // with the entry's layout parameters.
                    final View view = adapter.getView(i, entryLayout, inflater);
                    fieldViews.add(view);
                    entryLayout.addView(view);
                    addView(entryLayout);
                    hasPreviousChild = true;
                }
        invalidate();
    }

    @Override
    public LinearFormLayout asView() {
        return this;
    }
}
