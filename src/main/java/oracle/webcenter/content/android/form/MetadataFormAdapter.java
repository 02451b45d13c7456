/*
 * Flattens a form into a linear list of rows for a form view: a header for each field group, then
 * that group's fields, then a null entry that marks the group's footer, with top-level fields in
 * between. Hidden fields and the field named "dOriginalName" are left out. getView turns each row
 * into a footer layout, a widget built by FormWidget, or a header text view.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.ui.form.FormAdapter;

import java.util.LinkedList;

import oracle.webcenter.sync.data.form.Field;
import oracle.webcenter.sync.data.form.FieldGroup;
import oracle.webcenter.sync.data.form.Form;
import oracle.webcenter.sync.data.form.FormElement;

public class MetadataFormAdapter implements FormAdapter {

    private final Context context;

    private final Form form;

    private final boolean readOnly;

    /**
     * Holds null entries as group-footer markers; getItem can return them.
     */
    private final LinkedList<FormElement> elements;

    public MetadataFormAdapter(Context context, Form form, boolean readOnly) {
        this.context = context;
        this.form = form;
        this.readOnly = readOnly;

        elements = new LinkedList<FormElement>();
        for(FormElement formElement : form) {
            if(formElement instanceof FieldGroup) {
                addGroup((FieldGroup) formElement);
            } else {
                // Any element that is not a group is cast to Field; another element type would
                // throw ClassCastException.
                addField((Field) formElement);
            }
        }
        // Drops a footer at the very end. Together with the call in addGroup, a footer stays only
        // when a top-level field follows the group. Example: groups A then B give [A, a1, B, b1];
        // group A then field f gives [A, a1, null, f].
        removeGroupFooter();
    }

    private void addField(Field field) {
        if(field.isHidden() || "dOriginalName".equals(field.getName())) {
            return;
        }
        elements.addLast(field);
    }

    private void addGroup(FieldGroup fieldGroup) {
        removeGroupFooter();
        elements.addLast(fieldGroup);

        for(Field field : fieldGroup.getFields()) {
            addField(field);
        }

        // A group whose fields are all skipped still gets a header and a footer marker.
        elements.addLast(null);
    }

    private void removeGroupFooter() {
        if(!elements.isEmpty() && elements.getLast() == null) {
            elements.removeLast();
        }
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    private static Field asField(FormElement element) {
        return element == null || !(element instanceof Field) ? null : (Field) element;
    }

    @Override
    public String getLabel(int position) {
        final Field field = asField(getItem(position));
        if(field != null) {
            final String fieldName = field.getLabel();
            // Example: a required field labelled "Title" on an editable form reads "* Title";
            // read-only forms show no asterisk.
            return readOnly || !field.isRequired() ? fieldName : "* " + fieldName;
        }
        return null;
    }

    /**
     * Both group headers and null footers count as separators.
     */
    @Override
    public boolean isSeparator(int position) {
        final FormElement element = getItem(position);
        return element == null || element instanceof FieldGroup;
    }

    @Override
    public boolean isHidden(int position) {
        return false;
    }

    @Override
    public FormElement getItem(int position) {
        return elements.get(position);
    }

    @Override
    public View getView(int position, ViewGroup parent, LayoutInflater layoutInflater) {
        // A new widget is made on each call and can be found later through the view's tag. The
        // adapter's readOnly flag does not pick the widget; field.isReadOnly() does.
        final FormElement formElement = getItem(position);
        if(formElement == null) {
            return layoutInflater.inflate(R.layout.form_group_footer, parent, false);
        } else if(formElement instanceof Field) {
            final Field field = (Field) formElement;
            final FormWidget widget = FormWidget.create(field);
            return widget.createView(layoutInflater, parent);
        } else {
            final TextView textView = (TextView)layoutInflater.inflate(R.layout.form_group_header, parent, false);
            textView.setText(formElement.getLabel());
            return textView;
        }
    }
}
