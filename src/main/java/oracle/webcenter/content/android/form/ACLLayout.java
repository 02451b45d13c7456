/*
 * Vertical layout that renders an access control list as one row per entry, with the principal's
 * name and four toggle buttons for read, write, delete and admin. Every setter that changes what
 * is shown rebuilds all rows from scratch.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.AccessControlList;

/**
 * Views the contents of an {@link AccessControlList}.  The basic idea is that
 * for each principal there is a line showing the principal and a set of
 * checkboxes.
 *
 */
public final class ACLLayout extends LinearLayout {
    private AccessControlList acl;
    private boolean readOnly = false;
    /**
     * Changing this flag does not redraw anything; it only takes effect at the next rebuild,
     * triggered by setAcl or a real change to setReadOnly.
     */
    private boolean showUndefined = false;

    public ACLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ACLLayout(Context context) {
        this(context, null);
    }

    /**
     * Sets whether this is read-only.
     *
     * @param readOnly if true, use a read-only form
     */
    public void setReadOnly(boolean readOnly) {
        // A rebuild happens only when the value actually changes.
        if (this.readOnly != readOnly) {
            this.readOnly = readOnly;
            updateChildren();
        }
    }

    public AccessControlList getAcl() {
        return acl;
    }

    public void setAcl(AccessControlList acl) {
        this.acl = acl;
        updateChildren();
    }

    public void setShowUndefined(boolean showUndefined) {
        this.showUndefined = showUndefined;
    }

    public boolean isShowUndefined() {
        return showUndefined;
    }

    /**
     * Updates the children of the view to show the current contents of the
     * ACL.
     */
    private void updateChildren() {
        // Earlier rows are discarded so that rows never pile up across repeated calls.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        boolean showEmpty = true;
        if (acl != null) {
            View last = null;
            for (AccessControlList.Entry entry : acl) {
                last = inflater.inflate(R.layout.acl_line, this, false);
                ((TextView)last.findViewById(R.id.acl_principal)).setText(entry.principal);
                ToggleButton buttons[] = {
                    (ToggleButton) last.findViewById(R.id.acl_perm_read),
                    (ToggleButton) last.findViewById(R.id.acl_perm_write),
                    (ToggleButton) last.findViewById(R.id.acl_perm_delete),
                    (ToggleButton) last.findViewById(R.id.acl_perm_admin),
                };
                for (int i = 0; i < 4; i++) {
                    // Privileges are cumulative by ordinal. Example: an entry whose privilege
                    // ordinal is 1 checks the first two buttons (read and write) and leaves delete
                    // and admin unchecked.
                    buttons[i].setChecked(i <= entry.privilege.ordinal());
                    buttons[i].setEnabled(!readOnly);
                }
                addView(last);
            }
            if (last != null) {
                showEmpty = false;
                // Only the last row loses its bottom padding, so the list ends flush with the
                // layout.
                last.setPadding(last.getPaddingLeft(), last.getPaddingTop(), last.getPaddingRight(), 0);
            }
        }
        // The "undefined" placeholder appears only for a null or empty list, and only when
        // showUndefined is set.
        if (showEmpty && showUndefined) {
            inflater.inflate(com.oracle.content.mobile.R.layout.form_value_undefined, this);
        }
        invalidate();
    }


}
