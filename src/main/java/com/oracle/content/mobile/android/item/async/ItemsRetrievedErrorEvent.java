package com.oracle.content.mobile.android.item.async;

import com.oracle.content.mobile.api.SyncFailure;

/**
 * The result of an error while retrieving data.
 */
public class ItemsRetrievedErrorEvent {
    /**
     * Holds the failure as given. This class is not final, unlike ItemsRetrievedEvent.
     */
    public final SyncFailure failure;

    public ItemsRetrievedErrorEvent(SyncFailure failure) {
        this.failure = failure;
    }

}
