/*
 * Provides the label and value rows of a folder summary, one row per Field constant. Positions
 * index Field.values(), so getCount, getLabelRes, isHidden and getItem all depend on the
 * declaration order. Which rows are hidden depends on whether the folder is in the trash or is a
 * query or retention folder.
 */
package com.oracle.content.mobile.android.folder;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.BaseSummaryAdapter;

import oracle.webcenter.sync.data.Folder;

public final class FolderSummaryAdapter extends BaseSummaryAdapter {

	/**
	 * Declaration order is the row order, because every method indexes values() by position.
	 */
	private static enum Field {
		Contains(R.string.file_detail_row_label_contains),
		Owner(R.string.item_properties_label_owner),
		Description(R.string.item_properties_label_description),
		Created(R.string.item_properties_label_created_on_date),
		CreatedBy(R.string.item_properties_label_created_by),
		LastModified(R.string.item_properties_label_last_updated_date),
		LastModifiedBy(R.string.item_properties_label_modified_by),
		Deleted(R.string.item_properties_label_deleted_date),
		DeletedBy(R.string.item_properties_label_deleted_by)
		;
		private Field(int label) {
			this.label = label;
		}
		final int label;
	}

	private final Folder folder;

	public FolderSummaryAdapter(Context ctx, Folder folder) {
		super(ctx);
		this.folder =  folder;
	}

	@Override
	public int getCount() {
		return Field.values().length;
	}

	@Override
	protected int getLabelRes(int position) {
		return Field.values()[position].label;
	}

	@Override
	public boolean isHidden(int position) {
		// Trash swaps rows. A trashed folder hides LastModified, LastModifiedBy and Owner and
		// shows Deleted and DeletedBy, and any other folder does the reverse.
		switch (Field.values()[position]) {
			case Contains: {
				return folder.isQueryFolder() || folder.isRetentionFolder(); 
			}
			case Deleted:
			case DeletedBy: {
				return !folder.isInTrash();
			}
			case LastModified: 
			case LastModifiedBy:
			case Owner: {
				return folder.isInTrash();
			}
			default: return false;
		}
	}

	@Override
	public String getItem(int position) {
		switch (Field.values()[position]) {
			case Contains: {
				// The format gets the file count first, then the folder count.
				return getResources().getString(R.string.file_children_count, folder.getChildFilesCount(), folder.getChildFoldersCount());
			}
			case Created:
				return toString(folder.getCreatedTime());
			case CreatedBy:
				return toString(folder.getCreatedBy());
			case Owner: 
				return toString(folder.getOwnedBy());
			// Deleted and DeletedBy read the modification time and modifier; they are shown only
			// for trashed folders, where the LastModified rows are hidden.
			case Deleted:
			case LastModified:
				return toString(folder.getModifiedTime());
			case Description:
				return folder.getDescription();
			case DeletedBy:
			case LastModifiedBy:
				return toString(folder.getModifiedBy());
			default:
				throw new IllegalArgumentException();
		}
		
	}
	
}
