package oracle.webcenter.content.android.form;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.AccessControlList;
import oracle.webcenter.sync.data.form.Field;

/**
 * Widget implementation to manage inline ACL data.  The management described
 * here is simply to show whether the specific ACL fields are not-null and, if
 * not null, the ACL contents themselves.
 */
public final class ACLWidget extends FormWidget<ACLLayout> {
    private final AccessControlList value;

    /**
     * The value is read once from the field default. Later edits in the layout do not change it.
     */
    public ACLWidget(Field field) {
        super(field, R.layout.acl);
        value = (AccessControlList) field.getDefaultValue();
    }

    @Override
    public ACLLayout createView(LayoutInflater inflater, ViewGroup parent) {
        ACLLayout result = super.createView(inflater, parent);
        // Set first, because both setReadOnly and setAcl may rebuild and read it.
        result.setShowUndefined(true);
        result.setReadOnly(field.isReadOnly());
        result.setAcl(value);
        return result;
    }

    @Override
    public String getFieldValue() {
        // TODO Figure out how to express the ACL.
        return null;
    }
}
