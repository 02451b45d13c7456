/*
 * Shows a field's value as plain text, formatting dates as a short date-time, or inflates a
 * separate "undefined" layout when the field has no display value. getFieldValue reads back the
 * text that was shown.
 */
package oracle.webcenter.content.android.form;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.android.util.DateUtil;
import com.oracle.webcenter.content.android.R;

import java.util.Calendar;

import oracle.webcenter.sync.data.form.Field;

public class ReadOnlyWidget extends FormWidget<TextView> {

    public ReadOnlyWidget(Field field) {
        super(field, R.layout.form_value);
    }

    @Override
    public TextView createView(LayoutInflater inflater, ViewGroup parent) {
        if(field.getDisplayValue() != null) {
            final TextView view = super.createView(inflater, parent);
            String text;
            switch (field.getFieldType()) {
                case DATE:
                    // DATE fields must carry a Calendar as their display value, or the cast fails.
                    text = DateUtil.getShortDateTime(inflater.getContext(), (Calendar) field.getDisplayValue());
                    break;
                default:
                    text = field.getDisplayValue().toString();
            }

            view.setText(text);
            return view;
        } else {
            // This layout's root must also be a TextView, because the widget's type is TextView.
            return super.createView(com.oracle.content.mobile.R.layout.form_value_undefined, inflater, parent);
        }
    }

    @Override
    public String getFieldValue() {
        // Returns the formatted text, so a date comes back as its short date-time string rather
        // than the Calendar. It returns null, without reading the view, when there was no value.
        return field.getDisplayValue() != null ? getRootView().getText().toString() : null;
    }
}
