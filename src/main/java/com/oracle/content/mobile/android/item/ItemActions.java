/*
 * Maps menu actions on one or several items to favorite tasks, send and open downloads, preview,
 * delete, rename, copy and move, and decides which of those menu entries are visible. Static entry
 * points resolve the application's ItemActions through ContentApplication and call its overridable
 * handle methods, which return false for any action id they don't recognize. Copy and move open
 * FolderPickerDialog, whose selection comes back to onFolderSelected and starts CopyItemsTask or
 * MoveItemsTask. Subclasses supply link sharing, delete confirmation and extra menu options, and
 * may override hasCapability and viewMembers.
 */
package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.download.DownloadedFileIntentUtils;
import com.oracle.content.mobile.android.folder.FolderPickerDialog;
import com.oracle.content.mobile.android.item.async.CopyItemsTask;
import com.oracle.content.mobile.android.item.async.CopyMoveData;
import com.oracle.content.mobile.android.item.async.FavoriteItemTask;
import com.oracle.content.mobile.android.item.async.ItemsDeletedEvent;
import com.oracle.content.mobile.android.item.async.MoveItemsTask;
import com.oracle.content.mobile.android.upload.FileNameSelectDialog;
import com.oracle.content.mobile.android.upload.UploadFileData;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.util.MenuUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.client.CollectionUtils;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.VirusScanEnum;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public abstract class ItemActions implements FolderPickerDialog.Callback {

    /**
     * Resolves through the global application context, so it needs no caller context.
     */
    public static ItemActions itemActions() {
        return from(ContentApplication.appCtx());
    }

    private static ItemActions from(Context context) {
        return ContentApplication.from(context).getItemActions();
    }

    /**
     * Delegates to whatever ItemActions the application returns, so a subclass's handle override
     * takes effect.
     */
    public static boolean handleActionOnItem(FragmentActivity activity, Item item, int itemId, RequestContext requestContext) {
        ItemActions itemActions = from(activity);

        return itemActions.handle(activity, item, itemId, requestContext);
    }

    public static boolean handleActionOnItems(FragmentActivity activity, List<Item> items, int itemId, RequestContext requestContext) {
        ItemActions itemActions = from(activity);

        return itemActions.handle(activity, items, itemId, requestContext);
    }

    /**
     * Returns true as soon as an action has been started, not when it completes. Preview and
     * rename cast the item to File, so those ids expect a file item.
     */
    protected boolean handle(FragmentActivity activity, Item item, int itemId, RequestContext requestContext) {
        if (itemId == R.id.athena_id_action_favorite) {
            FavoriteItemTask.favorite(Collections.singletonList(item));
            return true;
        } else if (itemId == R.id.athena_id_action_unfavorite) {
            FavoriteItemTask.unfavorite(Collections.singletonList(item));
            return true;
        } else if (itemId == R.id.athena_id_action_send) {
            sendFile(activity, item, requestContext);
            return true;
        } else if (itemId == R.id.athena_id_action_open) {
            openFile(activity, item, requestContext);
            return true;
        } else if (itemId == R.id.athena_id_action_preview) {
            activity.startActivity(IntentGenerator.buildPreviewIntent(activity, (File) item, requestContext));
            return true;
        } else if (itemId == R.id.athena_id_action_delete) {
            // Delete is dispatched through the instance that from(activity) returns rather than
            // through this one.
            from(activity).showDeleteConfirmDialog(activity, Collections.singletonList(item), requestContext);
            return true;
        } else if (itemId == R.id.athena_id_action_rename) {
            showRenameDialog(activity, item, requestContext);
            return true;
        } else if (itemId == R.id.athena_id_action_copy) {
            // The final argument requests a copy when true and a move when false.
            FolderPickerDialog.showCopyMoveDialog(activity, Collections.singletonList(item), requestContext, true);
            return true;
        } else if (itemId == R.id.athena_id_action_move) {
            FolderPickerDialog.showCopyMoveDialog(activity, Collections.singletonList(item), requestContext, false);
            return true;
        }
        return false;
    }

    /**
     * Handles only delete, favorite, unfavorite, copy and move. Send, open, preview and rename ids
     * return false here, so they must be handled by the single-item path.
     */
    protected boolean handle(FragmentActivity activity, List<Item> items, int itemId, RequestContext requestContext) {
        if (itemId == R.id.athena_id_action_delete) {
            from(activity).showDeleteConfirmDialog(activity, items, requestContext);
            // returns true because an action was triggered
            return true;
        } else if (itemId == R.id.athena_id_action_favorite) {
            FavoriteItemTask.favorite(items);
            // returns true because an action was triggered
            return true;
        } else if (itemId == R.id.athena_id_action_unfavorite) {
            FavoriteItemTask.unfavorite(items);
            // returns true because an action was triggered
            return true;
        } else if (itemId == R.id.athena_id_action_copy) {
            FolderPickerDialog.showCopyMoveDialog(activity, items, requestContext, true);
            return true;
        } else if (itemId == R.id.athena_id_action_move) {
            FolderPickerDialog.showCopyMoveDialog(activity, items, requestContext, false);
            return true;
        }
        // otherwise, we don't know how to handle this action
        return false;
    }

    public static boolean handleShareLinkActionOnItem(FragmentActivity activity, Fragment fragment, Item item, RequestContext requestContext) {
        ItemActions itemActions = from(activity);

        return itemActions.shareLink(activity, fragment, item, requestContext);
    }

    protected abstract boolean shareLink(FragmentActivity activity, Fragment dataChangedListener, Item item, RequestContext requestContext);

    public static boolean handleViewMembersActionOnItem(FragmentActivity activity, Fragment fragment, Item item, RequestContext requestContext) {
        ItemActions itemActions = from(activity);

        return itemActions.viewMembers(activity, fragment, item, requestContext);
    }

    /**
     * Returns false so that callers know no members view was opened; subclasses override it to
     * support the action.
     */
    protected boolean viewMembers(FragmentActivity activity, Fragment dataChangedListener, Item item, RequestContext requestContext) {
        /* default: NOT SUPPORTED */
        return false;
    }

    protected abstract void showDeleteConfirmDialog(Context context, List<Item> items, RequestContext requestContext);

    @Override
    public void onFolderSelected(FolderPickerDialog dialog, FolderPickerDialog.FolderSelector selector, Serializable data, RequestContext requestContext) {

        // Any other payload type is ignored, so a folder selection for another purpose has no
        // effect here.
        if (data instanceof CopyMoveData) {
            final CopyMoveData copyMoveData = (CopyMoveData) data;
            // Both tasks receive the same source items, the folder the user selected and the
            // original request context; only the flag decides between copy and move.
            if (copyMoveData.copyingItems()) {
                CopyItemsTask.copyItems(copyMoveData.getSourceItems(), selector.getSelectedFolderId(), requestContext);
            } else {
                MoveItemsTask.moveItems(copyMoveData.getSourceItems(), selector.getSelectedFolderId(), requestContext);
            }
        }
    }

    public abstract void prepareAdditionalOptionMenus(Context context, Menu menu, List<Item> items, boolean isFavorite, boolean isUnFavorite);

    protected void sendFile(Context ctx, Item file, RequestContext requestContext) {
        // Send and open use the same download helper and differ only in the intent action,
        // ACTION_SEND or ACTION_VIEW, and the label string.
        DownloadedFileIntentUtils.downloadAndProcessSendOrOpen(ctx, file, Intent.ACTION_SEND, ctx.getString(R.string.action_send), requestContext);
    }

    protected void openFile(Context ctx, Item file, RequestContext requestContext) {
        DownloadedFileIntentUtils.downloadAndProcessSendOrOpen(ctx, file, Intent.ACTION_VIEW, ctx.getString(R.string.action_open), requestContext);
    }

    private static void showRenameDialog(FragmentActivity activity, Item file, RequestContext requestContext) {
        // Casts to File, so rename is meant for file items.
        FileNameSelectDialog.createRenameDialog((File) file, requestContext).show(activity.getSupportFragmentManager(), "file_rename_dialog_fragment");
    }

    /**
     * Shares the link as plain text through a chooser. The subject is the file_email_subject
     * string formatted with the item's name.
     */
    public static void sendLink(Context context, Item item, String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.file_email_subject, item.getName()));
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.action_share_link)));
    }

    /**
     * Called when a virus infected file is found.
     *
     * @param context
     *            The context
     * @param file
     *            The infected file
     */
    public static void handleInfectedFile(Context context, final File file) {
        // The OK button has no listener of its own, so ItemsDeletedEvent is posted whenever the
        // dialog is dismissed, however that happens.
        AlertDialog
                .builder(context)
                .setTitle(R.string.dialog_infected_file_title)
                .setMessage(context.getString(R.string.dialog_infected_file_message, file.getName()))
                .setPositiveButton(R.string.button_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        BusProvider.eventBus().post(new ItemsDeletedEvent(file, true));
                    }
                }).show();
    }

    public void handleFileUpload(FragmentActivity activity, UploadFileData data, Folder folder, RequestContext requestContext) {
        FileNameSelectDialog.createUploadDialog(data, requestContext).show(activity.getSupportFragmentManager(), "file_upload_dialog");
    }

    /**
     * This version only reads the item's own capability and ignores refreshIfCacheMiss; an
     * override can use that flag.
     */
    public boolean hasCapability(CapabilityEnum capability, Item item, boolean refreshIfCacheMiss) {
        return item.getCapability(capability);
    }

    public void setupContributorActionsVisibility(Menu menu, Item item, RequestContext requestContext) {
        // Rename checks the capability on the item directly, whereas delete and move go through
        // hasCapability and so pick up any override.
        final boolean canUpdate = item.getCapability(CapabilityEnum.UPDATE);
        // if I can update
        MenuUtil.setVisible(menu, R.id.athena_id_action_rename, (!item.isShortcut() && canUpdate));

        final boolean canDelete = hasCapability(CapabilityEnum.DELETE, item, true);
        // if I can delete
        MenuUtil.setVisible(menu, R.id.athena_id_action_delete, (!item.isShortcut() && canDelete));

        // copy and move actions should only be available when not shortcuts and not for the current item (ex. opening a shared list in a preview screen)
        final boolean isCurrentItem = (requestContext != null) && ObjectUtils.equals(requestContext.resourceId, item.getResourceId());
        boolean canCopyOrMove = !item.isShortcut() && !isCurrentItem;

        // if item is copyable
        MenuUtil.setVisible(menu, R.id.athena_id_action_copy, (canCopyOrMove && item.canCopy()));

        // if item is moveable
        MenuUtil.setVisible(menu, R.id.athena_id_action_move, (canCopyOrMove && hasCapability(CapabilityEnum.MOVE, item, true)));
    }

    /**
     * Favorite and unfavorite are never visible together, and with canFavorite false both are
     * hidden. Open and send share one flag.
     */
    public static void prepareCommonActions(Menu menu, Item item, boolean canFavorite, boolean canSendOrOpen, boolean canShareLink, boolean canAddMembers) {
        final boolean isFavorite = item.isFavorite();
        MenuUtil.setVisible(menu, R.id.athena_id_action_favorite, !isFavorite && canFavorite);
        MenuUtil.setVisible(menu, R.id.athena_id_action_unfavorite, isFavorite && canFavorite);

        MenuUtil.setVisible(menu, R.id.athena_id_action_open, canSendOrOpen);
        MenuUtil.setVisible(menu, R.id.share_menu_action_add_members, canAddMembers);
        MenuUtil.setVisible(menu, R.id.share_menu_action_share_link, canShareLink);
        MenuUtil.setVisible(menu, R.id.athena_id_action_send, canSendOrOpen);
    }

    /**
     * Determine whether the source item is preview-able.
     *
     * @param file
     *            the file item to be previewed
     * @return <code>true</code> if item is not infected, is not in Trash, and has a non-blank name; <code>false</code> otherwise.
     */
    public static boolean canPreview(File file) {
        // stripToNull turns a whitespace-only name into null, so a name made only of spaces also
        // blocks preview.
        return file.getVirusScanStatus() != VirusScanEnum.INFECTED && !file.isInTrash() && StringUtils.stripToNull(file.getName()) != null;
    }

    public Intent getUpIntent(final FragmentActivity activity, final Item item, final RequestContext requestContext) {
        Intent intent;
        // A null item, or one whose parent counts as the root for the current cloud setting, leads
        // to the default startup intent.
        if (item != null && !SyncClientUtils.isItemInRootFolder(ContentApplication.appCtx().isCloud(), item.getParentId())) {
            if (CollectionUtils.isNotEmpty(item.getFolderPaths())) {
                // The last entry of the folder path list is taken as the item's immediate parent.
                Folder parentFolder = item.getFolderPaths().get(item.getFolderPaths().size() - 1);
                // A parent of @cloudHome is the top level, so navigation goes to the startup
                // screen instead of a folder listing.
                if (StringUtils.equals(parentFolder.getId(), "@cloudHome")) {
                    intent = IntentGenerator.buildDefaultStartupIntent(ContentApplication.appCtx(), false);
                } else {
                    intent = ContentApplication.appCtx().getIntentGenerator()
                            .buildFolderChildrenIntent(activity, parentFolder.getResourceId(), requestContext);
                }
            } else if (item.getParentId() != null) {
                // Without folder paths, the parent resource id alone is used to build the folder
                // listing intent.
                intent = ContentApplication.appCtx().getIntentGenerator()
                        .buildFolderChildrenIntent(activity, item.getParentResourceId(), requestContext);
            } else {
                intent = IntentGenerator.buildDefaultStartupIntent(ContentApplication.appCtx(), false);
            }
        } else {
            intent = IntentGenerator.buildDefaultStartupIntent(ContentApplication.appCtx(), false);
        }
        return intent;
    }

    public static boolean isPublicLinkAccess(RequestContext requestContext) {
        // Only a non-blank publicLinkId marks public-link access; a null context or blank id does
        // not.
        return requestContext != null && StringUtils.isNotBlank(requestContext.publicLinkId);
    }

    public static boolean canFavorite(Item item, RequestContext requestContext) {
         return (item != null && item.canFavorite() && !isPublicLinkAccess(requestContext));
    }

    public static boolean canShareLink(Item item, RequestContext requestContext) {
        // Requires existing member links or the LINK_SHARE_READ capability, and is refused for
        // trashed items and under public-link access.
        return (item != null
                && !item.isInTrash()
                && !isPublicLinkAccess(requestContext)
                && (CollectionUtils.isNotEmpty(item.getMembersLinks())
                    || item.getCapability(CapabilityEnum.LINK_SHARE_READ)));
    }

    public static boolean canDownload(Item item) {
        // Any non-file item returns false. A file must be uninfected, carry the DOWNLOAD
        // capability and not be in trash.
        boolean result = false;
        if (item.isFile()) {
            File file = (File)item;
            result = (file.getVirusScanStatus() != VirusScanEnum.INFECTED
                    && file.getCapability(CapabilityEnum.DOWNLOAD)
                    && !file.isInTrash());

        }
        return result;
    }

}
