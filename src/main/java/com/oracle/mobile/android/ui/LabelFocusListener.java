package com.oracle.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Marks a field's label as activated while the field has focus, so the label can be styled by
 * focus. A field's label is the view whose labelFor is the field's id (android:labelFor in the
 * layout, or set by installWithLabel). A focus listener the field already had keeps being called.
 */
public final class LabelFocusListener implements View.OnFocusChangeListener {

    private final View.OnFocusChangeListener previous;

    private LabelFocusListener(View.OnFocusChangeListener previous) {
        this.previous = previous;
    }

    /**
     * Installing twice on one field is harmless.
     */
    public static void install(EditText... fields) {
        for (EditText field : fields) {
            final View.OnFocusChangeListener current = field.getOnFocusChangeListener();
            if (!(current instanceof LabelFocusListener)) {
                field.setOnFocusChangeListener(new LabelFocusListener(current));
            }
        }
    }

    public static void installWithLabel(EditText field, View label) {
        label.setLabelFor(field.getId());
        install(field);
    }

    @Override
    public void onFocusChange(View field, boolean hasFocus) {
        if (field.getId() != View.NO_ID) {
            final View label = findLabel(field.getRootView(), field.getId());
            if (label != null) {
                label.setActivated(hasFocus);
            }
        }
        if (previous != null) {
            previous.onFocusChange(field, hasFocus);
        }
    }

    private static View findLabel(View view, int fieldId) {
        if (view.getLabelFor() == fieldId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View label = findLabel(group.getChildAt(i), fieldId);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }
}
