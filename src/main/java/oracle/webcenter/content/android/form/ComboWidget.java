package oracle.webcenter.content.android.form;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.form.Field;

/**
 * A metadata slot that works with a Choice.  This shows a combo box where the
 * contents of the dropdown are defined by the possible values of the field.
 *
 */
public class ComboWidget extends EditTextWidget {

    public ComboWidget(Field field) {
        // This layout must inflate to an AutoCompleteTextView, because createView casts to one.
        super(field, R.layout.meta_form_combo);
    }

    @Override
    public EditText createView(LayoutInflater inflater, ViewGroup parent) {
        AutoCompleteTextView result = (AutoCompleteTextView) super.createView(inflater, parent);
        LOVAdapter adapter = new LOVAdapter(inflater.getContext(), field);
        // The field's values are offered as suggestions, but free text can still be typed and is
        // read by EditTextWidget.getFieldValue.
        result.setAdapter(adapter);
        return result;
    }
}
