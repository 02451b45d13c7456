/*
 * Form widget that edits a field as a text box. It shows the label as a hint and the default value
 * as the starting text, and sets the keyboard from the field type. Subclasses can pass their own
 * layout through the protected constructor, as ComboWidget does.
 */
package oracle.webcenter.content.android.form;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.form.Field;
import oracle.webcenter.sync.data.form.FieldType;

/**
 * A metadata slot for a general text field.  The input type will be either
 * number or general text, with the text field possibly multi-line.
 *
 */
public class EditTextWidget extends FormWidget<EditText> {

    public EditTextWidget(Field field) {
        super(field, R.layout.meta_form_edittext);
    }

    protected EditTextWidget(Field field, int layoutId) {
        super(field, layoutId);
    }

    @Override
    public EditText createView(LayoutInflater inflater, ViewGroup parent) {
        EditText result = super.createView(inflater, parent);
        Field field = getField();
        FieldType fieldType = field.getFieldType();
        result.setHint(field.getLabel());
        Object value = field.getDefaultValue();
        if (value != null) {
            // Any non-null default is shown through toString; with a null default the text is
            // cleared.
            result.setText(value.toString());
        } else {
            result.setText(null);
        }
        // Should do bounds checking on value here, from max.
        if ((fieldType == FieldType.STRING) && (field.getLength() > 200)) {
            // Only strings longer than 200 characters get multi-line input. Example: a STRING
            // field of length 150 keeps the input type from the layout, as do field types other
            // than STRING, INTEGER and DECIMAL.
            result.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else if (fieldType == FieldType.INTEGER) {
            // Signed, so negative integers can be typed.
            result.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (fieldType == FieldType.DECIMAL) {
            result.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        return result;
    }

    @Override
    public String getFieldValue() {
        // Returns an empty string rather than null when the box is blank.
        return getRootView().getText().toString();
    }
}
