/*
 * Hosts the library browsing screen: the base list activity gets a new LibraryFragment as its
 * content and the browse navigation item id.
 */
package oracle.webcenter.content.android;

import android.os.Bundle;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;

public final class LibraryActivity extends BaseListActivity {
    @Override
    protected BaseItemListFragment onCreateFragment(Bundle savedInstanceState) {
        return new LibraryFragment();
    }

    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_browse;
    }
}
