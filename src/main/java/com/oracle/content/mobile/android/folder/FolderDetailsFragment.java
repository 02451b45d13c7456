/*
 * Details screen for a folder, built on the generic item details fragment with the item cast to
 * Folder. newInstance packs the folder and an optional request context into the arguments. The
 * thumbnail click and the open-folder action both go through openFolderListing to start the
 * folder's children screen. Folders in the trash get neither a clickable thumbnail nor the open
 * action, and rename opens a folder edit dialog.
 */
package com.oracle.content.mobile.android.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.item.ItemDetailsFragment;
import com.oracle.mobile.android.util.MenuUtil;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

public class FolderDetailsFragment extends ItemDetailsFragment {

  /**
   * Returns the underlying item as a folder
   * @return The folder object.
   */
  protected Folder getFolder() {
    // The cast assumes the item is a Folder, as newInstance supplies.
    return (Folder) item;
  }

  public static FolderDetailsFragment newInstance(Folder f, RequestContext requestContext) {
    final Bundle args = new Bundle();
    args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", f);
    // The request context key is set only when a context is given.
    if (requestContext != null)
      args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
    FolderDetailsFragment fragment = new FolderDetailsFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  protected void displayItemThumbnail() {
    Folder folder = getFolder();
    itemTypeThumbnailImage.setImageResource(ItemIcons.instance().getMediumFolderIcon(folder));
    itemTypeThumbnailImage.setContentDescription(getString(R.string.screen_reader_thumbnail_content_desc_folder));
    // trash items are not openable in a folder browser.
    final boolean openable = !folder.isInTrash();
    itemTypeThumbnailLayout.setOnClickListener( openable ? thumbnailOnClickListener : null );
    itemTypeThumbnailLayout.setClickable(openable);
  }

  private final View.OnClickListener thumbnailOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      openFolderListing();
    }
  };

  @Override
  public void onCreateInlineMenu(Menu inlineMenu, MenuInflater inflater) {
    super.onCreateInlineMenu(inlineMenu, inflater);
    // Preview is hidden for every folder; open-folder shows only outside the trash.
    MenuUtil.setVisible(inlineMenu, R.id.athena_id_action_preview, false);
    MenuUtil.setVisible(inlineMenu, R.id.athena_id_action_open_folder, !getFolder().isInTrash());
  }

  @Override
  public boolean onOptionsItemSelected(int itemId) {
    // Handled actions return true; all others go to the superclass.
    if (itemId == R.id.athena_id_action_rename) {
      EditFolderDialogFragment renameDialog = EditFolderDialogFragment.newInstance(getFolder(), requestContext);
      renameDialog.show(getActivity().getSupportFragmentManager(), "edit_folder_dialog_fragment");
      return true;
    } else if (itemId == R.id.athena_id_action_open_folder) {
      openFolderListing();
      return true;
    }
    return super.onOptionsItemSelected(itemId);
  }
  
  private void openFolderListing() {
    // Opens by resolved resource id with the request context but no ancestor path list, unlike the
    // children fragment's intents.
    Intent intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(getActivity(), getFolder().getResolvedResourceId(), requestContext);
    startActivity(intent);
  }
  
  @Override
  protected FolderSummaryAdapter getSummaryAdapter() {
    return new FolderSummaryAdapter(getActivity(), getFolder());
  }

}
