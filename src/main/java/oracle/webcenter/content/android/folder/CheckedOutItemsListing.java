/*
 * Activity that shows the checked-out items listing, supplying a new CheckedOutItemsFragment
 * whenever the base list activity asks for one.
 */
package oracle.webcenter.content.android.folder;

import android.os.Bundle;

import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;

/**
 * Checked Out Items listing activity.
 */
public final class CheckedOutItemsListing extends BaseListActivity {


    @Override
    protected BaseItemListFragment onCreateFragment(Bundle savedInstanceState) {
        return new CheckedOutItemsFragment();
    }

}
