/*
 * A single shared instance that builds the app's intents: account settings, the library browse
 * screen, details of a downloaded file, and folder listings. Special folders are sent to their own
 * listing screens.
 */
package oracle.webcenter.content.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oracle.content.mobile.android.application.AccountSettingsActivity;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;

import oracle.webcenter.content.android.folder.CheckedOutItemsListing;
import oracle.webcenter.content.android.offline.DownloadsItemDetailsActivity;
import oracle.webcenter.content.android.workflow.WorkflowListingsActivity;
import oracle.webcenter.sync.client.LibraryAlias;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;

public final class WCCIntentGenerator extends IntentGenerator {

    public static final WCCIntentGenerator INSTANCE = new WCCIntentGenerator();

    private WCCIntentGenerator() {
    }

    @Override
    public Intent buildAccountSettingsActivity(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    @Override
    public Intent buildBrowseIntent(Context context) {
        return new Intent(context, LibraryActivity.class);
    }

    @Override
    public Intent buildDownloadedFileItemDetailIntent(Context context, Item resolvedItem) {
        // The offline record is looked up by the resolved resource id. Without a record, both path
        // and thumbnail stay null; a blank thumbnail string also leaves the Uri null.
        OfflineFile offlineFile = OfflineFilesDAO.get(resolvedItem.getResolvedResourceId());

        String path = null;
        Uri thumbnailUri = null;
        if (offlineFile != null) {
            path = offlineFile.getPath();
            final String thumbUri = offlineFile.getThumbnailUri();
            if (!StringUtils.isBlank(thumbUri)) {
                thumbnailUri = Uri.parse(thumbUri);
            }
        }

        return DownloadsItemDetailsActivity.buildOfflineItemDetailsIntent(context, resolvedItem, path, thumbnailUri);
    }

    @Override
    public Intent buildFolderChildrenIntent(Context context, ResourceId folderId, RequestContext requestContext) {
        // Starts from the base intent so its extras are kept, and only swaps the target class. The
        // workflow alias is checked before the checked-out alias, and other folders keep the base
        // class.
        Intent folderIntent = super.buildFolderChildrenIntent(context, folderId, requestContext);
        if (LibraryAlias.isWorkflowFolder(folderId.id)) {
            folderIntent.setClass(context, WorkflowListingsActivity.class);
        } else if (LibraryAlias.isCheckedOutItemsFolder(folderId.id)) {
            folderIntent.setClass(context, CheckedOutItemsListing.class);
        }
        return folderIntent;
    }

}
