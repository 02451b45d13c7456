package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Core file and folder operations. The deprecated create and update overloads give way to the
 * CheckinRequest forms, which carry content, metadata, conflict method, reservation and timeout in
 * one object.
 */
public interface ItemsService {

    /**
     * Returns an Iterable because one folder ID may map back to more than one alias.
     */
    public Iterable<String> reverseLookupFolderAliases(String folderId);

    public Folder getFolder(String folderId) throws InvalidRequestException, ResourceNotFoundException;

    public Folder updateFolder(String id, Folder folder) throws InvalidRequestException, ResourceNotFoundException;

    public Folder createFolder(Folder folder, ConflictResolutionMethod conflictResolutionMethod) throws InvalidRequestException, ResourceNotFoundException;

    public File getFile(String id) throws InvalidRequestException, ResourceNotFoundException;

    public File getFile(String id, String revisionId) throws InvalidRequestException, ResourceNotFoundException;

    public FileContent getFileContent(String id, String revisionId);
    
    public FileContent getFileContent(String id, String revisionId, String downloadName);

    @Deprecated
    public File createFile(File metadata, FileContent content, ConflictResolutionMethod conflictResolutionMethod) throws InvalidRequestException, ResourceNotFoundException;

    @Deprecated
    public File createFile(File metadata, FileContent content, ConflictResolutionMethod conflictResolutionMethod, HashMap<String, String> extraMetadata) throws InvalidRequestException, ResourceNotFoundException;

    /**
     * Superseded by setReservation(id, userId), which names the user. Non-admins must pass "me"
     * there.
     */
    @Deprecated
    public File setReservation(String id);

    /**
     * Put a reservation on a file.
     *
     * @param id
     *      the file ID.
     * @param userId
     *      the user to reserve the file for.  Must be "me" if the calling user is not an admin.
     */
    public File setReservation(String id, String userId);

    /**
     * Takes a CheckinRequest, normally built with checkinNew, in place of the deprecated
     * createFile overloads. Declares only SyncException.
     */
    public File createFile(CheckinRequest request) throws SyncException;

    /**
     * API to clear reservation on a file.
     * @param id
     *      the file ID.
     * @param revisionId
     *      the file's revision ID (optional).
     * @param notifyOwner
     */
    public File clearReservation(String id, String revisionId, String notifyOwner);

    /**
     * Updates file content and metadata in WebCenter Content.
     *
     * @param id
     *            the file ID.
     * @param revisionId
     *            the file's revision ID, as read from the optimistic concurrency tag.
     * @param metadata
     *            updated metadata for the file. To keep the metadata unchanged, leave it empty.
     * @param content
     *            new content of the file. If a file with multiparts is sent through, only the second part is used.
     */
    @Deprecated
    public File updateFileContent(String id, String revisionId, String metadata, FileContent content);
    /**
     * Adds a conflict method to the deprecated update. Both are replaced by the CheckinRequest
     * form below.
     */
    @Deprecated
    public File updateFileContent(String id, String revisionId, String metadata, FileContent content, final ConflictResolutionMethod conflictResolutionMethod);

    /**
     * Takes a CheckinRequest, normally built with checkinRev, which fixes the file ID and revision
     * ID.
     */
    public File updateFileContent(CheckinRequest request);

    public File updateFile(String id, File file) throws InvalidRequestException, ResourceNotFoundException;

    /**
     * Needs both file and version IDs, whereas deleteVersion takes the version ID alone.
     */
    public void makeVersionCurrent(String fileId, String versionId);

    public void deleteVersion(String versionId);

    public List<FileVersion> getFileVersionHistory(String itemId);

    /**
     * Deletion by Item, by a collection of Items, or by ID. All three declare the same exceptions
     * for invalid or missing IDs.
     */
    public void deleteItem(Item item) throws InvalidIdException, ResourceNotFoundException;

    public void deleteItems(Collection<Item> items) throws InvalidIdException, ResourceNotFoundException;

    public void deleteFolderedItem(String itemId) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Both checkout calls declare only InvalidRequestException.
     */
    public void cancelCheckoutFile(final String fileId, final String eTag) throws InvalidRequestException;

    public void checkoutFile(final String fileId, final String downloadPath) throws InvalidRequestException;

    public ItemList getFolderItems(FolderBrowseRequest request) throws InvalidRequestException, ResourceNotFoundException;

    public List<Folder> getFolderPaths(String itemId, boolean includeCurrent);

    /**
     * One of two methods here annotated with ServerInteraction mode LOCAL; the other is
     * isUploadPermitted.
     */
    @ServerInteraction(mode = ServerInteraction.Mode.LOCAL)
    public List<MemberLink> getMemberLinks(String itemId, String memberType);

    /**
     * Returns the items in the user's home cabinet and also includes personal review folder items.
     */
    public ItemList getPersonalItems(FolderBrowseRequest request) throws InvalidRequestException, ResourceNotFoundException;

    /**
     * Copies and Moves Files and Folders.
     * @param destinationID Unique ID of the folder in which selected file or folder are to be copied to.
     * @param ConflictResolutionPolicy Defines how conflict is to be resolved if destination has an existing file or folder with the same name.
     */
    DataBinder copyItems(List<String> itemIDs, String destinationID, ConflictResolutionMethod ConflictResolutionPolicy) throws SyncException;
    /**
     * Same arguments as copyItems, and it also returns a DataBinder rather than typed items.
     */
    DataBinder moveItems(List<String> itemIDs, String destinationID, ConflictResolutionMethod ConflictResolutionPolicy) throws SyncException;
    /**
     * Single-item moves that return the moved item as a typed File or Folder.
     */
    File moveFile(String id, String destinationID, ConflictResolutionMethod ConflictResolutionPolicy) throws SyncException;
    Folder moveFolder(String id, String destinationID, ConflictResolutionMethod ConflictResolutionPolicy) throws SyncException;

    @ServerInteraction(mode = ServerInteraction.Mode.LOCAL)
    public boolean isUploadPermitted();

    public FileContent getThumbnail(String id, String revisionId);
}
