/*
 * Holds one item's sharing, ownership and flag state as seen by the current user, built once by
 * create and read through the ItemStatus getters. In cloud mode the flags come from the fFlags bit
 * field of the item and its parent. In on-premise mode only sharing is derived, from the
 * collaborator user list, and the current user is kept so that ownership of a shortcut's target
 * can be checked later. isDirectShareWithMe and getSharingType both rely on isUltimatelyOwnedByMe,
 * which works differently in each mode.
 */
package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemStatus;
import oracle.webcenter.sync.data.SharingTypeEnum;
import oracle.webcenter.sync.data.SyncDTO;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of ItemStatus.
 */
public final class ItemStatusImpl extends SyncDTO implements ItemStatus {

	private static final long serialVersionUID = 1L;
	private boolean isOwner;
	private boolean isAnnotated;
	private boolean isLinked;
	private boolean isSynced;
	private boolean isShared;
	private boolean isDirectShare;
	/**
	 * The current user of the client that created this status.
	 */
	private User currentUser;
	/**
	 * The item this status describes; on-premise, its target's owner decides ultimate ownership.
	 */
	private Item signedItem;
	private boolean hasDirectConversation;

	/**
	 * Left false unless create built the status through the cloud path.
	 */
	private boolean isCloud;

	/**
	 * The constructor sets neither isCloud nor currentUser; create fills in whichever one the mode
	 * needs.
	 */
	ItemStatusImpl(Item signedItem, boolean isOwner, boolean isShared, boolean isDirectShare,
			boolean isAnnotated, boolean isLinked, boolean isSynced, boolean hasDirectConversation) {
		this.signedItem = signedItem;
		this.isOwner = isOwner;
		this.isAnnotated = isAnnotated;
		this.isLinked = isLinked;
		this.isSynced = isSynced;
		this.isShared = isShared;
		this.isDirectShare = isDirectShare;
		this.hasDirectConversation = hasDirectConversation;
	}

	static ItemStatusImpl create(SyncClientImpl storageProvider, IdcDataObjectWrapper itemMetadata, Item signedItem,
			IdcDataObjectWrapper parentItemMetadata) {
		// Ownership is computed the same way in both modes, from the item's owner.
		boolean isOwner = storageProvider.getUserService().isCurrentUser(signedItem.getOwnedBy());
		// Each instance keeps the mode of the client that created it.
		boolean isCloud = storageProvider.isCloud();
		if (isCloud) {
			ItemStatusImpl status = createCloudItemsStatus(itemMetadata, signedItem, parentItemMetadata, isOwner);
			status.isCloud = true;
			return status;
		} else {
			ItemStatusImpl status = createOnPremiseItemsStatus(itemMetadata, signedItem, isOwner);
			// Only on-premise statuses store the current user, since only that path of
			// isUltimatelyOwnedByMe reads it.
			status.currentUser = storageProvider.getUserService().getCurrentUser();
			return status;
		}

	}

	@Override
	public boolean isOwnedByMe() {
		return isOwner;
	}

	@Override
	public boolean isShared() {
		return isShared;
	}

	@Override
	public boolean isDirectShare() {
		return isDirectShare;
	}

	@Override
	public boolean isDirectShareWithMe() {
		// A direct share counts as shared with me only when the item is not ultimately owned by
		// the current user.
		return isDirectShare && !isUltimatelyOwnedByMe();
	}

	/**
	 * Whether or not the item is owned by the current user
	 * 
	 * @return true if the item is owned by the current user
	 */
	private boolean isUltimatelyOwnedByMe() {
		// Cloud mode trusts the ownership flag, while on-premise mode compares the shortcut
		// target's owner with the stored current user using equals.
		if (isCloud) {
			return isOwnedByMe();
		} else {
			if (signedItem != null) {
				Item targetItem = signedItem.getTarget();
				if (targetItem != null) {
					User targetItemOwner = targetItem.getOwnedBy();
					if (targetItemOwner != null) {
						return targetItemOwner.equals(currentUser);
					}

				}

			}

		}

		// Without a target owner to compare against, the item counts as owned
		// by the current user.
		return true;
	}

	@Override
	public SharingTypeEnum getSharingType() {

		// An unshared item is PRIVATE. A shared on-premise item with no target falls through to
		// "owned", so it becomes SHARED_BY_ME.
		SharingTypeEnum sharingType = SharingTypeEnum.PRIVATE;
		if (isShared) {
			if (isUltimatelyOwnedByMe()) {
				sharingType = SharingTypeEnum.SHARED_BY_ME;
			} else {
				sharingType = SharingTypeEnum.SHARED_WITH_ME;
			}
		}

		return sharingType;
	}

	@Override
	public boolean isAnnotated() {
		return isAnnotated;
	}

	@Override
	public boolean isSynced() {
		return isSynced;
	}

	@Override
	public boolean isLinked() {
		return isLinked;
	}

	@Override
	public boolean hasDirectConversation() {
		return hasDirectConversation;
	}

	private static ItemStatusImpl createCloudItemsStatus(IdcDataObjectWrapper itemMetadata, Item item,
			IdcDataObjectWrapper parentItemMetadata, boolean isOwner) {

		// A missing fFlags reads as 0, which clears every flag below.
		int fFlags = itemMetadata.getInteger("fFlags", 0);
		boolean isDirectShare = FFlags.checkAny(fFlags, FFlags.F_IS_SHARED);
		boolean isSynced = FFlags.checkAny(fFlags, FFlags.F_IS_SYNCED);
		boolean isLinked = FFlags.checkAny(fFlags, FFlags.F_IS_LINKED);
		// Either annotation bit, for any revision or for the latest one, marks the item as
		// annotated.
		boolean isAnnotated = FFlags.checkAny(fFlags, FFlags.F_IS_ANNOTATED_ANY_REVISION | FFlags.F_IS_ANNOTATED_LATEST_REVISION);

		// Any one condition makes the item shared: a direct share, not being the owner, the item's
		// parentShared value, or the parent record's own shared bit or parentShared value. For
		// example, an owned item whose parent has F_IS_SHARED counts as shared.
		boolean isShared = (isDirectShare || !isOwner || itemMetadata.getBoolean("parentShared", false)
				|| (parentItemMetadata != null
						&& (FFlags.checkAny(parentItemMetadata.getInteger("fFlags", 0), FFlags.F_IS_SHARED)
								|| parentItemMetadata.getBoolean("parentShared", false))));

		boolean hasDirectConversation = FFlags.checkAny(fFlags, FFlags.F_IS_DIRECT_CONVERSATION);

		return new ItemStatusImpl(item, isOwner, isShared, isDirectShare, isAnnotated, isLinked,
				isSynced, hasDirectConversation);

	}

	private static ItemStatusImpl createOnPremiseItemsStatus(IdcDataObjectWrapper itemMetadata, Item item,
			boolean isOwner) {
		String clbraUserList = itemMetadata.getString("fClbraUserList");
		// More than one "&" in fClbraUserList marks the item as shared; a list with exactly one
		// "&", or a null list, does not.
		boolean isShared = (clbraUserList != null) ? StringUtils.countMatches(clbraUserList, "&") > 1 : false;

		// On-premise statuses never report direct share, annotation, link, sync or
		// direct-conversation flags.
		return new ItemStatusImpl(item, isOwner, isShared, false, false, false, false, false);

	}

}
