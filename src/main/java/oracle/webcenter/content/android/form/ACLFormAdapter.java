/*
 * Form adapter that always presents three read-only access control rows, for user, role and alias
 * lists taken from a folder or item's security metadata. Each row inflates an ACLLayout that draws
 * the list's entries.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.mobile.android.ui.form.FormAdapter;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.AccessControlList;
import oracle.webcenter.sync.data.SecurityMetadata;

/**
 * Adapter hooks for ACL fields in the form.
 *
 */
public final class ACLFormAdapter implements FormAdapter {
    /**
     * Order must match the values array: user, role, alias.
     */
    private static final int LABELS[] = {
        R.string.security_user_acl_label,
        R.string.security_role_acl_label,
        R.string.security_alias_acl_label,
    };

    private final Context context;
    private final AccessControlList[] values = new AccessControlList[3];

    public ACLFormAdapter(Context context, SecurityMetadata metadata) {
        this.context = context;
        // With null metadata all three values stay null, and each row still appears but has no
        // entries.
        if (metadata != null) {
            values[0] = metadata.getUserAccessList();
            values[1] = metadata.getRoleAccessList();
            values[2] = metadata.getAliasAccessList();
        }
    }

    @Override
    public boolean isEmpty() {
        // Never empty, even when all three lists are null, so the three labelled rows always show.
        return false;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public String getLabel(int position) {
        // Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException here and in getItem.
        return context.getString(LABELS[position]);
    }

    @Override
    public AccessControlList getItem(int position) {
        return values[position];
    }

    @Override
    public View getView(int position, ViewGroup parent, LayoutInflater inflater) {
        ACLLayout layout = (ACLLayout) inflater.inflate(R.layout.acl, parent, false);
        // Setting read-only before the ACL means the later rebuild in setAcl already has disabled
        // buttons.
        layout.setReadOnly(true);
        layout.setAcl(getItem(position));
        return layout;
    }

    @Override
    public boolean isHidden(int position) {
        return false;
    }

    @Override
    public boolean isSeparator(int position) {
        return false;
    }

}
