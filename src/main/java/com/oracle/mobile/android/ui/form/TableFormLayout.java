package com.oracle.mobile.android.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.oracle.content.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A table layout to be used as the parent layout for a form.
 * <p/>
 * <p>For every visible field of the {@link FormAdapter} <code>updateChildren</code> creates a {@link TableRow}
 * holding the label (except for separators) and the view provided by the {@link FormAdapter}.</p>
 */
public final class TableFormLayout extends TableLayout implements FormView {
    /**
     * Holds the value views of non-separator fields only. It is cleared and refilled on every
     * setAdapter.
     */
    private final List<View> fieldViews = new ArrayList<View>();
    private FormAdapter adapter;

    public TableFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableFormLayout(Context context) {
        this(context, null);
    }

    @Override
    public Iterable<View> getViewsForFields() {
        return fieldViews;
    }

    @Override
    public void setAdapter(FormAdapter adapter) {
        this.adapter = adapter;
        updateChildren();
    }

    private void updateChildren() {
        removeAllViews();
        fieldViews.clear();
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final boolean hasAdapter = adapter != null;
        final int count = hasAdapter ? adapter.getCount() : 0;
        // For every visible field create a table row holding a label and the view from the adapter.
        for (int i = 0; i < count; i++)
            if (!adapter.isHidden(i)) {
                // Every visible position gets its own row, separators included.
                final TableRow row = new TableRow(context);
                final View view = adapter.getView(i, row, inflater);
                // Separators get no label and are not recorded in fieldViews. For other fields the
                // label is added before the value, so it comes first in the row.
                if (!adapter.isSeparator(i)) {
                    // Inflate the label into the table row.
                    final TextView labelView = (TextView) inflater.inflate(R.layout.form_label_table, row, false);
                    labelView.setText(adapter.getLabel(i));
                    row.addView(labelView);
                    fieldViews.add(view);
                }
                // Insert the full layout into table row here.
                row.addView(view);
                addView(row);
            }
        invalidate();
    }

    @Override
    public TableFormLayout asView() {
        return this;
    }
}
