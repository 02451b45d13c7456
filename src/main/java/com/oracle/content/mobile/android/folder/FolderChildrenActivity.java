/*
 * Activity for a folder's child list; it supplies a new FolderChildrenFragment as its list
 * fragment.
 */
package com.oracle.content.mobile.android.folder;

import android.os.Bundle;

import com.oracle.content.mobile.android.BaseItemListFragment;
import com.oracle.content.mobile.android.BaseListActivity;

/**
* View controller class for "Folder Children" view.
*/
public final class FolderChildrenActivity extends BaseListActivity
{
    @Override
    protected BaseItemListFragment onCreateFragment(Bundle savedInstanceState)
    {
        return new FolderChildrenFragment();
    }
}
