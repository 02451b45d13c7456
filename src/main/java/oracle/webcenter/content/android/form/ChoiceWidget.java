package oracle.webcenter.content.android.form;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.form.Field;

/**
 * A metadata slot that works with a Choice.  This shows a spinner where the
 * contents of the spinner are defined by the possible values of the field.
 *
 */
public class ChoiceWidget extends FormWidget<Spinner> {

    /**
     * The field value comes from whatever entry the spinner has selected.
     */
    public ChoiceWidget(Field field) {
        super(field, R.layout.meta_form_choice);
    }

    @Override
    public Spinner createView(LayoutInflater inflater, ViewGroup parent) {
        Spinner result = super.createView(inflater, parent);
        LOVAdapter adapter = new LOVAdapter(inflater.getContext(), field);
        result.setAdapter(adapter);
        // Starts on the position LOVAdapter reports for the field default.
        result.setSelection(adapter.getItemPosition(field.getDefaultValue()));
        return result;
    }

    @Override
    public String getFieldValue() {
        String result = null;
        // Null when nothing is selected; otherwise the selected entry's toString().
        Object object = getRootView().getSelectedItem();
        if (object != null) {
            result = object.toString();
        }
        return result;
    }
}
