package oracle.webcenter.sync.data.form;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An element of a Form: a Field or a FieldGroup. Elements are shown in ascending order.
 */
public abstract class FormElement implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ascending by getOrder. Equal orders compare equal, so a stable sort keeps their sequence.
     */
    public static final Comparator<FormElement> ORDER_COMPARATOR = new Comparator<FormElement>() {
        @Override
        public int compare(FormElement lhs, FormElement rhs) {
            return Integer.compare(lhs.getOrder(), rhs.getOrder());
        }
    };

    private String name;
    private String label;
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
