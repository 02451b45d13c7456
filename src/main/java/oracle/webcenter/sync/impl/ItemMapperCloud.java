/*
 * Fills the cloud-specific parts of sync model files, folders and file versions from content
 * server rows read through IdcDataObjectWrapper, as overrides of the hooks in ItemMapper. File and
 * folder data share one helper for real id, trash state, default link role and public link id.
 * Capabilities come from the numeric "dAllowedActions" bit mask of the item, else of its parent
 * row, else from fixed sets chosen by ownership, with a separate path for the trash browse. Link
 * building depends on initUrlTemplates having run first, because getFileMemberLinks only reads the
 * template fields it sets.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.data.AllowedActions;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.ClientVersion;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang.StringUtils;

/**
 * Maps IDC data object representation of items, files, versions, and folders to
 * the SDC model objects.
 *
 */
public final class ItemMapperCloud extends ItemMapper {
    /**
     * Every CapabilityEnum constant from PREVIEW through LINK_SHARE_DELETE in declaration order;
     * returned for folders owned by the current user when no allowed-actions mask is present.
     */
    private static final EnumSet<CapabilityEnum> CLOUD_ALL_CAPABILITIES = EnumSet.range(CapabilityEnum.PREVIEW, CapabilityEnum.LINK_SHARE_DELETE);
    /**
     * Read-only set (preview, download, read, read-type shares, copy) returned for items owned by
     * someone else when no allowed-actions mask is present.
     */
    private static final EnumSet<CapabilityEnum> CLOUD_ALL_PDR_CAPABILITIES = EnumSet.of(CapabilityEnum.PREVIEW, CapabilityEnum.DOWNLOAD, CapabilityEnum.READ, CapabilityEnum.DIRECT_SHARE_READ, CapabilityEnum.LINK_SHARE_READ, CapabilityEnum.COPY);
    /**
     * Starts as the constants from PREVIEW through MOVE in declaration order; the static block
     * then adds the four link-share capabilities, giving the default for files owned by the
     * current user.
     */
    private static final EnumSet<CapabilityEnum> CLOUD_STANDARD_PRWUD_WITH_ALL_LINKSHARE_CAPABILITIES = EnumSet.range(CapabilityEnum.PREVIEW, CapabilityEnum.MOVE);

    /**
     * Granted under the trash browse to items that are in the trash, so they can be previewed,
     * downloaded and read.
     */
    private static final EnumSet<CapabilityEnum> CLOUD_ALL_TRASH_PDR_CAPABILITIES = EnumSet.of(CapabilityEnum.PREVIEW, CapabilityEnum.DOWNLOAD, CapabilityEnum.READ);
    /**
     * Granted under the trash browse to items not marked as in the trash; only deletion is
     * allowed.
     */
    private static final EnumSet<CapabilityEnum> CLOUD_TRASH_CAPABILITIES = EnumSet.of(CapabilityEnum.DELETE);

    static {
        // Extends the range set because the link-share constants are not all covered by
        // PREVIEW..MOVE; these sets are returned as shared instances, so callers must not modify
        // them.
        CLOUD_STANDARD_PRWUD_WITH_ALL_LINKSHARE_CAPABILITIES.add(CapabilityEnum.LINK_SHARE_READ);
        CLOUD_STANDARD_PRWUD_WITH_ALL_LINKSHARE_CAPABILITIES.add(CapabilityEnum.LINK_SHARE_WRITE);
        CLOUD_STANDARD_PRWUD_WITH_ALL_LINKSHARE_CAPABILITIES.add(CapabilityEnum.LINK_SHARE_UPDATE);
        CLOUD_STANDARD_PRWUD_WITH_ALL_LINKSHARE_CAPABILITIES.add(CapabilityEnum.LINK_SHARE_DELETE);
    }

    public ItemMapperCloud(SyncClientImpl syncClient) {
        super(syncClient);
    }

    /**
     * The version id is the revision label string, not a numeric revision id.
     */
    @Override
    String getVersionId(IdcDataObjectWrapper dataObjectWrapper) {
        return dataObjectWrapper.getString("dRevLabel");
    }

    /**
     * Copies size, creation date and creator from the revision row; size is read via the wrapper's
     * two-name lookup of "dFileSize" and "VaultFileSize".
     */
    @Override
    void addExtraFileVersionData(IdcDataObjectWrapper itemDataObjectWrapper, IdcDataObjectWrapper revisionDataObjectWrapper, FileVersion fileVersion, HashMap<String, DataObject> dataSetMap) {
        fileVersion.setSize(revisionDataObjectWrapper.getLong("dFileSize", "VaultFileSize"));
        fileVersion.setVersionDate(revisionDataObjectWrapper.getCalendar("fCreateDate"));
        fileVersion.setVersionCreator(revisionDataObjectWrapper.getUserInfo("fCreator", syncClient));
    }

    @Override
    void addExtraFileData(String browseId, IdcDataObjectWrapper dataObjectWrapper, File file, boolean detailedInfo) {
        addExtraCommonData(dataObjectWrapper, file);

        // A missing revision field yields -1, which the block below treats as unknown.
        int revisionId = dataObjectWrapper.getInteger("dLatestRevisionID", -1);
        int activeRevisionId = dataObjectWrapper.getInteger("dLatestActiveRevisionID", -1);
        file.setLatestRevisionId(revisionId);
        // The active revision is only inferred when the row lacks it and a non-blank browse id is
        // given; with a null or blank browse id it stays -1. Folder browses (prefix "FLD_BROWSE")
        // use the file's own revision number, any other browse uses the latest revision id.
        if (activeRevisionId == -1 && StringUtils.stripToNull(browseId) != null) {
            if (StringUtils.startsWith(browseId, "FLD_BROWSE")) {
                activeRevisionId = file.getRevisionNumber();
            } else {
                activeRevisionId = revisionId;
            }
        }
        file.setLatestActiveRevisionId(activeRevisionId);

        // Missing flags default to 0, which makes both checks false and gives UNAVAILABLE.
        int dFlags = dataObjectWrapper.getInteger("dFlags", 0);
        boolean virusScanned = DFlags.checkAny(dFlags, DFlags.F_IS_VIRUS_SCANNED);
        boolean virusScanSuccessful = DFlags.checkAny(dFlags, DFlags.F_IS_VIRUS_SCAN_SUCCESSFUL);
        // The two flag bits cover all four combinations: both set gives CLEAN, scanned only gives
        // INFECTED, neither gives UNAVAILABLE, and successful without scanned gives SKIPPED.
        if (virusScanned && virusScanSuccessful) {
            file.setVirusScanStatus(VirusScanEnum.CLEAN);
        } else if (virusScanned && !virusScanSuccessful) {
            file.setVirusScanStatus(VirusScanEnum.INFECTED);
        } else if (!virusScanned && !virusScanSuccessful) {
            file.setVirusScanStatus(VirusScanEnum.UNAVAILABLE);
        } else if (!virusScanned && virusScanSuccessful) {
            file.setVirusScanStatus(VirusScanEnum.SKIPPED);
        }

        file.setReservedBy(dataObjectWrapper.getUserInfo("fReservedBy", syncClient));
        file.setReservationDate(dataObjectWrapper.getCalendar("fReservationDate"));
    }

    @Override
    void addExtraFolderData(IdcDataObjectWrapper dataObjectWrapper, Folder folder) {
        addExtraCommonData(dataObjectWrapper, folder);
    }

    /**
     * Sets the fields common to files and folders; the real GUID is mapped with the file or folder
     * id mapper according to the item's type.
     */
    private void addExtraCommonData(IdcDataObjectWrapper dataObjectWrapper, Item item) {
        String realItemGuid = dataObjectWrapper.getString("fRealItemGUID");
        item.setRealId(item.isFile() ? IdMapper.idFromFileGUID(realItemGuid) : IdMapper.idFromFolderGUID(realItemGuid));

        // A missing "fFlags" defaults to 0, so such an item is reported as not in the trash.
        int itemFlags = dataObjectWrapper.getInteger("fFlags", 0);
        item.setInTrash(Flags.checkAny(itemFlags, FFlags.F_IS_IN_TRASH));

        // A blank link role is stripped to null before being handed to LinkRole.parse.
        item.setDefaultLinkRole(LinkRole.parse(StringUtils.stripToNull(dataObjectWrapper.getString("fDefaultLinkRole", "fInheritedDefaultLinkRole"))));
        item.setPublicLinkId(dataObjectWrapper.getString("dLinkID"));
    }


    @Override
    EnumSet<CapabilityEnum> getCapabilities(Item item, IdcDataObjectWrapper dataObjectWrapper, String browseId, IdcDataObjectWrapper dataSetWrapper, boolean isInTrash, Map<String, DataObject> nbnDataObjects, boolean openedConnection) {
        // Switching on a null String throws NullPointerException, so null is turned into "" and
        // falls through to the default case.
        if (browseId == null) {
            browseId = "";
        }

        switch (browseId) {
            case "FLD_BROWSE_TRASH":
                // In the trash view, items flagged as in trash get preview/download/read and
                // everything else gets only delete.
                return isInTrash ? CLOUD_ALL_TRASH_PDR_CAPABILITIES : CLOUD_TRASH_CAPABILITIES;

            default:
                // The item's own mask wins; the parent row's mask is passed only as a fallback for
                // when the item has none.
                String dAllowedActions = dataObjectWrapper.getString("dAllowedActions");
                String parentDAllowedActions = null;
                if (dataSetWrapper != null) {
                    parentDAllowedActions = dataSetWrapper.getString("dAllowedActions");
                }
                return getCapabilitiesCloudOtherServices(item.isFolder(), dAllowedActions, parentDAllowedActions, item.getOwnedBy(), openedConnection);
        }
    }

    /**
     * Picks capabilities in priority order: the item's allowed-actions mask, then the parent's
     * mask, then fixed sets by ownership. The ownership check is made once up front because the
     * mask paths also use it to decide MOVE.
     */
    private EnumSet<CapabilityEnum> getCapabilitiesCloudOtherServices(boolean isFolder, String dataSetAllowedActions, String parentDataSetAllowedActions, User ownedBy, boolean connectionOpened) {
        final boolean isCurrentUser = syncClient.getUserService().isCurrentUser(ownedBy);

        if (dataSetAllowedActions != null) {
            return getCloudCapabilityFromAllowedActions(dataSetAllowedActions, isFolder, isCurrentUser, connectionOpened);
        }
        if (parentDataSetAllowedActions != null) {
            EnumSet<CapabilityEnum> cloudCapabilityFromAllowedActions = getCloudCapabilityFromAllowedActions(parentDataSetAllowedActions, isFolder, isCurrentUser, connectionOpened);
            // A file given its parent's mask must not inherit the parent's direct-share rights, so
            // all four are removed; folders keep them.
            if (!isFolder) {
                cloudCapabilityFromAllowedActions.remove(CapabilityEnum.DIRECT_SHARE_READ);
                cloudCapabilityFromAllowedActions.remove(CapabilityEnum.DIRECT_SHARE_WRITE);
                cloudCapabilityFromAllowedActions.remove(CapabilityEnum.DIRECT_SHARE_UPDATE);
                cloudCapabilityFromAllowedActions.remove(CapabilityEnum.DIRECT_SHARE_DELETE);
            }
            return cloudCapabilityFromAllowedActions;
        }

        if (isCurrentUser) {
            if (isFolder) {
                return CLOUD_ALL_CAPABILITIES;
            }
            return CLOUD_STANDARD_PRWUD_WITH_ALL_LINKSHARE_CAPABILITIES;
        } else {
            return CLOUD_ALL_PDR_CAPABILITIES;
        }
    }

    /**
     * Decodes a decimal allowed-actions bit mask into capabilities; Integer.parseInt throws
     * NumberFormatException on null or non-numeric text. Files are tested against the FILE_ACTION
     * bits and folders against the FOLDER_ACTION bits, and for folders read, write, update and
     * delete are also granted by the matching DIRECTSHARE_ACTION bit.
     */
    public EnumSet<CapabilityEnum> getCloudCapabilityFromAllowedActions(String dataSetAllowedActions, boolean isFolder, boolean isCurrentUser, boolean connectionOpened) {
        final boolean isFile = !isFolder;

        final int iAllowedActions = Integer.parseInt(dataSetAllowedActions);
        EnumSet<CapabilityEnum> capabilities = EnumSet.noneOf(CapabilityEnum.class);

        ClientVersion preferredClientVersion = syncClient.getServerInfo().getPreferredClientVersion();
        // Client major version 2 or higher allows MOVE for any updatable item; a missing preferred
        // version counts as lower.
        boolean version2_OrHigher = preferredClientVersion != null && preferredClientVersion.getMajor() > 1;

        if (isFile && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_PREVIEW) ||
                isFolder && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FOLDER_ACTION_PREVIEW)) {
            capabilities.add(CapabilityEnum.PREVIEW);
        }

        // Read permission alone gives both DOWNLOAD and COPY.
        if (isFile && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_READ) ||
                isFolder && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FOLDER_ACTION_READ)) {
            capabilities.add(CapabilityEnum.DOWNLOAD);
            capabilities.add(CapabilityEnum.COPY);
        }

        if (isFile && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_READ) ||
                isFolder && (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FOLDER_ACTION_READ) ||
                        AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_READ))) {
            capabilities.add(CapabilityEnum.READ);
        }

        // A file gets WRITE only when no connection was opened for this lookup; folder WRITE
        // ignores that flag.
        if ((!connectionOpened && isFile && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_WRITE)) ||
                isFolder && (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FOLDER_ACTION_WRITE) ||
                        AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_WRITE))) {
            capabilities.add(CapabilityEnum.WRITE);
        }

        // Example: a file whose mask has the FILE_ACTION_READ and FILE_ACTION_UPDATE bits, with
        // client major 1 and another owner, gives DOWNLOAD, COPY, READ and UPDATE but not MOVE; if
        // the current user owns it, MOVE is added.
        if ((isFile && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_UPDATE)) ||
                isFolder && (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FOLDER_ACTION_UPDATE) ||
                        AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_UPDATE))) {
            capabilities.add(CapabilityEnum.UPDATE);
            if (version2_OrHigher || isCurrentUser) {
                capabilities.add(CapabilityEnum.MOVE);
            }
        }

        if (isFile && AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_DELETE) ||
                isFolder && (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FOLDER_ACTION_DELETE) ||
                        AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_DELETE))) {
            capabilities.add(CapabilityEnum.DELETE);
        }

        // Direct share
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_READ)) {
            capabilities.add(CapabilityEnum.DIRECT_SHARE_READ);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_WRITE)) {
            capabilities.add(CapabilityEnum.DIRECT_SHARE_WRITE);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_UPDATE)) {
            capabilities.add(CapabilityEnum.DIRECT_SHARE_UPDATE);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.DIRECTSHARE_ACTION_DELETE)) {
            capabilities.add(CapabilityEnum.DIRECT_SHARE_DELETE);
        }

        // Link share
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.LINKSHARE_ACTION_READ)) {
            capabilities.add(CapabilityEnum.LINK_SHARE_READ);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.LINKSHARE_ACTION_WRITE)) {
            capabilities.add(CapabilityEnum.LINK_SHARE_WRITE);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.LINKSHARE_ACTION_UPDATE)) {
            capabilities.add(CapabilityEnum.LINK_SHARE_UPDATE);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.LINKSHARE_ACTION_DELETE)) {
            capabilities.add(CapabilityEnum.LINK_SHARE_DELETE);
        }

        // Conversation bits apply the same way to files and folders.
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.CONVERSATION_ACTION_READ)) {
            capabilities.add(CapabilityEnum.VIEW_CONVERSATIONS);
        }

        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.CONVERSATION_ACTION_WRITE)) {
            capabilities.add(CapabilityEnum.CREATE_CONVERSATIONS);
        }

        return capabilities;
    }

    @Override
    public EnumSet<CapabilityEnum> getFileVersionCapabilities(IdcDataObjectWrapper revisionIdcDataObjectWrapper, FileVersion fileVersion, Map<String, DataObject> nbnDataObjects) {
        // Revision capabilities depend only on the revision row's mask; the item type, ownership
        // and client version are not consulted.
        final int iAllowedActions = Integer.parseInt(revisionIdcDataObjectWrapper.getString("dAllowedActions"));
        final EnumSet<CapabilityEnum> capabilities = EnumSet.noneOf(CapabilityEnum.class);
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_PREVIEW)) {
            capabilities.add(CapabilityEnum.PREVIEW);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_READ)) {
            capabilities.add(CapabilityEnum.READ);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_READ)) {
            capabilities.add(CapabilityEnum.DOWNLOAD);
        }
        // Update permission on the file lets an older revision be restored, and delete permission
        // lets a revision be removed.
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_UPDATE)) {
            capabilities.add(CapabilityEnum.RESTORE_REVISION);
        }
        if (AllowedActions.isAllowed(iAllowedActions, AllowedActions.FILE_ACTION_DELETE)) {
            capabilities.add(CapabilityEnum.DELETE_REVISION);
        }
        return capabilities;
    }

    @Override
    protected void initUrlTemplates(Map<String, String> urlTemplates) {
        // A null map leaves the template fields as they were. Each template is trimmed, a blank
        // one becomes null so its link is skipped, and a missing name placeholder is appended,
        // e.g. "<$fFileGUID$>" becomes "<$fFileGUID$>/<$fFileName$>".
        if (urlTemplates != null) {
            fileViewUrlTemplate = StringUtils.stripToNull(urlTemplates.get("FileTemplate"));
            if (fileViewUrlTemplate != null && !StringUtils.endsWith(fileViewUrlTemplate, "/<$fFileName$>")) {
                fileViewUrlTemplate = fileViewUrlTemplate + "/<$fFileName$>";
            }
            fileDownloadUrlTemplate = StringUtils.stripToNull(urlTemplates.get("MemberDownloadTemplate"));
            if (fileDownloadUrlTemplate != null && !StringUtils.endsWith(fileDownloadUrlTemplate, "/<$fFileName$>")) {
                fileDownloadUrlTemplate = fileDownloadUrlTemplate + "/<$fFileName$>";
            }
            folderUrlTemplate = StringUtils.stripToNull(urlTemplates.get("FolderTemplate"));
            if (folderUrlTemplate != null && !StringUtils.endsWith(folderUrlTemplate, "/<$fFolderName$>")) {
                folderUrlTemplate = folderUrlTemplate + "/<$fFolderName$>";
            }
        }
    }

    @Override
    protected List<MemberLink> getFileMemberLinks(Item item, IdcDataObjectWrapper dataObjectWrapper, String fileGuid) {
        // Returns zero, one or two links depending on which templates initUrlTemplates left
        // non-null; the name placed in the URL is the escaped form from escapeItemNameForUrl.
        List<MemberLink> result = new ArrayList<>();
        String escapedFileName = escapeItemNameForUrl(item.getName());
        if (fileViewUrlTemplate != null) {
            String fileViewUrl = UrlBuilder
                    .forUrlTemplate(fileViewUrlTemplate)
                    .param("fFileGUID", fileGuid)
                    .param("fFileName", escapedFileName, false)
                    .build(syncClient);
            result.add(new MemberLink(MemberLink.MemberLinkType.VIEW_ONLINE, fileViewUrl));
        }
        if (fileDownloadUrlTemplate != null) {
            String fileDownloadUrl = UrlBuilder
                    .forUrlTemplate(fileDownloadUrlTemplate)
                    .param("fFileGUID", fileGuid)
                    .param("fFileName", escapedFileName, false)
                    .build(syncClient);
            result.add(new MemberLink(MemberLink.MemberLinkType.DOWNLOAD, fileDownloadUrl));
        }
        return result;
    }

    @Override
    String escapeItemNameForUrl(String id) {
        if (id == null) {
            return null;
        }
        // Replace URL-reserved characters with underscores
        StringBuilder restrictedStringForURL = new StringBuilder(id.length() + 1);
        // The result always starts with an underscore
        restrictedStringForURL.append('_');
        for (int i = 0; i < id.length(); ++i) {
            char ch = id.charAt(i);
            // Each listed reserved character becomes an underscore and all others, including '.',
            // are kept, e.g. "a b/c.txt" becomes "_a_b_c.txt".
            if ("-$+,:;=?@ \"<>#%{}|\\^~[]`/&".indexOf(ch) != -1) {
                restrictedStringForURL.append('_');
            } else {
                restrictedStringForURL.append(ch);
            }
        }
        return restrictedStringForURL.toString();
    }

    @Override
    protected String getFileDescriptionField() {
        return "fFileDescription";
    }

    @Override
    protected String getSearchNameField() {
        return "fItemName";
    }
}
