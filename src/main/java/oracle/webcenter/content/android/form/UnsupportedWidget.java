/*
 * Placeholder for list-of-values fields that no other widget handles, such as multi-select lists.
 * It shows a fixed message in red and contributes no value to the form.
 */
package oracle.webcenter.content.android.form;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.form.Field;

public final class UnsupportedWidget extends FormWidget<TextView> {

    public UnsupportedWidget(Field field) {
        super(field, R.layout.form_value);
    }

    @Override
    public TextView createView(LayoutInflater inflater, ViewGroup parent) {
        final TextView view = super.createView(inflater, parent);
        view.setText("Unsupported LOV type");
        view.setTextColor(inflater.getContext().getResources().getColor(R.color.oracle_red));
        return view;
    }

    @Override
    public String getFieldValue() {
        // Always null, so this field never supplies a value.
        return null;
    }
}
