/*
 * Feeds a static form two fixed rows: the document's security group and its account. Each row's
 * label comes from LABELS and its value from values at the same index.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;

import com.oracle.mobile.android.ui.form.StaticFormAdapter;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.SecurityMetadata;

public final class GeneralSecurityFormAdapter extends StaticFormAdapter {

    private final String[] values;

    public GeneralSecurityFormAdapter(Context context, SecurityMetadata securityMetadata) {
        super(context);
        // The array always has two slots, so getItem works even when no metadata is given; both
        // values are then null.
        values = new String[2];
        if(securityMetadata != null) {
            values[0] = securityMetadata.getSecurityGroup();
            values[1] = securityMetadata.getDocAccount();
        }
    }

    @Override
    protected int getLabelRes(int position) {
        return LABELS[position];
    }

    @Override
    public String getItem(int position) {
        return values[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Index order must match values: 0 is the security group, 1 the account.
     */
    private static final int[] LABELS = {
        R.string.security_security_group_label,
        R.string.security_account_label,
    };
}
