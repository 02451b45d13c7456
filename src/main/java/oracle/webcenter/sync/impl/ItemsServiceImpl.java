/*
 * Carries out the sync client's item operations on a content server. These cover creating,
 * reading, renaming, moving, copying, deleting, downloading and listing files and folders, plus
 * revisions, reservations and checkouts. Each operation builds a service request with idcGET or
 * idcPOST, runs it, and maps the returned DataBinder result sets into File, Folder and FileVersion
 * objects through syncClient.itemMapper. Many methods branch on whether the client is on the
 * cloud: cloud requests address items by GUID and revision label, while on-premise requests use
 * dDocName and dID and can attach a TestResults capability set, which processOnPremiseTestResults
 * turns into a map keyed by dID for the mapper. Each catch of IdcClientException is turned into a
 * SyncException by exceptionMapper, and folder listings all funnel through getBrowseItemList and
 * wccRunBrowseService.
 */
package oracle.webcenter.sync.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.ServerInteraction;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.DocumentMetadata;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.HttpDateConverter;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

public final class ItemsServiceImpl extends BaseService implements ItemsService
{
    /**
     * The id helper taken from the client when this object is built. Every alias resolution and id
     * check here goes through this one instance, shared with the rest of the client.
     */
    private final IdMapper idMapper;

    public ItemsServiceImpl(SyncClientImpl syncClient)
    {
        // BaseService receives the client and supplies the inherited idcGET, idcPOST,
        // exceptionMapper, exceptionFactory and invalidRequest used throughout. The client's
        // idMapper must already be set, because it is read once here.
        super(syncClient);
        this.idMapper = syncClient.idMapper;
    }

    @Override
    public boolean isUploadPermitted()
    {
        // Uploads are allowed on any cloud server. On-premise they are allowed only when the
        // framework-folders level checked by isFFAtLeast is at least FF_VERSION_2_1.
        return syncClient.isCloud() || syncClient.isFFAtLeast(ServerInfo.FF_VERSION_2_1);
    }

    private String getUserId()
    {
        return syncClient.getUserService().getUserId();
    }

    private File fileInfo(IdcDataObjectWrapper dataObject, String idcServiceName)
    {
        // Maps a single-item response with no parent wrapper and no capability map. The listing
        // path passes both of those when mapping children.
        return syncClient.itemMapper.fileInfo(dataObject, idcServiceName, null, null);
    }

    private Folder folderInfo(IdcDataObjectWrapper dataObject, String idcServiceName)
    {
        // Same as fileInfo above, for folders: no parent and no capability map.
        return syncClient.itemMapper.folderInfo(dataObject, idcServiceName, null);
    }

    @Override
    public File createFile(File file, FileContent fileContent, ConflictResolutionMethod crm) throws InvalidRequestException, ResourceNotFoundException
    {
        // Delegates with null metadata, so only the standard checkin parameters are sent.
        return createFile(file, fileContent, crm, null);
    }

    @Override
    public File createFile(File file, FileContent fileContent, ConflictResolutionMethod crm, HashMap<String, String> hashSystemPropertiesAndValues) throws SyncException
    {

        // Only the parent id and description of the given File are copied into the request. Its
        // name is not sent, so the server takes the name from the content.
        return createFile(CheckinRequest.checkinNew().parentId(file.getParentId()).description(file.getDescription()).content(fileContent).conflictResolutionMethod(crm).metadata(hashSystemPropertiesAndValues));
    }

    @Override
    public File createFile(CheckinRequest checkinRequest) throws SyncException
    {

        File file;
        // The null check sits before the try. A missing content therefore fails without reaching
        // the finally block, which calls close on the content.
        if (checkinRequest.content == null)
        {
            throw invalidRequest("No file content is specified for file");
        }

        try
        {
            // Turns a folder alias into the real parent id for the current user before it is sent
            // as "parent".
            String parentId = idMapper.unaliasFolderGUID(checkinRequest.parentId, getUserId());

            IdcRequestBuilder idcRequest = idcPOST("CHECKIN_UNIVERSAL");

            // On-premise checkins ask the server to number the new content item through
            // IsAutoNumber. Cloud requests leave the flag out.
            if (!syncClient.isCloud())
            {
                idcRequest.param("IsAutoNumber", true);
            }

            // A blank or whitespace-only description is dropped rather than sent. The metadata
            // field name comes from the item mapper, not from a fixed string.
            String description = StringUtils.trimToNull(checkinRequest.description);
            if (description != null)
            {
                idcRequest.param(syncClient.itemMapper.getFileDescriptionField(), description);
            }
            idcRequest.param("parent", parentId);
            idcRequest.param("primaryFile", checkinRequest.content);
            // Adds the conflict resolution method through the builder's overload for it. Together
            // with "parent", this decides what the server does when the name is already taken.
            idcRequest.param(checkinRequest.conflictResolutionMethod);
            idcRequest.param("ClearReservation", checkinRequest.clearReservation);
            if (checkinRequest.reservedById != null)
            {
                // A reservation owner is forwarded only when one was set on the request.
                idcRequest.param("ReservedBy", checkinRequest.reservedById);
            }
            if (checkinRequest.metadata != null)
            {
                // Each extra metadata entry is sent unchanged as a request parameter under its own
                // key, after the standard parameters.
                for (Map.Entry<String, String> nameValue : checkinRequest.metadata.entrySet())
                {
                    idcRequest.param(nameValue.getKey(), nameValue.getValue());
                }
            }
            if (checkinRequest.requestResponseTimeout != null)
            {
                // A per-request timeout overrides the builder's default only when the caller set
                // one.
                idcRequest.requestResponseTimeout(checkinRequest.requestResponseTimeout);
            }

            this.addPublicLinkParam(idcRequest);

            ServiceResponse response = idcRequest.execute();
            // Saves the server's eTag on the uploaded content object. A later updateFileContent
            // with this content sends it back as If-Match.
            checkinRequest.content.setETag(response.getHeader("eTag"));

            DataBinder dataBinder = response.getResponseAsBinder();

            file = fileInfo(new IdcDataObjectWrapper(dataBinder), "CHECKIN_UNIVERSAL");
            // Falls back to the uploaded size when the response reports none. For example, a
            // server size of 0 with 2048 bytes uploaded yields 2048, while any positive server
            // size is kept.
            if (file.getSize() <= 0 && checkinRequest.content.getSize() > 0)
            {
                file.setSize(checkinRequest.content.getSize());
            }

        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error creating document", e);
        }
        finally
        {
            // Runs on success and on failure alike, so the caller's content stream is always
            // closed once the try block has been entered.
            checkinRequest.content.close();
        }

        return file;
    }

    @Override
    public Folder createFolder(Folder folder, ConflictResolutionMethod crm) throws SyncException
    {
        try
        {
            // The parent may be an alias; it is resolved for the current user before it is sent.
            String parentId = idMapper.unaliasFolderGUID(folder.getParentId(), getUserId());

            IdcRequestBuilder idcRequest = idcPOST("FLD_CREATE_FOLDER");
            idcRequest.param("parent", parentId);
            // On-premise creation also asks for favorites marking and, when the helper derives one
            // from the parent id, a library type. Cloud requests send neither.
            if (!syncClient.isCloud())
            {
                idcRequest.param("doMarkFavorites", true);
                String fLibraryType = FrameworkFoldersUtils.getfLibraryType(parentId);
                if (fLibraryType != null)
                {
                    idcRequest.param("fLibraryType", fLibraryType);
                }
            }
            idcRequest.param("fFolderName", folder.getName());
            idcRequest.param(crm);
            // Conflict handling for an existing folder of the same name is passed through the
            // builder's method-specific overload.
            if (folder.getDescription() != null)
            {
                idcRequest.param("fFolderDescription", folder.getDescription());
            }

            this.addPublicLinkParam(idcRequest);

            // The new folder is mapped straight from the FolderInfo result set of the create
            // response, without a second lookup.
            DataBinder dataBinder = idcRequest.executeSimple();
            return folderInfo(new IdcDataObjectWrapper(dataBinder, "FolderInfo"), "FLD_CREATE_FOLDER");
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error creating folder", e);
        }
    }

    @Override
    public Folder getFolder(String folderId) throws SyncException
    {
        // Aliases are resolved before the lookup. The service name given to the mapper is the one
        // echoed back in the response's IdcService local value.
        DataBinder dataBinder = getFolderInternal(idMapper.unaliasFolderGUID(folderId, getUserId()));
        IdcDataObjectWrapper folderInfo = new IdcDataObjectWrapper(dataBinder, "FolderInfo");
        // Null on cloud, or when no capabilities were attached. Otherwise it maps each TestResults
        // row by dID.
        HashMap<String, DataObject> onPremOpsTestResults = processOnPremiseTestResults(dataBinder);
        return syncClient.itemMapper.folderInfo(folderInfo, dataBinder.getLocal("IdcService"), null, onPremOpsTestResults);

    }

    private DataBinder getFolderInternal(String folderId) throws SyncException
    {
        // Accepts folder GUID ids and path ids, the two prefixes passed to validateId.
        idMapper.validateId(folderId, "fFolderGUID:", "path:");

        try
        {
            IdcRequestBuilder idcRequest = idcGET("FLD_INFO");
            idcRequest.param("item", folderId);

            this.addPublicLinkParam(idcRequest);
            FrameworkFoldersUtils.addFFMagicFlags(syncClient, idcRequest);

            DataBinder dataBinder = idcRequest.executeSimple();

            // The capability lookup is a second request. It runs only on-premise, for ids that are
            // not path ids, and on servers at FF_VERSION_2_1 or later. Its TestResults set is
            // grafted into the FLD_INFO binder, so callers read both from one object.
            if (!syncClient.isCloud() && !IdMapper.isPathId(folderId))
            {
                if (syncClient.isFFAtLeast(ServerInfo.FF_VERSION_2_1))
                {
                    DataBinder onPremUserCaps = getOnPremiseFolderUserCapabilities(folderId);
                    dataBinder.addResultSet("TestResults", onPremUserCaps.getResultSet("TestResults"));
                }
            }

            return dataBinder;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting item information", e);
        }
    }

    @Override
    public File getFile(String fileId) throws SyncException
    {
        // Cloud files are read through FLD_INFO by GUID with no revision label, which gives the
        // current revision.
        if (syncClient.isCloud)
        {
            DataBinder dataBinder = getFolderedFileInfoCloudOnly(fileId, null);

            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(dataBinder, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, dataBinder.getLocal("IdcService"), null, null);
        }
        else
        {
            //on premise - get the data from DOC_INFO_BY_NAME (uses dDocName)
            DataBinder dataBinder = getDocInfoByNameOnPremiseOnly(fileId);
            // On-premise the result is read from DOC_INFO and mapped with the capability map built
            // from the same binder.
            IdcDataObjectWrapper docInfo = new IdcDataObjectWrapper(dataBinder, "DOC_INFO");
            HashMap<String, DataObject> onPremOpsTestResults = processOnPremiseTestResults(dataBinder);
            return syncClient.itemMapper.fileInfo(docInfo, dataBinder.getLocal("IdcService"), null, onPremOpsTestResults);
        }
    }

    private DataBinder getDocInfoByNameOnPremiseOnly(String fileId) throws SyncException
    {
        // Only dDocName ids are accepted. The id is converted by todDocName before it is sent, and
        // the Latest selection method picks the newest revision.
        idMapper.validateId(fileId, "dDocName:");
        try
        {
            IdcRequestBuilder idcRequest = idcGET("DOC_INFO_BY_NAME");
            idcRequest.param("dDocName", IdMapper.todDocName(fileId));
            idcRequest.param("RevisionSelectionMethod", "Latest");
            idcRequest.param("doMarkFavorites", true);

            DataBinder dataBinder = idcRequest.executeSimple();

            // The capability lookup runs only on FF_VERSION_2_1 or later. When the document is
            // also filed in a folder (fFileGUID is not blank), the file id derived from that GUID
            // joins the query; otherwise the query names only the content item and its dID.
            if (syncClient.isFFAtLeast(ServerInfo.FF_VERSION_2_1))
            {
                DataObject localData = dataBinder.getLocalData();
                String folderId = null;
                if (StringUtils.stripToNull(localData.get("fFileGUID")) != null)
                {
                    folderId = IdMapper.idFromFileGUID(localData.get("fFileGUID"));
                }

                DataBinder onPremUserCaps = getOnPremiseUserCapabilities(folderId, fileId, localData.get("dID"));
                dataBinder.addResultSet("TestResults", onPremUserCaps.getResultSet("TestResults"));
            }

            return dataBinder;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting item information", e);
        }
    }

    private DataBinder getOnPremiseUserCapabilities(String folderId, String fileId, String dID) throws SyncException
    {
        // Builds testedItems in one of three forms. With fileId F and dID 42: no folder id gives
        // "F,dID:42", a non-folder id G gives "G,F,dID:42", and a folder id is sent alone,
        // ignoring F and 42.
        String item;
        if (folderId == null)
        {
            item = fileId + ",dID:" + dID;
        }
        else if (!IdMapper.isFolderId(folderId))
        {
            item = folderId + "," + fileId + ",dID:" + dID;
        }
        else
        {
            item = folderId;
        }

        try
        {
            IdcRequestBuilder idcRequest = idcGET("FLD_TEST_USER_CAPABILITIES");
            idcRequest.param("testedItems", item);
            // The response carries a TestResults result set covering the eight capabilities listed
            // here.
            idcRequest.param("testedCapabilities", "CREATE_CHILD_FOLDER,CREATE_CHILD_DOCUMENT,UPDATE_METADATA,DELETE,CHECK_OUT,CANCEL_CHECK_OUT,COPY,MOVE");
            return idcRequest.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting user capabilities on item", e);
        }
    }

    private DataBinder getOnPremiseFolderUserCapabilities(String folderId) throws SyncException
    {
        // Passing only the folder id selects the branch that sends the folder id alone, provided
        // it is a folder id.
        return getOnPremiseUserCapabilities(folderId, null, null);
    }

    private DataBinder getFolderedFileInfoCloudOnly(String fileId, String revisionId) throws SyncException
    {
        // Cloud-only lookup by file GUID. A revision id, when given, is validated and sent as
        // dRevLabel; with none, the current revision comes back.
        idMapper.validateId(fileId, "fFileGUID:");

        try
        {
            IdcRequestBuilder idcRequest = idcGET("FLD_INFO");
            idcRequest.param("item", fileId);

            if (revisionId != null)
            {
                idcRequest.param("dRevLabel", idMapper.validateRevision(revisionId, false));
            }

            this.addPublicLinkParam(idcRequest);
            FrameworkFoldersUtils.addFFMagicFlags(syncClient, idcRequest);

            return idcRequest.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting item information", e);
        }
    }

    @Override
    public File getFile(String fileId, String revisionId) throws InvalidRequestException, ResourceNotFoundException
    {
        if (syncClient.isCloud)
        {
            // Cloud reads use the same FLD_INFO path as the single-argument getFile, now with a
            // revision label.
            DataBinder dataBinder = getFolderedFileInfoCloudOnly(fileId, revisionId);

            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(dataBinder, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, dataBinder.getLocal("IdcService"), null, null);
        }
        else
        {
            // On-premise a specific revision is read through DOC_INFO. Both the DOC_INFO and
            // FileInfo sets are wrapped before mapping with the capability map.
            DataBinder dataBinder = getDocInfo(fileId, revisionId);
            IdcDataObjectWrapper docInfo = new IdcDataObjectWrapper(dataBinder, "DOC_INFO", "FileInfo");
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(dataBinder, docInfo);
            HashMap<String, DataObject> onPremOpsTestResults = processOnPremiseTestResults(dataBinder);
            return syncClient.itemMapper.fileInfo(fileInfo, dataBinder.getLocal("IdcService"), null, onPremOpsTestResults);
        }
    }

    private DataBinder getDocInfo(String fileId, String revisionId) throws InvalidRequestException, ResourceNotFoundException
    {
        // Both id kinds pass validation, but only the validated revision is sent, as dID. The
        // revision id alone therefore selects the document; fileId only affects the EXPIRED check
        // below.
        idMapper.validateId(fileId, "fFileGUID:", "dDocName:");
        String rev = idMapper.validateRevision(revisionId, false);

        try
        {
            IdcRequestBuilder idcRequest = idcGET("DOC_INFO");
            idcRequest.param("dID", rev);

            FrameworkFoldersUtils.addFFMagicFlags(syncClient, idcRequest);

            DataBinder response = idcRequest.executeSimple();
            String dStatus = response.getLocal("dStatus");
            // A foldered file id whose revision has status EXPIRED is reported as not found. A
            // dDocName id gets the expired revision back unchanged.
            if (IdMapper.isFileId(fileId) && dStatus.equals("EXPIRED"))
            {
                throw exceptionFactory.createException(ResourceNotFoundException.class, "Error getting item information");
            }

            return response;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting item information", e);
        }
    }

    private void verifySomethingToUpdate(Object... somethingToUpdate)
    {
        // Returns at the first non-null argument and throws only when every argument is null. An
        // empty description string therefore counts as an update, since only null is tested.
        for (Object obj : somethingToUpdate)
        {
            if (obj != null)
            {
                return;
            }
        }
        throw invalidRequest("Can not update item, no new parent id or new name was specified");
    }

    @Override
    public Folder updateFolder(String folderId, Folder folder) throws SyncException
    {
        // The name is trimmed to null, so a blank name means no rename. The description is kept
        // exactly as given, so an empty string is still sent.
        String id = StringUtils.trimToNull(folderId);
        String newName = StringUtils.trimToNull(folder.getName());
        String newDescription = folder.getDescription();

        // Throws when both values are null, before any request is made.
        verifySomethingToUpdate(newName, newDescription);
        Folder updatedFolder;

        if (newName == null && newDescription == null)
        {
            // Reads the folder back without editing it, using the service name echoed in the
            // response.
            DataBinder dataBinder = getFolderInternal(id);
            updatedFolder = folderInfo(new IdcDataObjectWrapper(dataBinder, "FolderInfo"), dataBinder.getLocal("IdcService"));
        }
        else
        {
            // Sends whichever of name and description is non-null in one FLD_EDIT_FOLDER request.
            updatedFolder = updateFolderMeta(id, newName, newDescription);
        }

        return updatedFolder;

    }

    @Override
    public File updateFile(String fileId, File file) throws SyncException
    {
        // The name is trimmed so a blank name is not sent. The id is validated before the update
        // check, so an invalid id fails first even when nothing would change.
        String id = StringUtils.trimToNull(fileId);
        String newName = StringUtils.trimToNull(file.getName());
        String newDescription = file.getDescription();
        idMapper.validateId(id, "fFileGUID:", "dDocName:");

        verifySomethingToUpdate(newName, newDescription);

        return updateFileMeta(id, newName, newDescription);
    }

    @Override
    public File moveFile(String sourceFileId, String newParentId, ConflictResolutionMethod crm) throws SyncException
    {
        String id = StringUtils.trimToNull(sourceFileId);
        // Only file GUIDs pass validation here, and unfiled ids are rejected as well, before any
        // request is made.
        idMapper.validateId(id, "fFileGUID:");
        if (IdMapper.isUnfiledId(id))
        {
            throw invalidRequest("Can not update item, no new parent id or new name was specified");
        }

        // The move response is kept because, on-premise, the moved file's dDocName is read from
        // its ItemsMoved rows.
        DataBinder dataBinder = moveItem(id, newParentId, crm);

        DataBinder fileInfo;
        if (syncClient.isCloud)
        {
            // Cloud files keep their GUID after the move, so the file is read again by the same
            // id.
            fileInfo = getFolderedFileInfoCloudOnly(id, null);
        }
        else
        {
            List<DataObject> itemsMoved = IdcUtils.getResultSetRows(dataBinder, "ItemsMoved");

            String dDocName = null;
            // Exactly one ItemsMoved row is expected for a single-file move. Zero or several rows,
            // or a row without dDocName, end in ResourceNotFoundException.
            if (itemsMoved.size() == 1)
            {
                dDocName = itemsMoved.get(0).get("dDocName");
            }
            if (dDocName == null)
            {
                throw new ResourceNotFoundException("File missing in response from move", null);
            }
            else
            {
                fileInfo = getDocInfoByNameOnPremiseOnly(IdMapper.idFromdDocName(dDocName));
            }
        }

        // The service name comes from the re-read response, not from FLD_MOVE, so the mapper sees
        // the lookup service.
        return fileInfo(new IdcDataObjectWrapper(fileInfo, "FileInfo"), fileInfo.getLocal("IdcService"));
    }

    @Override
    public Folder moveFolder(String sourceFolderId, String newParentId, ConflictResolutionMethod crm) throws SyncException
    {
        String id = StringUtils.trimToNull(sourceFolderId);

        // After FLD_MOVE the folder is fetched by the same id, so the returned Folder reflects its
        // new parent.
        moveItem(id, newParentId, crm);
        DataBinder folderInfo = getFolderInternal(id);

        return folderInfo(new IdcDataObjectWrapper(folderInfo, "FolderInfo"), folderInfo.getLocal("IdcService"));
    }

    private DataBinder moveItem(String itemId, String newParentId, ConflictResolutionMethod crm) throws SyncException
    {
        // A single move reuses the batch path with a one-element list, so validation and the
        // request stay the same.
        return moveItems(Collections.singletonList(itemId), newParentId, crm);
    }

    @Override
    public DataBinder moveItems(List<String> itemIds, String newParentId, ConflictResolutionMethod crm) throws SyncException
    {
        // All ids are validated before the destination alias is resolved. The ids are then joined
        // with commas, for example [a, b] becomes "a,b", and moved in one FLD_MOVE request whose
        // raw binder is returned.
        idMapper.validateIds(itemIds);
        String destination = idMapper.unaliasFolderGUID(newParentId, getUserId());

        try
        {
            IdcRequestBuilder idcRequest = idcPOST("FLD_MOVE");
            idcRequest.param("destination", destination);
            idcRequest.param("items", StringUtils.join(itemIds, ','));
            idcRequest.param(crm);

            this.addPublicLinkParam(idcRequest);

            return idcRequest.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error moving items", e);
        }
    }

    @Override
    public DataBinder copyItems(List<String> itemIds, String newParentId, ConflictResolutionMethod crm) throws SyncException
    {
        // Mirrors moveItems with FLD_COPY: the same validation, alias resolution, comma joining
        // and conflict method, and the raw binder is returned.
        idMapper.validateIds(itemIds);
        String destination = idMapper.unaliasFolderGUID(newParentId, getUserId());

        try
        {
            IdcRequestBuilder idcRequest = idcPOST("FLD_COPY");
            idcRequest.param("destination", destination);
            idcRequest.param("items", StringUtils.join(itemIds, ','));
            idcRequest.param(crm);

            this.addPublicLinkParam(idcRequest);

            return idcRequest.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error copying items", e);
        }
    }

    private File updateFileMeta(String fileId, String newName, String newDescription) throws SyncException
    {
        IdcRequestBuilder idcRequest;
        idMapper.validateId(fileId, "fFileGUID:", "dDocName:");

        try
        {
            // Two request shapes. A GUID id edits the foldered file through FLD_EDIT_FILE. A
            // dDocName id first looks up the latest revision, then updates that revision's
            // metadata.
            if (IdMapper.isFileId(fileId))
            {
                // we have fFileGUID
                idcRequest = idcPOST("FLD_EDIT_FILE");
                idcRequest.param("item", fileId);
                if (newName != null)
                {
                    // A rename always uses FailDuplicates here; no caller-supplied conflict method
                    // applies.
                    idcRequest.param("fFileName", newName);
                    idcRequest.param("ConflictResolutionMethod", "FailDuplicates");
                }

                if (!syncClient.isCloud())
                {
                    idcRequest.param("doMarkFavorites", true);
                }
            }
            else
            {
                // we have dDocName only
                String dDocName = IdMapper.todDocName(fileId);
                // The extra DOC_INFO_BY_NAME call supplies the dID of the latest revision, which
                // is sent alongside dDocName.
                DataBinder dataBinder = getDocInfoByNameOnPremiseOnly(fileId);
                DataObject dataObject = IdcUtils.getDataObject(dataBinder, "DOC_INFO");

                idcRequest = idcPOST("UPDATE_AND_GET_NEW_DOCINFO");

                // identify the latest revision to update
                idcRequest.param("dDocName", dDocName);
                idcRequest.param("dID", dataObject.get("dID"));

                if (newName != null)
                {
                    // rename through dOriginalName
                    idcRequest.param("dOriginalName", newName);
                    // Renaming an unfiled document changes its dOriginalName, which needs
                    // allowUpdateOriginalName set.
                    idcRequest.param("allowUpdateOriginalName", "1");
                    idcRequest.param("ConflictResolutionMethod", "FailDuplicates");
                }
            }

            if (newDescription != null)
            {
                // The description goes out under the mapper's description field in either request
                // shape, and only when it is non-null.
                idcRequest.param(syncClient.itemMapper.getFileDescriptionField(), newDescription);
            }

            this.addPublicLinkParam(idcRequest);

            DataBinder dataBinder = idcRequest.executeSimple();

            // The result set follows the request shape: FileInfo for a GUID id, DOC_INFO for a
            // dDocName id.
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(dataBinder, IdMapper.isFileId(fileId) ? "FileInfo" : "DOC_INFO");
            return fileInfo(fileInfo, dataBinder.getLocal("IdcService"));
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error renaming item", e);
        }
    }

    private Folder updateFolderMeta(String folderId, String newName, String newDescription) throws SyncException
    {
        // Only folder GUID ids are accepted. Either field may be null and is then left out of the
        // request.
        idMapper.validateId(folderId, "fFolderGUID:");

        try
        {
            IdcRequestBuilder idcRequest = idcPOST("FLD_EDIT_FOLDER");
            idcRequest.param("item", folderId);
            if (newName != null)
            {
                idcRequest.param("fFolderName", newName);
                // A folder rename, like a file rename, always uses FailDuplicates.
                idcRequest.param("ConflictResolutionMethod", "FailDuplicates");

            }
            if (newDescription != null)
            {
                idcRequest.param("fFolderDescription", newDescription);
            }

            this.addPublicLinkParam(idcRequest);

            DataBinder response = idcRequest.executeSimple();
            return folderInfo(new IdcDataObjectWrapper(response, "FolderInfo"), "FLD_EDIT_FOLDER");
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error renaming item", e);
        }
    }

    @Override
    @Deprecated
    public FileContent getFileContent(String fileId, String revisionId) throws SyncException
    {
        // Delegates with no eTag, so no If-None-Match header is sent.
        return getFileContent(fileId, revisionId, null);
    }

    @Override
    public FileContent getFileContent(String fileId, String revisionId, String etag) throws SyncException
    {

        try
        {
            IdcRequestBuilder idcRequest = idcGET("GET_FILE");

            // Id and revision parameters come from addGetFileParams, which GET_THUMBNAIL shares.
            addGetFileParams(idcRequest, fileId, revisionId);

            idcRequest.param("AllowIdcFileBytes", 1);
            idcRequest.param("noSaveAs", 0);

            if (etag != null)
            {
                // With an eTag the request becomes conditional. Whatever comes back is handed to
                // createFileContent, which throws unless the response is a stream.
                idcRequest.header("If-None-Match", etag);
            }

            this.addPublicLinkParam(idcRequest);

            ServiceResponse response = idcRequest.execute();
            return createFileContent(response, fileId, revisionId);
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting document content", e);
        }
    }

    protected void addGetFileParams(IdcRequestBuilder builder, String fileId, String revisionId)
    {
        // Builds the parameters that select which content GET_FILE or GET_THUMBNAIL returns.
        // validateRevision is called with true here and with false elsewhere in this class, and
        // its two symbolic results choose a revision by method instead of by number.
        idMapper.validateId(fileId, "fFileGUID:", "dDocName:");

        String rev = idMapper.validateRevision(revisionId, true);

        boolean isLatest = "@latest".equals(rev);
        boolean isLatestRelease = "@latestReleased".equals(rev);

        if (isLatest || isLatestRelease)
        {
            // A GUID id sends only "item", so @latest and @latestReleased produce the same
            // parameters. An unfiled id sends dDocName with Latest or LatestReleased. An id of any
            // other kind adds no identifying parameter.
            if (IdMapper.isFileId(fileId))
            {
                builder.param("item", fileId);
            }
            else if (IdMapper.isUnfiledId(fileId))
            {
                builder.param("dDocName", IdMapper.todDocName(fileId));
                builder.param("RevisionSelectionMethod", isLatest ? "Latest" : "LatestReleased");
            }
        }
        else
        {
            // A numbered revision goes out as item plus dRevLabel on cloud. On-premise it is sent
            // as dID alone, without the file id.
            if (syncClient.isCloud)
            {
                builder.param("item", fileId);
                builder.param("dRevLabel", rev);
            }
            else
            {
                builder.param("dID", rev);
            }
        }

    }

    @Override
    public void deleteFolderedItem(String itemId) throws InvalidIdException, ResourceNotFoundException
    {
        // Accepts file or folder GUIDs and purges them directly. The workflow and checkout checks
        // that deleteItems applies are skipped, and this method does not check whether the client
        // is on the cloud.
        idMapper.validateId(itemId, "fFileGUID:", "fFolderGUID:");
        deleteOnPremiseFolderedItems(Collections.singletonList(itemId));
    }

    @Override
    public void deleteItem(Item item) throws InvalidIdException, ResourceNotFoundException
    {
        // A one-element list, so a single delete follows the same routing as a batch.
        deleteItems(Collections.singletonList(item));
    }

    @Override
    public void deleteItems(Collection<Item> items) throws SyncException
    {
        // Batch deletion is on-premise only; cloud clients get UnsupportedOperationException.
        if (syncClient.isCloud)
        {
            throw new UnsupportedOperationException();
        }

        List<String> folderedItemsIds = new ArrayList<>();
        List<String> simpleFileIds = new ArrayList<>();

        for (Item item : items)
        {
            // Every id is validated before any delete request, so one bad id stops the whole batch
            // with nothing removed.
            idMapper.validateId(item.getId());
            if (item.isFile())
            {

                File file = (File) item;
                DocumentMetadata docMeta = file.getDocumentMetadata();
                boolean isCheckedOutByUser = docMeta != null && docMeta.getdCheckoutUser() != null;
                // A file goes to the foldered purge only when it is not unfiled and is either a
                // shortcut or neither in workflow nor checked out. For example, a foldered file
                // with a dCheckoutUser set is deleted by its revision dID instead.
                boolean deleteTheContentItem = !IdMapper.isUnfiledId(item.getId()) && (file.isShortcut() || (!file.isInWorkflow() && !isCheckedOutByUser));
                if (deleteTheContentItem)
                {
                    folderedItemsIds.add(item.getId());
                }
                else
                {
                    simpleFileIds.add(file.getDocumentMetadata().getdId());
                }
            }
            else
            {
                // Folders always go through the foldered purge.
                folderedItemsIds.add(item.getId());
            }
        }

        // Foldered items are purged in one request before the dID deletions. An exception in the
        // first step means the second never runs.
        if (!folderedItemsIds.isEmpty())
        {
            deleteOnPremiseFolderedItems(folderedItemsIds);
        }
        if (!simpleFileIds.isEmpty())
        {
            deleteOnPremiseFilesByDID(simpleFileIds);
        }

    }

    protected void deleteOnPremiseFolderedItems(Collection<String> itemIds) throws SyncException
    {
        try
        {
            // Every id goes into one FLD_DELETE request, joined by IdMapper.getIdStringFromList.
            IdcRequestBuilder idcRequest = idcPOST("FLD_DELETE");
            idcRequest.param("items", IdMapper.getIdStringFromList(itemIds));
            idcRequest.param("isMoveToTrash", "0");  // purge instead of moving to trash
            idcRequest.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting item", e);
        }

    }

    private void deleteOnPremiseFilesByDID(Collection<String> fileIds) throws SyncException
    {
        try
        {
            // One DELETE_DOC request per dID, in list order. An error stops the loop, leaving the
            // earlier revisions deleted and the later ones untouched.
            for (String dID : fileIds)
            {
                IdcRequestBuilder idcRequest = idcPOST("DELETE_DOC");
                idcRequest.param("dID", dID);
                idcRequest.executeSimple();
            }

        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting content item using its dID", e);
        }

    }

    @Override
    public File updateFileContent(String parentId, String fileId, String revisionId, FileContent fileContent) throws SyncException
    {
        // Defaults the conflict method to FailDuplicates.
        return updateFileContent(parentId, fileId, revisionId, fileContent, ConflictResolutionMethod.FailDuplicates);
    }

    @Override
    public File updateFileContent(String parentId, String fileId, String revisionId, FileContent fileContent, ConflictResolutionMethod crm) throws SyncException
    {
        // Builds a revision checkin. The parent id is passed through and is sent only when it is
        // not null.
        return updateFileContent(CheckinRequest.checkinRev(fileId, revisionId).parentId(parentId).content(fileContent).conflictResolutionMethod(crm));
    }

    @Override
    public File updateFileContent(CheckinRequest checkinRequest)
    {
        if (checkinRequest.content == null)
        {
            throw invalidRequest("No file content is specified for file");
        }

        // The revision is validated before the file id, and both before the try. Invalid input
        // therefore fails without the content being closed.
        String rev = idMapper.validateRevision(checkinRequest.revisionId, false);

        idMapper.validateFileId(checkinRequest.id);

        File file;
        try
        {
            IdcRequestBuilder idcPost = idcPOST("CHECKIN_UNIVERSAL");
            idcPost.param("primaryFile", checkinRequest.content);
            idcPost.param(checkinRequest.conflictResolutionMethod);
            idcPost.param("ClearReservation", checkinRequest.clearReservation);

            String description = StringUtils.trimToNull(checkinRequest.description);
            if (description != null)
            {
                idcPost.param(syncClient.itemMapper.getFileDescriptionField(), description);
            }

            if (checkinRequest.reservedById != null)
            {
                idcPost.param("ReservedBy", checkinRequest.reservedById);
            }

            if (checkinRequest.parentId != null)
            {
                idcPost.param("parent", checkinRequest.parentId);
            }

            // An eTag saved by an earlier checkin or download makes the upload conditional through
            // If-Match.
            String eTag = checkinRequest.content.getETag();
            if (eTag != null)
            {
                idcPost.header("If-Match", eTag);
            }

            // On-premise the validated revision is sent as dID together with isForceCheckout=1.
            // Cloud checkins name the item without a revision number.
            if (!syncClient.isCloud())
            {
                idcPost.param("dID", rev);
                idcPost.param("isForceCheckout", "1");
            }

            // unfiled items are addressed by dDocName, foldered ones by item
            if (IdMapper.isUnfiledId(checkinRequest.id))
            {
                idcPost.param("dDocName", IdMapper.todDocName(checkinRequest.id));
            }
            else
            {
                idcPost.param("item", checkinRequest.id);
            }
            this.addPublicLinkParam(idcPost);

            ServiceResponse response = idcPost.execute();
            // The content object takes the new eTag even though the content is closed in the
            // finally block.
            checkinRequest.content.setETag(response.getHeader("eTag"));

            DataBinder responseAsBinder = response.getResponseAsBinder();

            // A response flagging isInTrash becomes ResourceIsInTrashException before any mapping.
            if (responseAsBinder.getLocalData().getBoolean("isInTrash", false))
            {
                throw new ResourceIsInTrashException();
            }

            if (!syncClient.isCloud())
            {
                String returnedValue = responseAsBinder.getLocalData().get("item");
                // On-premise, a GUID id that comes back as a different item is re-read with
                // getFile. Otherwise a GUID id maps from FileInfo and an unfiled id from DOC_INFO.
                if (IdMapper.isFileId(checkinRequest.id) && !checkinRequest.id.equals(returnedValue))
                {
                    // the returned item differs from the requested one - reload the file
                    file = getFile(checkinRequest.id);
                }
                else
                {
                    boolean isUnfiled = !IdMapper.isFileId(checkinRequest.id);
                    IdcDataObjectWrapper infoResponse = new IdcDataObjectWrapper(responseAsBinder, isUnfiled ? "DOC_INFO" : "FileInfo");

                    file = fileInfo(infoResponse, "CHECKIN_UNIVERSAL");
                }
            }
            else
            {
                IdcDataObjectWrapper infoResponse = new IdcDataObjectWrapper(responseAsBinder, "FileInfo");
                file = fileInfo(infoResponse, "CHECKIN_UNIVERSAL");
            }
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error creating new version of document", e);
        }
        finally
        {
            // Closes the content on every path once the try is entered, including the trash
            // exception and the getFile reload.
            checkinRequest.content.close();
        }

        return file;
    }

    @Override
    public ItemList getPersonalItems(FolderBrowseRequest folderBrowseRequest) throws SyncException
    {
        // Personal browsing is available only on cloud servers.
        if(!syncClient.isCloud())
        {
            throw invalidRequest("Service not available for this type of server.");
        }

        IdcRequestBuilder idcRequestBuilder = idcGET("FLD_BROWSE_PERSONAL");
        // The parent id picks the source: @sharedWithMe sends "shared", @me sends "owned", and
        // null or @cloudHome sends no source. Any other value is rejected before the browse runs.
        if(StringUtils.equals(folderBrowseRequest.parentId, "@sharedWithMe"))
        {
            idcRequestBuilder.param("source", "shared");
        }
        else if(StringUtils.equals(folderBrowseRequest.parentId, "@me"))
        {
            idcRequestBuilder.param("source", "owned");
        }
        else if(!(folderBrowseRequest.parentId == null || folderBrowseRequest.parentId.equals("@cloudHome")))
        {
            throw invalidRequest("Invalid folder browse personal source: {0}", folderBrowseRequest.parentId);
        }

        return getBrowseItemList(idcRequestBuilder, folderBrowseRequest);
    }

    @Override
    public ItemList getFolderItems(FolderBrowseRequest folderBrowseRequest) throws SyncException
    {
        // The parent id may expand to a comma-separated list. For example, two folders give "a,b",
        // which on-premise also turns on doRetrieveUniqueLinks.
        String items = idMapper.unaliasFolderGUIDList(folderBrowseRequest.parentId, getUserId());
        IdcRequestBuilder idcRequest = idcGET("FLD_BROWSE");

        idcRequest.param("items", items);

        if (!syncClient.isCloud())
        {
            if (StringUtils.contains(items, ','))
            {
                idcRequest.param("doRetrieveUniqueLinks", true);
            }

            // Target info is requested on-premise so that getBrowseItemList can swap shortcut
            // targets for entries from ChildTargetFolders.
            idcRequest.param("doRetrieveTargetInfo", true);

            // @workflowUser lists the user's workflow queue. @checkedOutItemsMine adds a QueryText
            // that matches dCheckoutUser against the client's user name.
            if(folderBrowseRequest.parentId.equals("@workflowUser"))
            {
                idcRequest.param("isUserQueue", "1");
            }
            else if(folderBrowseRequest.parentId.equals("@checkedOutItemsMine"))
            {
                QueryTextBuilder queryTextBuilder = new QueryTextBuilder();
                queryTextBuilder.matches("dCheckoutUser", syncClient.username);
                idcRequest.param("QueryText", queryTextBuilder.toString());
            }
        }
        else
        {
            // Cloud listings get the public-link parameter; on-premise listings do not.
            this.addPublicLinkParam(idcRequest);
        }

        return getBrowseItemList(idcRequest, folderBrowseRequest);
    }

    protected ItemList getBrowseItemList(IdcRequestBuilder idcRequest, FolderBrowseRequest folderBrowseRequest) throws SyncException
    {
        try
        {
            DataBinder dataBinder = wccRunBrowseService(idcRequest, folderBrowseRequest);

            DataResultSet folderInfoRs = dataBinder.getResultSet("FolderInfo");
            IdcDataObjectWrapper parent = null;
            Folder fParent = null;

            // A parent is mapped only when FolderInfo has exactly one row. A missing set or
            // several rows leave the list without a parent folder.
            if (folderInfoRs != null && folderInfoRs.getRows().size() == 1)
            {
                parent = new IdcDataObjectWrapper(dataBinder, "FolderInfo");
            }

            int totalFileCount = 0;
            int totalFolderCount = 0;
            int totalItemsCount = 0;

            DataObject responseLocalData = dataBinder.getLocalData();

            // Each count is clamped with Math.max, so a negative value such as -1 becomes 0 and a
            // value such as 12 stays 12.
            totalFileCount = responseLocalData.getInteger("TotalChildFilesCount");
            totalFileCount = Math.max(0, totalFileCount);

            totalFolderCount = responseLocalData.getInteger("TotalChildFoldersCount");
            totalFolderCount = Math.max(0, totalFolderCount);

            totalItemsCount = responseLocalData.getInteger("TotalChildItemsCount");
            totalItemsCount = Math.max(0, totalItemsCount);

            int currentFileCount = responseLocalData.getInteger("numFiles");
            currentFileCount = Math.max(0, currentFileCount);

            int currentFolderCount = responseLocalData.getInteger("numFolders");
            currentFolderCount = Math.max(0, currentFolderCount);


            HashMap<String, DataObject> onPremOpsTestResults = processOnPremiseTestResults(dataBinder);
            if (parent != null)
            {
                // The parent goes through the five-argument folderInfo overload. Each child is
                // then mapped with the raw parent wrapper and this parent's capability map.
                fParent = syncClient.itemMapper.folderInfo(parent, idcRequest.getService(), null, true, onPremOpsTestResults);
            }

            List<Item> items = processResultsSets(dataBinder, idcRequest.getService(), parent, fParent, onPremOpsTestResults);

            if (!syncClient.isCloud())
            {
                // The request carried filterFavorites, so every returned item is flagged as a
                // favorite on the client side.
                if (folderBrowseRequest.filterFavorites)
                {
                    for (Item item : items)
                    {
                        item.setFavorite(true);
                    }
                }

                // replace shortcut targets with the folder info from ChildTargetFolders
                Map<String, Item> folderMap = new HashMap<>();

                // Targets are matched by id. A shortcut whose target id appears among the
                // ChildTargetFolders rows gets that fully mapped folder; unmatched targets stay as
                // mapped. If two rows share an id, the later row wins.
                List<DataObject> folderInfoViews = IdcUtils.getResultSetRows(dataBinder, "ChildTargetFolders");

                for (DataObject view : folderInfoViews)
                {
                    IdcDataObjectWrapper targetFileObj = new IdcDataObjectWrapper(view);
                    Item folder = syncClient.itemMapper.folderInfo(targetFileObj, idcRequest.getService(), parent);
                    folderMap.put(folder.getId(), folder);
                }

                if (!folderMap.isEmpty())
                {
                    for (Item compl : items)
                    {
                        Item target = compl.getTarget();
                        if (target != null)
                        {
                            Item folder = folderMap.get(target.getId());
                            if (folder != null)
                            {
                                compl.setTarget(folder);
                            }
                        }
                    }
                }
            }

            PaginationParams pagination = folderBrowseRequest.pagination;
            // Offset and limit are echoed from the request. The total comes from
            // TotalChildItemsCount, not from the number of items returned.
            ItemList itemList = new ItemList(items, pagination.getOffset(), pagination.getLimit(), totalItemsCount);
            itemList.setTotalFileCount(totalFileCount);
            itemList.setTotalFolderCount(totalFolderCount);
            if (fParent != null)
            {
                itemList.setParentFolder(fParent);
            }
            return itemList;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error listing child items", e);
        }
    }

    private HashMap<String, DataObject> processOnPremiseTestResults(DataBinder dataBinder)
    {
        // Returns null, not an empty map, on cloud or when TestResults has no rows, so mappers
        // receiving it must accept null. Rows are keyed by dID, and a repeated dID keeps the last
        // row.
        HashMap<String, DataObject> onPremOpsTestResults = null;
        if (!syncClient.isCloud())
        {
            List<DataObject> testResults = IdcUtils.getResultSetRows(dataBinder, "TestResults");
            if (testResults.size() > 0)
            {
                onPremOpsTestResults = new HashMap<>();
                for (DataObject testResult : testResults)
                {
                    onPremOpsTestResults.put(testResult.get("dID"), testResult);
                }
            }
        }
        return onPremOpsTestResults;
    }


    private List<Item> processResultsSets(DataBinder dataBinder, String service, IdcDataObjectWrapper parent, Folder fParent, HashMap<String, DataObject> onPremOpsTestResults)
    {
        List<Item> items = new ArrayList<>();
        // A ChildItems set, from a combined browse, is mapped row by row in server order:
        // fItemType "File" gives a file and any other value a folder. Without that set, all
        // ChildFolders come first, then all ChildFiles.
        if (dataBinder.getResultSet("ChildItems") != null)
        {
            List<DataObject> childItems = IdcUtils.getResultSetRows(dataBinder, "ChildItems");
            for (DataObject childRow : childItems)
            {
                IdcDataObjectWrapper child = new IdcDataObjectWrapper(childRow);
                String fItemType = child.getString("fItemType");

                items.add(fItemType.equals("File") ? syncClient.itemMapper.fileInfo(child, service, parent, onPremOpsTestResults) : syncClient.itemMapper.folderInfo(child, service, parent, onPremOpsTestResults));
            }
        }
        else
        {
            List<DataObject> childFolders = IdcUtils.getResultSetRows(dataBinder, "ChildFolders");
            for (DataObject childRow : childFolders)
            {
                IdcDataObjectWrapper child = new IdcDataObjectWrapper(childRow);
                items.add(syncClient.itemMapper.folderInfo(child, service, parent, onPremOpsTestResults));
            }

            List<DataObject> childFiles = IdcUtils.getResultSetRows(dataBinder, "ChildFiles");
            for (DataObject childRow : childFiles)
            {
                IdcDataObjectWrapper child = new IdcDataObjectWrapper(childRow);
                items.add(syncClient.itemMapper.fileInfo(child, service, parent, onPremOpsTestResults));
            }
        }

        return items;
    }

    public DataBinder wccRunBrowseService(IdcRequestBuilder idcRequest, FolderBrowseRequest folderBrowseRequest) throws IdcClientException
    {
        // Pagination is checked first. Counts are added before the sort order, so any browse shape
        // that addCountsToFolderListingRequest rejects never reaches
        // addOrderByToFolderListingRequest, whose last branch assumes a combined listing.
        PaginationParams pagination = folderBrowseRequest.pagination;
        if (pagination == null)
        {
            throw invalidRequest("Invalid pagination settings");
        }

        FrameworkFoldersUtils.addFFMagicFlags(syncClient, idcRequest);

        // System folders are filtered out of every listing built here.
        idcRequest.param("doFilterSystemFolders", "1");

        addCountsToFolderListingRequest(idcRequest, folderBrowseRequest, pagination);

        if (folderBrowseRequest.hasKeyword())
        {
            // A keyword becomes two substring queries, one on file names and one on folder names,
            // so both kinds of item are narrowed.
            idcRequest.param("filesFilterQuery", QueryTextBuilder.queryText().substring("fFileName", folderBrowseRequest.keyword));
            idcRequest.param("foldersFilterQuery", QueryTextBuilder.queryText().substring("fFolderName", folderBrowseRequest.keyword));

        }
        addFacetsToFolderListingRequest(idcRequest, folderBrowseRequest);
        addOrderByToFolderListingRequest(idcRequest, folderBrowseRequest);

        // Favorites filtering is requested only on-premise. getBrowseItemList checks the same flag
        // to mark the returned items.
        if (!syncClient.isCloud() && folderBrowseRequest.filterFavorites)
        {
            idcRequest.param("filterFavorites", true);
        }

        return idcRequest.executeSimple();
    }

    private void addCountsToFolderListingRequest(IdcRequestBuilder idcRequest, FolderBrowseRequest folderBrowseRequest, PaginationParams pagination)
    {

        // Chooses one of three paging shapes. Files-only paging works only on-premise;
        // folders-only paging works on-premise or for FLD_BROWSE_PERSONAL; both kinds together use
        // combined paging. Any other shape, such as files-only on cloud or neither kind, is
        // rejected. For example, offset 20 and limit 10 on an on-premise files-only browse send
        // fileStartRow=20, fileCount=10 and testedFileCount=10.
        if (folderBrowseRequest.includeFiles() && !folderBrowseRequest.includeFolders() && !syncClient.isCloud())
        {
            idcRequest.param("itemType", "File");
            idcRequest.param("fileStartRow", pagination.getOffset());
            idcRequest.param("fileCount", pagination.getLimit());
            idcRequest.param("testedFileCount", pagination.getLimit());

        }
        else if (folderBrowseRequest.includeFolders() && !folderBrowseRequest.includeFiles() && (idcRequest.getService().equals("FLD_BROWSE_PERSONAL") || !syncClient.isCloud()))
        {
            idcRequest.param("itemType", "Folder");
            idcRequest.param("folderStartRow", pagination.getOffset());
            idcRequest.param("folderCount", pagination.getLimit());
            if (!syncClient.isCloud())
            {
                idcRequest.param("testedFolderCount", pagination.getLimit());
            }
        }
        else if (folderBrowseRequest.includeFolders() && folderBrowseRequest.includeFiles())
        {
            // Trash browsing keeps the combined row parameters but does not send doCombinedBrowse
            // or foldersFirst.
            if(!idcRequest.getService().equals("FLD_BROWSE_TRASH"))
            {
                idcRequest.param("doCombinedBrowse", true);
                idcRequest.param("foldersFirst", true);
            }
            idcRequest.param("combinedStartRow", pagination.getOffset());
            idcRequest.param("combinedCount", pagination.getLimit());
            // On-premise, capability testing is sized to the page limit for both files and
            // folders.
            if (!syncClient.isCloud())
            {
                idcRequest.param("testedFileCount", pagination.getLimit());
                idcRequest.param("testedFolderCount", pagination.getLimit());
            }
        }
        else
        {
            throw invalidRequest("Invalid folder browse type");
        }
    }

    private void addOrderByToFolderListingRequest(IdcRequestBuilder idcRequest, FolderBrowseRequest folderBrowseRequest)
    {
        if (folderBrowseRequest.orderBy != null)
        {
            // The sort field is mapped by the file mapper for files-only listings, by the folder
            // mapper for folders-only listings, and by the folder mapper with its flag set to true
            // otherwise. These conditions mirror the paging shapes chosen earlier.
            String sortField = folderBrowseRequest.orderBy.getFieldName();

            if (folderBrowseRequest.includeFiles() && !folderBrowseRequest.includeFolders() && !syncClient.isCloud())
            {
                idcRequest.param("filesSortField", syncClient.itemMapper.mapFileField(sortField, false));
                idcRequest.param("filesSortOrder", folderBrowseRequest.orderBy.getSortOrder());

            }
            else if (folderBrowseRequest.includeFolders() && !folderBrowseRequest.includeFiles() && (idcRequest.getService().equals("FLD_BROWSE_PERSONAL") || !syncClient.isCloud()))
            {
                idcRequest.param("foldersSortField", ItemMapper.mapFolderField(sortField, false));
                idcRequest.param("foldersSortOrder", folderBrowseRequest.orderBy.getSortOrder());
            }
            else
            {
                // combined folder and file listing
                idcRequest.param("combinedSortField", ItemMapper.mapFolderField(sortField, true));
                idcRequest.param("combinedSortOrder", folderBrowseRequest.orderBy.getSortOrder());
            }
        }
    }

    private void addFacetsToFolderListingRequest(IdcRequestBuilder idcRequest, FolderBrowseRequest folderBrowseRequest)
    {
        if (folderBrowseRequest.hasFilters())
        {
            // Each filter is tried against both the file and the folder mapping. A mapper that
            // returns the name unchanged means the field does not apply to that kind, so it is
            // skipped for that side.
            List<String> filesFilterParams = new ArrayList<>(folderBrowseRequest.filters.size());
            List<String> foldersFilterParams = new ArrayList<>(folderBrowseRequest.filters.size());
            for (Map.Entry<String, String> entry : folderBrowseRequest.filters.entrySet())
            {
                String propertyName = entry.getKey();
                String propertyValue = entry.getValue();
                // The @me value is replaced by the current user id before it is sent.
                if (propertyValue.equals("@me"))
                {
                    propertyValue = getUserId();
                }

                String fieldMapped;

                fieldMapped = syncClient.itemMapper.mapFileField(propertyName, false);
                if (!propertyName.equals(fieldMapped))
                {
                    idcRequest.param(fieldMapped, propertyValue);
                    filesFilterParams.add(fieldMapped);
                }
                fieldMapped = ItemMapper.mapFolderField(propertyName, false);
                if (!propertyName.equals(fieldMapped))
                {
                    if(isFolderFieldAllowed(idcRequest, fieldMapped))
                    {
                        idcRequest.param(fieldMapped, propertyValue);
                        foldersFilterParams.add(fieldMapped);
                    }
                }
            }
            // Once any filter exists, both name lists are always sent, possibly empty. For
            // example, a filter that only the file mapper maps is sent once and listed only in
            // filesFilterParams.
            idcRequest.param("filesFilterParams", filesFilterParams);
            idcRequest.param("foldersFilterParams", foldersFilterParams);
        }
    }

    private boolean isFolderFieldAllowed(IdcRequestBuilder idcRequest, String fieldMapped)
    {
        // Every mapped folder field is allowed except fApplication. That one passes only on
        // FLD_BROWSE_PERSONAL when the server supports Feature.SITES.
        return !(fieldMapped.equals("fApplication") && !(idcRequest.getService().equals("FLD_BROWSE_PERSONAL") && syncClient.getServerInfo().supports(Feature.SITES)));
    }

    public String getFilenameFromContentDisposition(String contentDisposition)
    {
        // Searches header elements first by name, then by their parameters. For "attachment;
        // filename=\"report.pdf\"" the element is "attachment", and its filename parameter yields
        // report.pdf. Returns null when no filename appears.
        HeaderElement[] contentDispositionHeaderElements = BasicHeaderValueParser.parseElements(contentDisposition, null);
        for (HeaderElement he : contentDispositionHeaderElements)
        {
            if ("filename".equals(he.getName()))
            {
                return he.getValue();
            }
            else
            {
                NameValuePair[] parameters = he.getParameters();
                for (NameValuePair np : parameters)
                {
                    if ("filename".equals(np.getName()))
                    {
                        return np.getValue();
                    }
                }
            }

        }
        return null;
    }

    FileContent createFileContent(ServiceResponse response, String fileId) throws SyncException
    {
        // Delegates without a revision, so a generated filename carries no revision suffix.
        return createFileContent(response, fileId, null);
    }

    FileContent createFileContent(ServiceResponse response, String fileId, String revisionId) throws SyncException
    {
        try
        {

            // Only streamed responses become content. Any other response type ends in a
            // SyncException with the download message.
            if (response.getResponseType() == ServiceResponse.ResponseType.STREAM)
            {
                InputStream inputStream = response.getResponseStream();
                String contentType = response.getHeader("Content-Type");
                // A missing or non-numeric Content-Length, as with chunked transfer, gives -1: the
                // size is not known.
                long contentLength = NumberUtils.toLong(response.getHeader("Content-Length"), -1);
                String filename = null;
                String contentDisposition = response.getHeader("Content-Disposition");
                if (contentDisposition != null)
                {
                    // A Content-Disposition header that has no filename leaves filename null; the
                    // generated name below is used only when the header is absent.
                    filename = getFilenameFromContentDisposition(contentDisposition);
                }
                else
                {
                    final String defaultExt;
                    // With no Content-Disposition, the name is built from the GUID and an
                    // extension taken from Content-Type after its last slash. For example,
                    // "image/jpeg" with revision 3 gives guid_3.jpeg. A type without a slash is
                    // used whole, and no Content-Type gives png.
                    String detectedContentExt = "png";
                    if (contentType != null)
                    {
                        int lastIndexOf = contentType.lastIndexOf("/");
                        if (lastIndexOf > -1)
                        {
                            detectedContentExt = contentType.substring(lastIndexOf + 1);
                        }
                        else
                        {
                            detectedContentExt = contentType;
                        }
                    }

                    defaultExt = detectedContentExt;
                    String guid = idMapper.toGUID(fileId);
                    filename = revisionId != null ? guid + "_" + revisionId + "." + defaultExt : guid + "." + defaultExt;
                }
                // The Last-Modified and eTag headers are carried into the content. The eTag is
                // what a later conditional download or checkin sends back.
                Calendar lastModifiedTimestamp = HttpDateConverter.convertStringToCalendar(response.getHeader("Last-Modified"));
                String etag = response.getHeader("eTag");

                return new FileContent(inputStream, contentType, contentLength, filename, lastModifiedTimestamp, etag);
            }
            else
            {
                DataBinder responseAsBinder = response.getResponseAsBinder();
                throw exceptionMapper.createSyncException("Error getting document content", null);
            }
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting document content", e);
        }
    }

    public static void validateItemName(boolean isFile, String itemName, boolean defaultAllowSpecialChars) throws InvalidNameException
    {
        // The checks do not form one chain. Length, leading space, trailing space and invalid
        // characters exclude each other, but each later reserved-word check overwrites
        // errorTypeFound and errorMessage when it matches. The last match wins, and only one
        // exception is thrown at the end.
        InvalidNameException.InvalidNameCauseEnum errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_UNKNOWN;
        String errorMessage = null;
        if (StringUtils.isBlank(itemName))
        {
            errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_EMPTY;
            errorMessage = "Empty names are not allowed. Please add a name";
        }
        else
        {
            // Both space patterns need a second character: " a" starts with a space and "a " ends
            // with one. A single space is already caught as blank.
            Pattern p = Pattern.compile("(^\\s.)");
            Pattern p_end = Pattern.compile("(.\\s$)");
            Pattern patternInvalidChars = null;
            if (isFile)
            {
                patternInvalidChars = Pattern.compile("[/*<>|?:\\\\\"]");
            }
            else
            {
                // Folder names also reject #, & and ^; file names allow them.
                patternInvalidChars = Pattern.compile("[/*<>|?:\\\\\"#&^]");
            }
            Matcher matcherStartsWith = p.matcher(itemName);
            Matcher matcherEndsWith = p_end.matcher(itemName);
            Matcher matcherInvalidCharts = patternInvalidChars.matcher(itemName);
            // More than 250 characters fails; exactly 250 passes.
            if(itemName.length() > 250)
            {
                errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_TOO_LONG;
                errorMessage = "The name is too long";
            }
            else if (matcherStartsWith.find())
            {
                errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_START_WITH_SPACE;
                errorMessage = "The name cannot start with a space";
            }
            else if (matcherEndsWith.find())
            {
                errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_END_WITH_SPACE;
                errorMessage = "The name cannot end with a space";
            }
            else if (matcherInvalidCharts.find())
            {
                //little checking if there any special chars
                errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INVALID_CHARS;
                errorMessage = "The name contains invalid characters (/\\*\"<>!?:)";
            }
            // check for internal words, ignoring case
            final String reservedKeywords = "^(\\.|\\.\\.|CON|PRN|AUX|CLOCK\\$|NUL|NULL|COM0|COM1|COM2|COM3|COM4|COM5|COM6|COM7|COM8|COM9|LPT0|LPT1|LPT2|LPT3|LPT4|LPT5|LPT6|LPT7|LPT8|LPT9)$";
            // Reserved names must match the whole name, ignoring case, so "con" fails but
            // "con.txt" passes.
            Matcher matcherReservedWords = Pattern.compile(reservedKeywords, Pattern.CASE_INSENSITIVE).matcher(itemName);
            if (matcherReservedWords.find())
            {
                errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                errorMessage = "The name cannot be an internal word";
            }
            // The root-level names are reserved only when defaultAllowSpecialChars is true.
            if (defaultAllowSpecialChars)
            {
                final String reservedKeywordsRoot = "^(Shared By Me|Shared With Me|Favorites|Trash|Personal Libraries)$";
                Matcher matcherReservedWordsRoot = Pattern.compile(reservedKeywordsRoot, Pattern.CASE_INSENSITIVE).matcher(itemName);
                if (matcherReservedWordsRoot.find())
                {
                    errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                    errorMessage = "The name cannot be an internal word";
                }
            }
            // Users and _shortcuts are reserved for every folder, and for files only when
            // defaultAllowSpecialChars is true.
            if (!isFile || (isFile && defaultAllowSpecialChars))
            {
                final String reservedKeywordRoot = "^(Users|_shortcuts)$";
                Matcher matcherReservedWordsRoot = Pattern.compile(reservedKeywordRoot, Pattern.CASE_INSENSITIVE).matcher(itemName);
                if (matcherReservedWordsRoot.find())
                {
                    errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                    errorMessage = "The name cannot be an internal word";
                }
            }
            final String reservedKeywordsFF = "^(REALITEMS|_REAL_ITEMS)$";
            Matcher matcherReservedWordsFF = Pattern.compile(reservedKeywordsFF, Pattern.CASE_INSENSITIVE).matcher(itemName);
            // These two names are reserved for every item, whatever the flags.
            if (matcherReservedWordsFF.find())
            {
                errorTypeFound = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                errorMessage = "The name cannot be an internal word";
            }
        }
        if (errorMessage != null)
        {
            throw new InvalidNameException(errorMessage, errorTypeFound, null);
        }
    }

    @Override
    public Iterable<String> reverseLookupFolderAliases(String folderId)
    {
        // Aliases are looked up in the context of the current user.
        return idMapper.reverseLookupAliases(folderId, getUserId());
    }

    @Override
    public FileContent getThumbnail(String fileId, String revisionId)
    {
        try
        {
            IdcRequestBuilder idcRequest = idcGET("GET_THUMBNAIL");
            // Uses the same id and revision parameters as a content download. No eTag is sent, so
            // the thumbnail is never fetched conditionally.
            addGetFileParams(idcRequest, fileId, revisionId);
            addPublicLinkParam(idcRequest);
            ServiceResponse response = idcRequest.execute();
            return createFileContent(response, fileId, revisionId);
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting item thumbnail", e);
        }
    }

    @Override
    public List<Folder> getFolderPaths(String itemId, boolean includeSelf)
    {
        idMapper.validateId(itemId);
        // Whether the item is a folder decides below whether its own row can be kept and how the
        // last row's id is built.
        boolean isFolder = IdMapper.isFolderId(itemId);
        try
        {
            IdcRequestBuilder idcRequest = idcGET("FLD_GET_PATH_FOLDERS");
            idcRequest.param("items", itemId);
            addPublicLinkParam(idcRequest);

            List<DataObject> folders = IdcUtils.getResultSetRows(idcRequest.executeSimple(), "PathFolders");
            int size = folders.size();
            List<Folder> newlyCreatedFolders = new ArrayList<>(folders.size());
            // An empty path gives an empty list, with no @cloudHome entry.
            if (size == 0)
            {
                return newlyCreatedFolders;
            }
            // containsCloudHome is true when the first path row is not the user's home folder, and
            // a synthetic @cloudHome entry is then put in front. When the first row is the home
            // folder, that row is itself renamed to @cloudHome below.
            boolean containsCloudHome = !StringUtils.startsWith(folders.get(0).get("fItemGUID"), FrameworkFoldersConstants.getUserHomeFolderGUID(syncClient.isCloud));
            if (containsCloudHome)
            {
                Folder homeFolder = new Folder();
                homeFolder.setId("@cloudHome");
                homeFolder.setSource(syncClient);
                homeFolder.setName("@cloudHome");
                newlyCreatedFolders.add(homeFolder);
            }
            String nativeId = idMapper.toGUID(itemId);
            for (int i = 0; i <= size - 1; i++)
            {
                DataObject folderData = folders.get(i);

                // The item's own row is skipped unless the item is a folder and includeSelf is
                // set. For example, folder B with rows [home, A, B] and includeSelf false yields
                // @cloudHome, from the home row, followed by A.
                if ((isFolder && includeSelf) || !StringUtils.equals(nativeId, folderData.get("fItemGUID")))
                {
                    String parentId = IdMapper.idFromFolderGUID(folderData.get("fParentGUID"));

                    String id;
                    String name;
                    if (i == 0 && !containsCloudHome)
                    {
                        id = "@cloudHome";
                        name = "@cloudHome";
                    }
                    else
                    {
                        name = folderData.get("fItemName");
                        // Only the last row of an item that is not a folder is given a file id;
                        // every other row gets a folder id.
                        id = (i == size - 1 && !isFolder) ? IdMapper.idFromFileGUID(folderData.get("fItemGUID")) : IdMapper.idFromFolderGUID(folderData.get("fItemGUID"));
                    }

                    Folder folder = new Folder();
                    folder.setId(id);
                    folder.setSource(syncClient);
                    folder.setName(name);
                    folder.setParentId(parentId);
                    newlyCreatedFolders.add(folder);
                }
            }

            return newlyCreatedFolders;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting item's path information", e);
        }
    }

    @Override
    public void checkoutFile(String dDocName, String dID) throws InvalidRequestException
    {
        // Both values must be non-empty. They are sent raw, without going through the id mapper.
        if (StringUtils.isEmpty(dDocName))
        {
            throw invalidRequest("Content item ID is invalid, it is null/empty :{0}", dDocName);
        }
        if (StringUtils.isEmpty(dID))
        {
            throw invalidRequest("dID is invalid, it is null/empty :{0}", dDocName);
        }

        try
        {
            final IdcRequestBuilder idcRequestBuilder = idcPOST("CHECKOUT");
            idcRequestBuilder.param("dDocName", dDocName);
            idcRequestBuilder.param("dID", dID);
            idcRequestBuilder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error checking out the file with dDocName {0} and dID {1}", e, dDocName, dID);
        }
    }


    @Override
    public void cancelCheckoutFile(String dDocName, String dID) throws InvalidRequestException
    {
        // The same non-empty checks as checkoutFile, before UNDO_CHECKOUT is sent.
        if (StringUtils.isEmpty(dDocName))
        {
            throw invalidRequest("Content item ID is invalid, it is null/empty :{0}", dDocName);
        }
        if (StringUtils.isEmpty(dID))
        {
            throw invalidRequest("dID is invalid, it is null/empty :{0}", dDocName);
        }

        try
        {
            final IdcRequestBuilder idcRequestBuilder = idcPOST("UNDO_CHECKOUT");
            idcRequestBuilder.param("dDocName", dDocName);
            idcRequestBuilder.param("dID", dID);
            idcRequestBuilder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error cancelling the check out the file with dDocName {0} and dID {1}", e, dDocName, dID);
        }

    }

    @Override
    public File setReservation(String fileId, String ifMatch)
    {

        // Reservations are cloud-only and accept only file GUIDs.
        if(!syncClient.isCloud)
        {
            throw invalidRequest("Service not available for this type of server.");
        }

        idMapper.validateId(fileId, "fFileGUID:");

        try
        {
            IdcRequestBuilder idcRequest = idcPOST("FLD_SET_RESERVATION");
            idcRequest.param("item", fileId);
            // An optional If-Match makes the reservation conditional on the caller's eTag.
            if (ifMatch != null)
            {
                idcRequest.header("If-Match", ifMatch);
            }
            DataBinder response = idcRequest.executeSimple();
            // A file in the trash is reported as ResourceIsInTrashException rather than being
            // mapped.
            if (response.getLocalData().getBoolean("isInTrash", false))
            {
                throw new ResourceIsInTrashException();
            }
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(response, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, "FLD_SET_RESERVATION", null, null);
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error setting a reservation for file {0}", e, fileId);
        }
    }

    /**
     * @deprecated  use {@link #setReservation(String, String)} instead
     */
    @Override
    @Deprecated
    public File setReservation(String fileId)
    {
        // Delegates with no If-Match header.
        return setReservation(fileId, null);
    }

    @Override
    public File clearReservation(String fileId, String user, String clearedMessage)
    {
        // Cloud-only. The user is sent as fReservedBy, and the cleared message is sent only when
        // it is given.
        if(!syncClient.isCloud)
        {
            throw invalidRequest("Service not available for this type of server.");
        }

        idMapper.validateId(fileId, "fFileGUID:");

        try
        {
            IdcRequestBuilder idcRequest = idcPOST("FLD_CLEAR_RESERVATION");
            idcRequest.param("item", fileId);
            idcRequest.param("fReservedBy", user);
            if (clearedMessage != null)
            {
                idcRequest.param("dClearedMessage", clearedMessage);
            }

            DataBinder response = idcRequest.executeSimple();
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(response, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, "FLD_CLEAR_RESERVATION", null, null);
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error clearing the reservation of file {0} for user {1}", e, fileId, user);
        }

    }

    @Override
    public List<FileVersion> getFileVersionHistory(String fileId)
    {
        // The id is validated once here. Cloud reads FLD_FILE_REVISIONS by item; on-premise reads
        // DOC_INFO_BY_NAME by dDocName.
        idMapper.validateId(fileId, "fFileGUID:", "dDocName:");
        return syncClient.isCloud() ? getFileVersionHistoryCloud(fileId) : getFileVersionHistoryInternalWCC(fileId);
    }

    private List<FileVersion> getFileVersionHistoryCloud(String fileId)
    {
        try
        {
            IdcRequestBuilder idcRequestBuilder = idcPOST("FLD_FILE_REVISIONS");
            idcRequestBuilder.param("item", fileId);
            DataBinder revisionsInfo = idcRequestBuilder.executeSimple();
            IdcDataObjectWrapper fileInfoDataObject = new IdcDataObjectWrapper(revisionsInfo, "FileInfo");

            List<DataObject> results = IdcUtils.getResultSetRows(revisionsInfo, "REVISIONS");

            List<FileVersion> versions = new ArrayList<>(results.size());
            for (DataObject result : results)
            {
                IdcDataObjectWrapper rev = new IdcDataObjectWrapper(result);
                versions.add(syncClient.itemMapper.fileVersionInfo(fileInfoDataObject, rev));
            }
            // Cloud versions are sorted with FileVersionComparator; on-premise versions keep the
            // REVISION_HISTORY order.
            Collections.sort(versions, new FileVersion.FileVersionComparator());

            return versions;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting file's version history", e);
        }

    }

    private List<FileVersion> getFileVersionHistoryInternalWCC(String fileId)
    {
        try
        {
            IdcRequestBuilder idcRequestBuilder = idcPOST("DOC_INFO_BY_NAME");
            idcRequestBuilder.param("dDocName", IdMapper.todDocName(fileId));
            // Asks for the delete and restore capabilities. They come back in TestResults and are
            // matched to each revision by dID.
            idcRequestBuilder.param("testedCapabilities", "DELETE_REVISION,RESTORE_REVISION");
            DataBinder revisionsInfo = idcRequestBuilder.executeSimple();
            IdcDataObjectWrapper fileInfoDataObject = new IdcDataObjectWrapper(revisionsInfo, "DOC_INFO");

            HashMap<String, DataObject> onPremOpsTestResults = processOnPremiseTestResults(revisionsInfo);

            List<DataObject> data =  IdcUtils.getResultSetRows(revisionsInfo, "REVISION_HISTORY");
            List<FileVersion> versions = new ArrayList<>();
            for (DataObject result : data)
            {
                IdcDataObjectWrapper rev =  new IdcDataObjectWrapper(result);
                versions.add(syncClient.itemMapper.fileVersionInfo(fileInfoDataObject, rev, onPremOpsTestResults));
            }
            return versions;
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting document's version history", e);
        }
    }

    @Override
    public void makeVersionCurrent(String fileId, String revisionId)
    {
        // On-premise only the revision id is used, as a dID; the file id plays no part there.
        if (syncClient.isCloud())
        {
            makeVersionCurrentInternalCloud(fileId, revisionId);
        }
        else
        {
            makeVersionCurrentInternalWCC(revisionId);
        }
    }

    public void makeVersionCurrentInternalCloud(String fileId, String revisionId)
    {
        try
        {
            // Makes an older revision current by copying the file onto itself. The source revision
            // is chosen through dRevLabel, and the name clash is handled with ReviseDuplicates.
            IdcRequestBuilder rb = idcPOST("FLD_COPY");
            rb.param("items", fileId);
            rb.param("destination", fileId);
            rb.param("dRevLabel", revisionId);
            rb.param(ConflictResolutionMethod.ReviseDuplicates);
            rb.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error making version {0} the current version", e, revisionId);
        }
    }

    private void makeVersionCurrentInternalWCC(String revisionId)
    {
        try
        {
            IdcRequestBuilder idcRequestBuilder = idcPOST("RESTORE_REVISION");
            // The revision id is sent as the dID to restore.
            idcRequestBuilder.param("dID", revisionId);
            idcRequestBuilder.executeSimple();

        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error restoring revision", e, revisionId);
        }
    }

    @Override
    public void deleteVersion(String revisionId)
    {
        // Deleting a single revision is on-premise only, addressed by its dID.
        if (syncClient.isCloud)
        {
            throw new UnsupportedOperationException();
        }

        try
        {
            IdcRequestBuilder idcRequestBuilder = idcPOST("DELETE_REV");
            idcRequestBuilder.param("dID", revisionId);
            idcRequestBuilder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting revision", e, revisionId);
        }
    }

    @Override
    @ServerInteraction(mode = ServerInteraction.Mode.LOCAL)
    public List<MemberLink> getMemberLinks(String itemId, String itemName)
    {
        // Cloud-only and marked LOCAL: no request is sent. A stub File or Folder is built from the
        // id and the caller's name, and the mapper derives the links from that stub and its native
        // GUID.
        if (!syncClient.isCloud)
        {
            throw new UnsupportedOperationException();
        }
        
        idMapper.validateId(itemId);

        if (IdMapper.isFileId(itemId))
        {
            File file = new File(syncClient.getServerAccountId(), itemId, syncClient.isCloud());
            file.setName(itemName);

            String nativeId = idMapper.toFileGUID(itemId);
            return syncClient.itemMapper.getFileMemberLinks(file, null, nativeId);
        }
        else
        {
            Folder folder = new Folder(syncClient.getServerAccountId(), itemId, syncClient.isCloud());
            folder.setName(itemName);

            String nativeId = idMapper.toFolderGUID(itemId);
            return syncClient.itemMapper.getFolderMemberLinks(folder, null, nativeId);
        }
    }
}
