/*
 * Builds the tab set for a folder's properties screen, with a summary tab and, depending on the
 * folder, a security tab and a metadata tab. The tabs array maps pager position to tab kind, with
 * -1 marking unused slots. Titles, fragments and item ids are all resolved through that map.
 */
package oracle.webcenter.content.android.folder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.folder.FolderDetailsFragment;
import com.oracle.content.mobile.android.item.ItemDetailsPagerAdapter;
import com.oracle.webcenter.content.android.R;

import java.util.Arrays;

import oracle.webcenter.content.android.SecurityFragment;
import oracle.webcenter.sync.data.Folder;

/**
 * A specific pager adapter for folder details.
 */
public final class FolderDetailsPagerAdapter extends ItemDetailsPagerAdapter {
    /**
     * Tab kinds, also used as the values stored in tabs and as stable item ids.
     */
    public static final int
        SUMMARY = 0,
        SECURITY = 1,
        METADATA = 2;

    private final Folder folder;

    public FolderDetailsPagerAdapter(FragmentManager fragmentManager, Folder folder) {
        super(fragmentManager);
        tabs = new int[3];
        this.folder = folder;
        // Slots that are never filled stay -1, and asking getPageTitle or getItem for one throws
        // IllegalArgumentException.
        Arrays.fill(tabs, -1);
        tabs[SUMMARY] = SUMMARY;
        int tabCount = 1;
        // System libraries get no security tab. Example: for a system library that is neither a
        // query nor a retention folder, tabs becomes {0, 2, -1} with tabCount 2, so position 1 is
        // metadata.
        if (!folder.isLibrary() || (folder.getLibraryType() != Folder.LibraryType.SYSTEM)) {
            tabs[SECURITY] = SECURITY;
            tabCount = 2;
        }
        if (!(folder.isQueryFolder() || folder.isRetentionFolder())) {
            // Metadata is written at the next free position rather than at index METADATA, so the
            // tabs stay contiguous when security is skipped.
            tabs[tabCount] = METADATA;
            tabCount++;
        }
        this.tabCount = tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (tabs[position]) {
        case SUMMARY:
            return ContentApplication.appCtx().getString(com.oracle.content.mobile.R.string.item_properties_summary_tab);
        case SECURITY:
            return ContentApplication.appCtx().getString(R.string.item_properties_security_tab);
        case METADATA:
            return ContentApplication.appCtx().getString(R.string.item_properties_metadata_tab);
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch(tabs[position]) {
        case SUMMARY:
            return FolderDetailsFragment.newInstance(folder, null);
        case SECURITY:
            return SecurityFragment.newInstance(folder.getResolvedResourceId(), false);
        case METADATA:
            return FolderMetadataFragment.newInstance(folder.getResolvedResourceId());
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the tab kind, not the position, so a metadata tab keeps id 2 whether it sits
        // at position 1 or 2.
        return tabs[position];
    }

}
