/*
 * Picks and builds the view widget for one form field, and lets any view it inflated lead back to
 * that widget. create() tests the field's traits in a fixed order and returns the matching
 * subclass. createView inflates the layout, keeps it as the root view and tags the view with the
 * widget, so that from(view) can later recover the widget and read getFieldValue. getRootView
 * stays null until createView has run.
 */
package oracle.webcenter.content.android.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import oracle.webcenter.sync.data.form.Field;
import oracle.webcenter.sync.data.form.FieldType;
import oracle.webcenter.sync.data.form.ListOfValues;

public abstract class FormWidget<T extends View> {
	
    private T rootView;

    protected final Field field;

    private final int layoutResId;

    /**
     * Order decides ties: ACL wins even for a read-only field, and read-only comes before the list
     * checks, so a read-only list field is shown as text. A list that allows multiple values
     * matches neither list test and falls through to UnsupportedWidget. Example: an editable field
     * whose list allows ad-hoc values and is single-select gets a ComboWidget.
     */
    public static FormWidget<?> create(Field field) {
        if(field.getFieldType() == FieldType.ACL) {
            return new ACLWidget(field);
        }

        if(field.isReadOnly()) {
            return new ReadOnlyWidget(field);
        }

        if (isChoiceLov(field)) {
            return new ChoiceWidget(field);
        }

        if (isComboLov(field)) {
            return new ComboWidget(field);
        }

        if (field.getListOfValues() != null) {
            return new UnsupportedWidget(field);
        }

        if(field.getFieldType() == FieldType.DATE) {
            return new DateTimeWidget(field);
        }

        return new EditTextWidget(field);
    }

    private static boolean isChoiceLov(Field field) {
        final ListOfValues lov = field.getListOfValues();
        return lov != null && !lov.isAllowAdHocValue() && !lov.isMultiple();
    }

    private static boolean isComboLov(Field field) {
        final ListOfValues lov = field.getListOfValues();
        return lov != null && lov.isAllowAdHocValue() && !lov.isMultiple();
    }

    /**
     * Returns null when the view has no tag or the tag is some other object.
     */
    public static FormWidget<?> from(View view) {
        final Object tag = view.getTag();
        return tag == null || !(tag instanceof FormWidget<?>) ? null : (FormWidget<?>) tag;
    }

    protected FormWidget(Field field, int layoutResId) {
        this.field = field;
        this.layoutResId = layoutResId;
    }

    /**
     * The cast is unchecked, so the layout's root must really be a T. Tagging the view with this
     * widget is what lets from() find it.
     */
    public T createView(LayoutInflater inflater, ViewGroup parent) {
        rootView = (T) inflater.inflate(layoutResId, parent, false);
        rootView.setTag(this);
        return rootView;
    }

    /**
     * Lets a subclass inflate a layout other than the one given to the constructor, as
     * ReadOnlyWidget does for an undefined value.
     */
    protected T createView(int layoutResId, LayoutInflater inflater, ViewGroup parent) {
        rootView = (T) inflater.inflate(layoutResId, parent, false);
        rootView.setTag(this);
        return rootView;
    }

    public final String getFieldName() {
        return field.getName();
    }

    public abstract String getFieldValue();

    protected final Field getField() {
        return field;
    }

    protected T getRootView() {
        return rootView;
    }
}
