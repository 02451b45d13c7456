/*
 * Maps content server records, wrapped in IdcDataObjectWrapper, onto the sync framework's File,
 * Folder and FileVersion objects by filling the server-specific hooks that the ItemMapper base
 * class calls. File data gets a shortcut target, ancestor folders built from a path string,
 * document and security metadata, and revision ids; folder data gets library, query, retention and
 * shortcut flags plus security metadata. Capability sets always start with preview and read, and
 * further rights come from a map of capability test results only when the server is at FF 2.1 or
 * later. URL templates read in initUrlTemplates are later used by getFileMemberLinks to build a
 * view-online link.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.DocumentMetadata;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.SecurityMetadata;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.Workflow;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Provides methods to map content server dataobjects to framework data objects
 */
public final class ItemMapperWCC extends ItemMapper {

    public ItemMapperWCC(SyncClientImpl syncClient) {
        super(syncClient);
    }

    @Override
    String getVersionId(IdcDataObjectWrapper dataObject) {
        // The dID field of the version record serves as the version id.
        return dataObject.getString("dID");
    }

    @Override
    void addExtraFileVersionData(IdcDataObjectWrapper binderFile, IdcDataObjectWrapper versionObject,
            FileVersion version, HashMap<String, DataObject> capabilitiesTestResults) {
        version.setDocStatus(versionObject.getString("dStatus"));
        version.setVersionDate(versionObject.getCalendar("dReleaseDate", "dInDate"));
        version.setVersionCreator(versionObject.getUserInfo("dDocAuthor", syncClient));
        version.setdDocName(versionObject.getString("dDocName"));
    }
    
    @Override
    void addExtraFileData(String fileGUID, IdcDataObjectWrapper dataObject, File file, boolean isShortcut) {
        // A missing fIsFavorite value reads as false.
        file.setFavorite(dataObject.getBoolean("fIsFavorite", false));

        file.setShortcut(isShortcut);

        if (isShortcut) {
            // stripToNull turns a blank GUID into null, so a blank fTargetGUID falls back to an id
            // derived from dDocName.
            String targetGUID = StringUtils.stripToNull(dataObject.getString("fTargetGUID"));
            String targetId = targetGUID != null ? IdMapper.idFromFileGUID(targetGUID) : IdMapper.idFromdDocName(dataObject.getString("dDocName")); 

            // The target is a stub that carries only its id and source, not a full record.
            File target = new File();
            target.setId(targetId);
            target.setSource(syncClient);
            file.setTarget(target);
        }

        // This must run after the target is attached, because addFolderPaths copies targetPath
        // onto item.getTarget() and skips it when no target is set.
        addFolderPaths(dataObject, file);

        addOnPremiseDocumentMetaData(dataObject, file);
    }

    private void addOnPremiseDocumentMetaData(IdcDataObjectWrapper fileDataObject, File file) {
        DocumentMetadata documentMetadata = new DocumentMetadata();
        documentMetadata.setdDocTitle(fileDataObject.getString("dDocTitle"));
        documentMetadata.setdDocAuthor(fileDataObject.getUserInfo("dDocAuthor", syncClient));
        documentMetadata.setdCreateDate(fileDataObject.getCalendar("dCreateDate"));
        documentMetadata.setdDocType(fileDataObject.getString("dDocType"));
        documentMetadata.setdId(fileDataObject.getString("dID"));
        documentMetadata.setdDocName(fileDataObject.getString("dDocName"));
        documentMetadata.setdDocStatus(fileDataObject.getString("dStatus"));
        
        documentMetadata.setdOutDate(fileDataObject.getCalendar("dOutDate"));
        documentMetadata.setdCheckoutUser(fileDataObject.getUserInfo("dCheckoutUser", syncClient));
        documentMetadata.setdInDate(fileDataObject.getCalendar("dInDate"));
        documentMetadata.setdReleaseDate(fileDataObject.getCalendar("dReleaseDate"));
        
        documentMetadata.setOriginalName(fileDataObject.getString("dOriginalName"));

        // When at least two values come back, the first is read as the latest revision and the
        // second as the latest released one.
        String[] dDocRevisionIDs = fileDataObject.getStrings("dRevisionID");

        if (dDocRevisionIDs.length > 1) {
            int mLatestId = Integer.parseInt(dDocRevisionIDs[0]);
            int mLatestReleasedId = Integer.parseInt(dDocRevisionIDs[1]);
            
            // For values ["5","3"], both latest fields become 5 and the revision number becomes 3;
            // equal values leave the revision number as it is. Integer.parseInt throws
            // NumberFormatException on a non-numeric value.
            if (mLatestId != mLatestReleasedId) {
                int maxId = Math.max(mLatestId, mLatestReleasedId);
                file.setLatestRevisionId(maxId);
                file.setLatestActiveRevisionId(maxId);
                file.setRevisionNumber(Math.min(mLatestId, mLatestReleasedId));
            } else {
                file.setLatestRevisionId(file.getRevisionNumber());
                file.setLatestActiveRevisionId(file.getRevisionNumber());
            }
        } else {
            file.setLatestRevisionId(file.getRevisionNumber());
            file.setLatestActiveRevisionId(file.getRevisionNumber());
        }

        documentMetadata.setProfile(syncClient.getFormService().getProfile(fileDataObject));

        documentMetadata.setWorkflowState(fileDataObject.getString("dWorkflowState"));
        // Workflow details and the current step are attached only when the metadata reports the
        // document as being in a workflow.
        if (documentMetadata.isInWorkflow()) {
            Workflow workflow = WorkflowServiceImpl.workflowInfo(fileDataObject);
            workflow.setCurrentWorkflowStep(WorkflowServiceImpl.workflowStepInfo(fileDataObject));
            documentMetadata.setWorkflow(workflow);
        }

        file.setDocumentMetadata(documentMetadata);

        // File security comes from the d- and x-prefixed fields, while folders read the f-prefixed
        // equivalents.
        SecurityMetadata securityMetadata = new SecurityMetadata();
        securityMetadata.setSecurityGroup(fileDataObject.getString("dSecurityGroup"));
        securityMetadata.setDocAccount(fileDataObject.getString("dDocAccount"));
        securityMetadata.setClbraFields(fileDataObject.getString("xClbraUserList"), fileDataObject.getString("xClbraRoleList"), fileDataObject.getString("xClbraAliasList"));
        file.setSecurityMetadata(securityMetadata);
    }

    @Override
    void addExtraFolderData(IdcDataObjectWrapper container, Folder folder) {
        folder.setFavorite(container.getBoolean("fIsFavorite", false));
        
        folder.setLibrary(container.getBoolean("fIsLibrary", false));
        // An absent fLibraryType is passed on as -1.
        folder.setLibraryType(FrameworkFoldersUtils.libraryType(container.getInteger("fLibraryType", -1)));

        folder.setQueryFolder(isQueryFolder(container));

        folder.setRetentionFolder(isRetentionFolder(container));

        folder.setPromptForMetadata(container.getBoolean("fPromptForMetadata", false));

        // Only the bits in FINHIBITPROPAGATION_BIT_MASK count; any of them set marks propagation
        // as inhibited.
        folder.setInhibitPropagation((container.getLong("fInhibitPropagation") & FrameworkFoldersConstants.FINHIBITPROPAGATION_BIT_MASK) != 0);

        String targetGUID = StringUtils.stripToNull(container.getString("fTargetGUID"));
        // For folders, a non-blank fTargetGUID alone decides shortcut status, whereas for files
        // the caller passes isShortcut in.
        boolean isShortcut = targetGUID != null;
        folder.setShortcut(isShortcut);

        if (isShortcut) {
            Folder target = new Folder();
            target.setId(IdMapper.idFromFolderGUID(targetGUID));
            target.setSource(syncClient);

            folder.setTarget(target);
        }

        SecurityMetadata securityMetadata = new SecurityMetadata();
        securityMetadata.setSecurityGroup(container.getString("fSecurityGroup"));
        securityMetadata.setDocAccount(container.getString("fDocAccount"));
        securityMetadata.setClbraFields(container.getString("fClbraUserList"), container.getString("fClbraRoleList"), container.getString("fClbraAliasList"));
        folder.setSecurityMetadata(securityMetadata);

        // This runs after the target is set, so targetPath can reach the target folder.
        addFolderPaths(container, folder);

    }

    static boolean isQueryFolder(IdcDataObjectWrapper container) {
        // The match is exact and null-safe, so a "query.retention" folder is a retention folder
        // and not a query folder.
        return StringUtils.equals(container.getString("fApplication"), "query");
    }

    static boolean isRetentionFolder(IdcDataObjectWrapper container) {
        return StringUtils.equals(container.getString("fApplication"), "query.retention");
    }

    private void addFolderPaths(IdcDataObjectWrapper container, Item item) {
        String folderPath;
        // Folders read folderPath or path; files read filePath or path and, when that is empty,
        // fall back to ownerFilePath.
        if (item.isFolder()) {
            folderPath = container.getString("folderPath", "path");
        } else {
            folderPath = container.getString("filePath", "path");
            if (StringUtils.isEmpty(folderPath)) {
                folderPath = container.getString("ownerFilePath");
            }
        }
        item.setFolderPaths(buildFolderPath(item.getServerAccountId(), item.isCloud(), folderPath));

        String targetPath = container.getString("targetPath");
        if (targetPath != null) {
            List<Folder> targetFolders = buildFolderPath(item.getServerAccountId(), item.isCloud(), targetPath);
            Item target = item.getTarget();
            if (target != null) {
                target.setFolderPaths(targetFolders);
            }
        }
    }

    /**
     * Drops the leaf after the last "/" and returns one Folder per remaining ancestor, each with a
     * cumulative id. For "/a/b/c.txt" the path becomes "/a/b" and yields ids "path:/a" and
     * "path:/a/b". A null or blank path gives an empty list, and split skips empty segments from
     * doubled slashes.
     */
    private List<Folder> buildFolderPath(String accountId, boolean isCloud, String path) {
        // adjust the path to cut out leaf name
        int separatorIndex = StringUtils.lastIndexOf(path, "/");
        if (separatorIndex >= 0) {
            path = StringUtils.substring(path, 0, separatorIndex);
        } 

        List<Folder> folders = new ArrayList<Folder>();
        if (StringUtils.stripToNull(path) != null) {
            String[] folderNames = StringUtils.split(path, "/");
            StringBuilder builder = new StringBuilder("path:");
            for (String name : folderNames) {
                builder.append("/");
                builder.append(name);  
                String id = builder.toString();
                Folder folder = new Folder(accountId, id, isCloud);
                folder.setName(name);
                folders.add(folder);
            }
        }
        return folders;
    }

    @Override
    EnumSet<CapabilityEnum> getCapabilities(Item item, IdcDataObjectWrapper dataObject, String id,
            IdcDataObjectWrapper binderItem, boolean isSharedWithMe,
            Map<String, DataObject> capabilitiesTestResults, boolean isRootUserFolder) {
        EnumSet<CapabilityEnum> result = EnumSet.noneOf(CapabilityEnum.class);

        // Every item gets PREVIEW and READ whatever the test results say.
        result.add(CapabilityEnum.PREVIEW);
        result.add(CapabilityEnum.READ);

        // A zero-size file is not downloadable; folders never get DOWNLOAD here.
        if (item.isFile() && ((File) item).getSize() > 0) {
            result.add(CapabilityEnum.DOWNLOAD);
        }

        // All rights below need server version FF 2.1 or later and a non-empty results map;
        // otherwise the set stays minimal.
        if (syncClient.isFFAtLeast(ServerInfo.FF_VERSION_2_1) && capabilitiesTestResults != null && capabilitiesTestResults.size() > 0) {
            DataObject testResultsId = null;
            // Unfiled items are never looked up by GUID, so their GUID result stays null and every
            // check against it reads -1.
            if (!IdMapper.isUnfiledId(item.getId())) {
                testResultsId = getTestResults(capabilitiesTestResults, syncClient.idMapper.toGUID(item.getId()),
                        item.isFile() ? "fFileGUID" : "fFolderGUID");
            }
            DataObject testResultsName = null;
            DataObject testResultsDocid = null;

            // Files are also looked up by dDocName and dID, because some rights are reported under
            // those keys instead of the GUID.
            if (item.isFile()) {
                File file = (File) item;
                testResultsName = capabilitiesTestResults.get(file.getDocumentMetadata().getdDocName());
                testResultsDocid = capabilitiesTestResults.get(file.getDocumentMetadata().getdId());
            }

            // The root user folder never gets WRITE, even when the create-child flags are granted.
            if (!isRootUserFolder && (getCap(testResultsId, "CREATE_CHILD_FOLDER") == 1 || getCap(testResultsId, "CREATE_CHILD_DOCUMENT") == 1)) {
                result.add(CapabilityEnum.WRITE);
            }

            // The two-source getCap takes the maximum, so 1 from either result grants the right;
            // for example, GUID 0 and dID 1 give 1.
            if (getCap(testResultsId, testResultsDocid, "UPDATE_METADATA") == 1) {
                result.add(CapabilityEnum.UPDATE);
            }

            if (getCap(testResultsId, testResultsName, "DELETE") == 1) {
                result.add(CapabilityEnum.DELETE);
            }

            if (getCap(testResultsName, testResultsDocid, "CHECK_OUT") == 1) {
                result.add(CapabilityEnum.CAN_CHECK_OUT);
            }

            if (getCap(testResultsName, testResultsDocid, "CANCEL_CHECK_OUT") == 1) {
                result.add(CapabilityEnum.CAN_CANCEL_CHECK_OUT);
            }

            // A flag of 1 grants COPY, 0 denies it, and -1 (unknown) grants it by default for
            // items that are neither unfiled nor libraries.
            int copy = getCap(testResultsId, "COPY");
            if (copy == 1) {
                result.add(CapabilityEnum.COPY);
            } else if (copy == -1) {
                if (!IdMapper.isUnfiledId(item.getId()) && !isLibrary(item)) {
                    result.add(CapabilityEnum.COPY);
                }
            }

            // The unknown-MOVE default also requires UPDATE, so the UPDATE check above must run
            // first.
            int move = getCap(testResultsId, "MOVE");
            if (move == 1) {
                result.add(CapabilityEnum.MOVE);
            } else if (move == -1) {
                if (!IdMapper.isUnfiledId(item.getId()) && !isLibrary(item)
                        && result.contains(CapabilityEnum.UPDATE)) {
                    result.add(CapabilityEnum.MOVE);
                }
            }


        }

        return result;
    }

    @Override
    public EnumSet<CapabilityEnum> getFileVersionCapabilities(IdcDataObjectWrapper versionObject,
            FileVersion version, Map<String, DataObject> capabilitiesResults) {
        EnumSet<CapabilityEnum> result = EnumSet.noneOf(CapabilityEnum.class);

        result.add(CapabilityEnum.PREVIEW);
        result.add(CapabilityEnum.READ);
        // Versions are always downloadable, unlike files, where size decides.
        result.add(CapabilityEnum.DOWNLOAD);

        if (syncClient.isFFAtLeast(ServerInfo.FF_VERSION_2_1) && capabilitiesResults != null && capabilitiesResults.size() > 0) {
            // Version rights are looked up only by the version's dID.
            DataObject testResultsDocid = capabilitiesResults.get(versionObject.getString("dID"));
            User currentUser = syncClient.getUserService().getCurrentUser();

            if (getCap(testResultsDocid, "RESTORE_REVISION") == 1) {
                result.add(CapabilityEnum.RESTORE_REVISION);
            }

            // DELETE_REVISION depends only on the version's creator id matching the current user,
            // not on any test result; the creator comes from dDocAuthor in
            // addExtraFileVersionData.
            if (version.getVersionCreator().getId().equals(currentUser.getId())) {
                result.add(CapabilityEnum.DELETE_REVISION);
            }
        }

        return result;
    }

    private static DataObject getTestResults(Map<String, DataObject> capabilitiesTestResults, String guid,
            String dataObjectType) {
        DataObject testResults = capabilitiesTestResults.get(guid);
        // A GUID entry counts only if its dType matches the expected kind, so a folder entry is
        // never used for a file.
        if (testResults != null && dataObjectType.equals(testResults.get("dType"))) {
            return testResults;
        } else {
            return null;
        }
    }

    private static boolean isLibrary(Item item) {
        return item.isFolder() && ((Folder) item).isLibrary();
    }

    /**
     * Returns the flag as an int, or -1 when there are no results, the key is absent or the value
     * is not a number; callers treat 1 as granted and -1 as unknown.
     */
    private static int getCap(DataObject testResults, String capName) {
        return testResults != null ? NumberUtils.toInt(testResults.get(capName), -1) : -1;
    }

    private static int getCap(DataObject testResults1, DataObject testResults2, String capName) {
        return Math.max(getCap(testResults1, capName), getCap(testResults2, capName));
    }

    @Override
    protected void initUrlTemplates(Map<String, String> serverProperties) {
        // Blank values count as absent, and the oracle.wcc.adf.url properties win over
        // FileTemplate and FolderTemplate. A null map leaves both templates unchanged.
        if (serverProperties != null) {
            fileViewUrlTemplate = StringUtils.stripToNull(serverProperties.get("oracle.wcc.adf.url.wccdoc"));
            if (fileViewUrlTemplate == null) {
                fileViewUrlTemplate = StringUtils.stripToNull(serverProperties.get("FileTemplate"));
            }
            
            folderUrlTemplate = StringUtils.stripToNull(serverProperties.get("oracle.wcc.adf.url.wccmain"));
            if (folderUrlTemplate == null) {
                folderUrlTemplate = StringUtils.stripToNull(serverProperties.get("FolderTemplate"));
            }

        }
    }

    @Override
    protected List<MemberLink> getFileMemberLinks(Item item, IdcDataObjectWrapper dataObject, String id) {
        // With no file template the list is empty; otherwise it holds one VIEW_ONLINE link filled
        // with the file GUID, the escaped name, dID and dDocName.
        List<MemberLink> links = new ArrayList<MemberLink>();

        if (fileViewUrlTemplate != null) {
            String name = escapeItemNameForUrl(item.getName());
            String url = UrlBuilder.forUrlTemplate(fileViewUrlTemplate).param("fFileGUID", id).param("fFileName", name)
                    .param("dID", dataObject.getString("dID")).param("dDocName", dataObject.getString("dDocName"))
                    .build(syncClient);

            links.add(new MemberLink(MemberLink.MemberLinkType.VIEW_ONLINE, url));
        }

        return links;
    }

    
    @Override
    protected String getFileDescriptionField() {
        // Item descriptions are read from the xComments field.
        return "xComments";
    }

    @Override
    protected String getSearchNameField() {
        // Searches by name match against dDocTitle.
        return "dDocTitle";
    }

}
