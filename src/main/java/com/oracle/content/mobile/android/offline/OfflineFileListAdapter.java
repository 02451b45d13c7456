/*
 * Turns a cursor of offline-file rows into item list rows: each row is read as an OfflineFile,
 * converted to a sync File, given a thumbnail and handed to the application's item view holder
 * together with this adapter. The view holder can then ask the adapter whether to show the details
 * button and which empty-state text and image to use. Toggling action mode rebinds every visible
 * row so that the details button hides while action mode is on.
 */
package com.oracle.content.mobile.android.offline;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.offline.OfflineFile;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.image.OfflineThumbnailDownloader;
import com.oracle.content.mobile.android.image.ThumbnailSize;
import com.oracle.content.mobile.android.item.IItemListAdapter;
import com.oracle.mobile.android.util.FileType;
import com.oracle.mobile.android.util.GraphicsUtil;

import oracle.webcenter.sync.data.File;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter used to display local offline items based on a {@link Cursor}.
 * */
@SuppressWarnings("deprecation")
public final class OfflineFileListAdapter extends ResourceCursorAdapter implements IItemListAdapter {

	/**
	 * Built once per adapter for medium, aspect-filled thumbnails, with the generic image drawable
	 * as its placeholder, and used only for image files that have a stored thumbnail.
	 */
	private final OfflineThumbnailDownloader offlineThumbnailDownloader;
	private final String boilerplateText;
	private final int boilerplateImageId;

	private View.OnClickListener detailsButtonClickListener = null;
	private boolean actionModeActive = false;

	public OfflineFileListAdapter(final Context context, final Cursor cursor, final int boilerplateTextResourceId,
			final int boilerplateImageId) {

		// Flags of 0 turn off both auto-requery and content-observer registration for the cursor.
		super(context, R.layout.item_list_row, cursor, 0);
		// mContext is only set by the super constructor, so the text is resolved after it and kept
		// as a string.
		this.boilerplateText = mContext.getString(boilerplateTextResourceId);
		this.boilerplateImageId = boilerplateImageId;
		offlineThumbnailDownloader = OfflineThumbnailDownloader.instanceOf(context, ThumbnailSize.Medium,
				R.drawable.file_image, GraphicsUtil.CropAndScaleMode.ASPECT_FILL);
	}

	@Override
	public void onActionModeStateChanged(final boolean actionModeActive) {
		// Rebinds only on a real change, because notifyDataSetChanged rebinds every visible row
		// and showDetailsButton reads this flag.
		if (actionModeActive != this.actionModeActive) {
			this.actionModeActive = actionModeActive;
			notifyDataSetChanged();
		}
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		// The adapter has already moved the cursor to the row being bound.
		final OfflineFile ofile = OfflineFilesDAO.instance(cursor);
		final File offlineDownloadedFile = OfflineFilesDAO.getFileFromOfflineFile(ofile);
		final Drawable thumbnail = getThumbnail(offlineDownloadedFile, ofile);
		ContentApplication.appCtx().getItemViewHolder(view).setItem(this, offlineDownloadedFile, thumbnail);
	}

	private Drawable getThumbnail(final File file, final OfflineFile ofile) {

		final Resources res = mContext.getResources();

		// The type icon, chosen from the file extension, is the result for every file that is not
		// an image or has a blank thumbnail URI.
		final FileType type = FileType.getTypeForExtension(file.getExtension());
		Drawable thumbnail = ContextCompat.getDrawable(mContext, type.getIcon());

		// For image files with a stored offline thumbnail, load that thumbnail instead of the type icon
		if (!StringUtils.isBlank(ofile.getThumbnailUri()) && type.equals(FileType.IMAGE)) {

			Uri uri = Uri.parse(ofile.getThumbnailUri());

			thumbnail = offlineThumbnailDownloader.getDrawable(res, uri, thumbnail, null);
		}

		return thumbnail;
	}

	@Override
	public boolean showDetailsButton() {
		// Both conditions must hold: with a listener set but action mode active, for example, the
		// button stays hidden.
		return (!actionModeActive && detailsButtonClickListener != null);
	}

	@Override
	public View.OnClickListener getDetailsButtonClickListener() {
		return detailsButtonClickListener;
	}

	@Override
	public void setDetailsButtonClickListener(View.OnClickListener detailsButtonClickListener) {
		this.detailsButtonClickListener = detailsButtonClickListener;
	}

	@Override
	public String getBoilerplateText() {
		return boilerplateText;
	}

	@Override
	public int getBoilerplateImage() {
		return boilerplateImageId;
	}

	@Override
	public String getBoilerplateButtonText() {
		return null; // No boilerplate button
	}

	@Override
	public boolean supportsActionMode() {
		// Returning true lets the list switch into action mode, which is then reported through
		// onActionModeStateChanged.
		return true;
	}
}
