package oracle.webcenter.sync.data.form;

import java.io.Serializable;
import java.util.List;

/**
 * The values a field may take. Multiple allows several values at once; allowAdHocValue allows a
 * value that is not in the list.
 */
public class ListOfValues implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean multiple;
    private boolean allowAdHocValue;
    private List<Value> values;

    public ListOfValues() {
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isAllowAdHocValue() {
        return allowAdHocValue;
    }

    public void setAllowAdHocValue(boolean allowAdHocValue) {
        this.allowAdHocValue = allowAdHocValue;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    /**
     * One option: the value stored in the field and the label shown for it.
     */
    public static class Value implements Serializable {
        private static final long serialVersionUID = 1L;

        private Object value;
        private String label;

        public Value() {
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
