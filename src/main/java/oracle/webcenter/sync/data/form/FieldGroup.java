package oracle.webcenter.sync.data.form;

import java.util.List;

/**
 * A titled group of fields, ordered with the other top-level form elements.
 */
public class FieldGroup extends FormElement {
    private static final long serialVersionUID = 1L;

    private List<Field> fields;
    private boolean initiallyDisclosed;

    public FieldGroup() {
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setInitiallyDisclosed(boolean initiallyDisclosed) {
        this.initiallyDisclosed = initiallyDisclosed;
    }
}
