package com.oracle.content.mobile.android.offline;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Asynchronous task for deleting offline files.
 */
public final class OfflineFileDeleteTask extends SyncAsyncTask<OfflineItemDeletedEvent> {

	private final Context context;
	private final List<ResourceId> resourceIds;

	/**
	 * Constructor that takes an existing collection of ResourceIds that need to be deleted.
	 * 
	 * @param resourceIds
	 *            ids of the items that need to be deleted.
	 */
	public OfflineFileDeleteTask(final Context context, final List<ResourceId> resourceIds) {
		super(R.string.error_generic);
		this.context = context;
		this.resourceIds = resourceIds;
	}

	/**
	 * Constructor that takes an existing ResourceId that needs to be deleted.
	 * 
	 * @param resourceId
	 *            of the item that needs to be deleted.
	 */
	public OfflineFileDeleteTask(final Context context, final ResourceId resourceId) {
		// singletonList is immutable, so listeners cannot alter the id list carried by the
		// resulting event.
		this(context, Collections.singletonList(resourceId));
	}

	@Override
	protected OfflineItemDeletedEvent performOperation() throws SyncException {
		// Ids with no offline entry are skipped by deleteOfflineFile. An exception stops the
		// remaining ids.
		for (final ResourceId resourceId : resourceIds) {
			OfflineFileUtil.deleteOfflineFile(context, resourceId);
		}

		// The event carries the list exactly as given, including ids that had no offline entry.
		return new OfflineItemDeletedEvent(resourceIds);
	}
}
