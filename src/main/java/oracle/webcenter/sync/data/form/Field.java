/*
 * Holds one form field's settings as a plain bean: its type, flags for read-only, hidden, required
 * and username, size limits, default and display values, and an optional option list. Each is set
 * and read through its own accessor, with no checks and no derived state.
 */
package oracle.webcenter.sync.data.form;

/**
 * A metadata field of a form. Display and default values hold the parsed value for the field
 * type (Long, BigDecimal, String, Calendar or AccessControlList); the list of values is null
 * when the field has no option list.
 */
public class Field extends FormElement {
    private static final long serialVersionUID = 1L;

    private FieldType fieldType;
    private boolean readOnly;
    private boolean hidden;
    private boolean required;
    private boolean username;
    private int length;
    private int decimalScale;
    /**
     * Neither value is checked against fieldType here, so a caller reading either must cast to the
     * class its field type implies.
     */
    private Object defaultValue;
    private Object displayValue;
    private ListOfValues listOfValues;

    /**
     * Leaves every field at its Java default (false flags, zero length and scale, null type,
     * values and option list), so a parser must call each setter it needs.
     */
    public Field() {
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setUsername(boolean username) {
        this.username = username;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setDecimalScale(int decimalScale) {
        this.decimalScale = decimalScale;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(Object displayValue) {
        this.displayValue = displayValue;
    }

    public ListOfValues getListOfValues() {
        return listOfValues;
    }

    public void setListOfValues(ListOfValues listOfValues) {
        this.listOfValues = listOfValues;
    }
}
