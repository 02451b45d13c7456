/*
 * A single shared instance that adds the app's item actions to the shared item menu logic. It
 * handles download, check-out and cancel-check-out for one item, and removal from assignments and
 * download for several items. Link sharing uses the item's first member link, and deletion uses
 * the app's own confirm dialog. Menu ids it doesn't handle go to the base class.
 */
package oracle.webcenter.content.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.download.DownloadService;
import com.oracle.content.mobile.android.item.ItemActions;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.content.android.file.CancelCheckoutFileTask;
import oracle.webcenter.content.android.file.CheckoutFileTask;
import oracle.webcenter.content.android.item.async.WCCDeleteItemTask;
import oracle.webcenter.content.android.workflow.RemoveFromAssignmentsTask;
import oracle.webcenter.sync.client.CollectionUtils;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.MemberLink;

import org.apache.commons.lang.StringUtils;

public final class WCCItemActions extends ItemActions {

    public static final WCCItemActions INSTANCE = new WCCItemActions();

    private WCCItemActions() {
    }

    @Override
    protected boolean handle(FragmentActivity activity, Item item, int menuItemId, RequestContext requestContext) {
        // Ids come from two resource classes: the unqualified R is the shared library's, and the
        // fully qualified one is the app's.
        if (menuItemId == R.id.athena_id_action_download) {
            // The item is cast to File, so these actions must only be offered for files, or the
            // cast fails.
            DownloadService.showDownloadConfirmation(activity, Collections.singletonList((File) item));
            return true;
        } else if (menuItemId == com.oracle.webcenter.content.android.R.id.athena_id_action_checkout) {
            CheckoutFileTask.checkOut((File) item);
            return true;
        } else if (menuItemId == com.oracle.webcenter.content.android.R.id.athena_id_action_cancel_checkout) {
            CancelCheckoutFileTask.cancelCheckout((File) item);
            return true;
        }
        return super.handle(activity, item, menuItemId, requestContext);
    }

    @Override
    protected boolean shareLink(FragmentActivity activity, Fragment source, Item item, RequestContext requestContext) {
        List<MemberLink> memberLinks = item.getMembersLinks();
        // Only the first member link is shared, and only when its URL is non-empty.
        if (CollectionUtils.isNotEmpty(memberLinks)) {
            MemberLink memberLink = memberLinks.get(0);
            if (StringUtils.isNotEmpty(memberLink.getURL())) {
                sendLink(activity, item, memberLink.getURL());
            }
        }
        // Returns true even when nothing was sent, marking the action as handled.
        return true;
    }

    @Override
    protected boolean handle(FragmentActivity activity, List<Item> items, int menuItemId, RequestContext requestContext) {
        if (menuItemId == com.oracle.webcenter.content.android.R.id.athena_id_action_remove_from_assignments) {
            RemoveFromAssignmentsTask.showConfirmDialog(activity, items);
            return true;
        } else if (menuItemId == R.id.athena_id_action_download) {
            // File.getFiles builds the list of files passed to the confirmation from the selected
            // items.
            DownloadService.showDownloadConfirmation(activity, File.getFiles(items));
            return true;
        }
        return super.handle(activity, items, menuItemId, requestContext);
    }

    @Override
    protected void showDeleteConfirmDialog(Context context, List<Item> indexSet, RequestContext requestContext) {
        // Replaces the base confirmation with the app's delete task dialog; requestContext isn't
        // passed on.
        WCCDeleteItemTask.showDeleteConfirmDialog(context, indexSet);
    }

    // download is offered only when editing and every item is a downloadable file
    @Override
    public void prepareAdditionalOptionMenus(Context context, Menu menu, List<Item> items, boolean canEdit, boolean showMoveAndCopy) {
        boolean supportsDownload = false;

        if (canEdit) {
            supportsDownload = true;
            // The loop stops at the first item that isn't a file or lacks the DOWNLOAD capability;
            // an empty list with canEdit true leaves download visible.
            for (Item item : items) {
                if (!item.isFile() || !item.getCapability(CapabilityEnum.DOWNLOAD)) {
                    supportsDownload = false;
                    break;
                }
            }
        }

        menu.findItem(R.id.athena_id_action_download).setVisible(supportsDownload);
    }
}
