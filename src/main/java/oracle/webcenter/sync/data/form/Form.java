/*
 * Holds an ordered list of form elements, each either a single Field or a FieldGroup of fields,
 * and offers two walks over it. hideFields searches groups recursively and flags matching fields
 * as hidden, while getFields yields fields in list order, flattening each top-level group through
 * FieldIterator. The iterator reads the list live by index, so changing the form during a walk
 * shifts what it returns.
 */
package oracle.webcenter.sync.data.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public final class Form extends ArrayList<FormElement> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Names are matched exactly against each element's getName by hideDocumentSecurityFields.
     */
    private static final Set<String> DOC_SECURITY_FIELDS = new HashSet<String>(Arrays.asList("dSecurityGroup", "dDocAccount", "xClbraUserList", "xClbraRoleList", "xClbraAliasList"));

    /**
     * Each iterator() call starts a fresh walk from the first element. Not serialized: readResolve
     * gives a deserialized form a new one.
     */
    private final transient Iterable<Field> fields = new Iterable<Field>() {
        public Iterator<Field> iterator() {
            return new FieldIterator();
        }
    };

    public void hideDocumentSecurityFields() {
        hideFields(DOC_SECURITY_FIELDS);
    }

    public void hideFields(Set<String> names) {
        hideFields(names, this);
    }

    /**
     * Recurses into each FieldGroup's own fields; an element that is neither a Field nor a
     * FieldGroup is skipped.
     */
    public static void hideFields(Set<String> names, Iterable<? extends FormElement> elements) {
        for (FormElement element : elements) {
            if (element instanceof FieldGroup) {
                hideFields(names, ((FieldGroup) element).getFields());
            } else if (element instanceof Field && names.contains(element.getName())) {
                ((Field) element).setHidden(true);
            }
        }
    }

    public Iterable<Field> getFields() {
        return fields;
    }

    /**
     * A final transient field comes back null after default deserialization, so the elements are
     * copied into a newly constructed Form whose initializer sets fields again.
     */
    private Object readResolve() {
        final Form form = new Form();
        form.addAll(this);
        return form;
    }

    private final class FieldIterator implements Iterator<Field> {

        private Field next;
        private int i = 0, j = 0;

        /**
         * i indexes the top-level list and j the position inside the group at i. For [A, group{b,
         * c}, D] this yields A (i becomes 1), b (j 1), c (j 2); then j equals the group size, so i
         * becomes 2, j resets to 0 and the recursive call yields D. Empty groups are passed over
         * the same way.
         */
        private void findNext() {
            if (next != null) return;
            if (i >= size()) return;

            FormElement element = get(i);

            if (element instanceof Field) {
                next = (Field) element;
                i++;
            } else { // FieldGroup
                FieldGroup group = (FieldGroup) element;
                if (j < group.getFields().size()) {
                    next = group.getFields().get(j);
                    j++;
                } else {
                    i++;
                    j = 0;
                    findNext();
                }
            }
        }

        @Override
        public boolean hasNext() {
            findNext();
            return next != null;
        }

        @Override
        public Field next() {
            findNext();
            Field next = this.next;
            if (next == null) {
                throw new NoSuchElementException();
            }
            this.next = null;
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
