package com.oracle.content.mobile.android.offline;

import java.util.List;

import oracle.webcenter.sync.data.ResourceId;

/**
 * Event to notify that a deletion operation was performed on the given items.
 */
public final class OfflineItemDeletedEvent {

	public final List<ResourceId> deletedIds;

	/**
	 * Only this package creates the event. The list is stored as given, not copied.
	 */
	OfflineItemDeletedEvent(final List<ResourceId> deletedIds) {
		this.deletedIds = deletedIds;
	}
	
}
