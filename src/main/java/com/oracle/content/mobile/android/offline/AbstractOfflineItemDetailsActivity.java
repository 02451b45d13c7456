package com.oracle.content.mobile.android.offline;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDetailsActivity;
import com.oracle.content.mobile.android.item.ItemDetailsFragment;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.Item;

/**
 * Base class for offline Item Details implementations.
 */
public abstract class AbstractOfflineItemDetailsActivity extends BaseDetailsActivity {

    /** Tag used for the FragmentManager to identify the Fragment. */
    public static final String DETAILS_FRAGMENT_TAG = "details_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras. If the thumbnail URI extra is absent, null is
        // passed on to the fragment.
        final Uri thumbnailUri = getIntent().getExtras().getParcelable("oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI");
        /*
         * Creates the details fragment only on the first run.
         */
        final FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the fragment under this tag,
        // so a new one is added only when none exists. Adding it again would stack duplicate
        // fragments.
        if (fm.findFragmentByTag(DETAILS_FRAGMENT_TAG) == null) {
            final ItemDetailsFragment offlinePropertiesFragment = onCreatePropertiesFragment(item, thumbnailUri);
            fm.beginTransaction()
                    .add(R.id.properties_container, offlinePropertiesFragment, DETAILS_FRAGMENT_TAG)
                    .commit();
        }
        // Closes this screen when its item is deleted while it is open.
        scopedBus.register(new AbstractOfflineItemDetailsActivity.EventHandler());
    }

    /**
     * Called by onCreate to create the details fragment for the offline item. Implemented by subclasses.
     *
     * @param item the item to display
     * @param thumbnailUri thumbnail for this item
     * @return a fully initialized item details fragment
     */
    protected abstract ItemDetailsFragment onCreatePropertiesFragment(final Item item, final Uri thumbnailUri);

    private final class EventHandler {

        @Subscribe
        public void onItemDeleted(final OfflineItemDeletedEvent event) {

            // A deletion may be reported under either the original or the resolved resource id, so
            // both are checked.
            if (event.deletedIds.contains(item.getResourceId()) || event.deletedIds.contains(item.getResolvedResourceId())) {
                finish();
            }
        }
    }

}
