/*
 * List activity whose content is a new WorkflowListingFragment, supplied through the base class's
 * `onCreateFragment` hook.
 */
package oracle.webcenter.content.android.workflow;

import android.os.Bundle;

import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;

public final class WorkflowListingsActivity extends BaseListActivity {

    @Override
    protected BaseItemListFragment onCreateFragment(Bundle savedInstanceState) {
        return new WorkflowListingFragment();
    }
}
