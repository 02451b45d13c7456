/*
 * Shows the details of a downloaded file, building the intent that carries the local content path
 * and an optional thumbnail URI as extras on top of the base item details intent. It supplies the
 * offline properties fragment for the item and sends up navigation back to the downloads list.
 */
package oracle.webcenter.content.android.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.item.ItemDetailsFragment;
import com.oracle.content.mobile.android.offline.AbstractOfflineItemDetailsActivity;

import oracle.webcenter.content.android.file.ContentOfflineFileDetailsFragment;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang.Validate;

public final class DownloadsItemDetailsActivity extends AbstractOfflineItemDetailsActivity {
    public static Intent buildOfflineItemDetailsIntent(final Context ctx,
                                                       final Item item,
                                                       String offlineContentPath,
                                                       Uri offlineThumbUri) {
        // Validate.notEmpty throws IllegalArgumentException for a null or empty path, so an intent
        // without a local path is never built.
        Validate.notEmpty(offlineContentPath, "Cannot build item details intent, path is empty");
        // The final null argument is passed through to the base builder, and the offline extras
        // are added afterwards.
        final Intent intent = IntentGenerator.buildBaseItemDetailIntent(DownloadsItemDetailsActivity.class, ctx, item,
                null);
        intent.putExtra("oracle.wcc.intent.extra.OFFLINE_PATH", offlineContentPath);
        // The thumbnail URI may be null when no thumbnail was stored.
        intent.putExtra("oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI", offlineThumbUri);
        return intent;
    }

    @Override
    protected ItemDetailsFragment onCreatePropertiesFragment(final Item item, Uri uri) {
        // The cast requires the item to be a File; DownloadsFragment builds these intents from a
        // File, and any other item type would throw ClassCastException here.
        return ContentOfflineFileDetailsFragment.newInstance((File)item, uri);
    }

    @Override
    protected Intent getUpIntent() {
        // Up navigation always returns to the downloads list, whichever screen opened the details.
        return new Intent(this, DownloadsActivity.class);
    }
}
