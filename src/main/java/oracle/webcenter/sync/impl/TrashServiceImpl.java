package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.TrashService;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Service for accessing the Trash.
 */
public final class TrashServiceImpl extends BaseService implements TrashService
{
    private final IdMapper idMapper;
    private final ItemsServiceImpl documentManager;


    public TrashServiceImpl(final SyncClientImpl syncClient)
    {
        super(syncClient);

        this.documentManager = syncClient.getItemsService();
        this.idMapper = syncClient.idMapper;
    }

    /**
     * Lists the items in the current user's Trash folder, using paging where applicable.
     *
     * @param request A {@link oracle.webcenter.sync.client.FolderBrowseRequest} object that defines the way that the
     *                items are retrieved.
     * @return A {@link oracle.webcenter.sync.data.ItemList} object containing the Trash items, arranged in the
     *         order specified.
     */
    @Override
    public ItemList getTrashItems(final FolderBrowseRequest request)
    {
        // This fails before any request is built when the server is not cloud.
        validateIsCloud();

        final IdcRequestBuilder request1 = idcGET("FLD_BROWSE_TRASH");

        request1.param("doCombinedMerge", true);

        // The caller's FolderBrowseRequest supplies paging and ordering. This method only chooses
        // the Trash service and the merge flag.
        return documentManager.getBrowseItemList(request1, request);
    }

    /**
     * Move an item to the Trash.
     *
     * @param id The id of the item to delete.
     */

    @Override
    public void moveItemToTrash(final String id)
    {
        // Single ids go through the collection overload, so the cloud check, id validation and
        // error mapping live in one place.
        moveItemsToTrash(Collections.singleton(id));
    }

    /**
     * Move multiple items to the Trash.
     *
     * @param items The ids of the items to delete.
     */
     
    @Override
    public void moveItemsToTrash(final String... items)
    {
        moveItemsToTrash(Arrays.asList(items));
    }

    /**
     * Move multiple items to the Trash.
     *
     * @param collection The ids of the items to delete.
     */
    
    @Override
    public void moveItemsToTrash(final Collection<String> collection)
    {
        validateIsCloud();
        
        // This runs after the cloud check, so a non-cloud server is reported first, even for
        // malformed ids. Ids are checked before any request is sent.
        idMapper.validateIds(collection);
        
        try
        {
            final IdcRequestBuilder request = idcPOST("FLD_MOVE_TO_TRASH");
            request.param("items", collection);

            // Only moving to the Trash adds the public link parameter; deleting from the Trash
            // does not.
            addPublicLinkParam(request);
            request.executeSimple();
        }
        catch (final IdcClientException e)
        {
            // Any client failure surfaces as a SyncException whose text equals
            // SyncServerErrors.DELETE_ITEM_ERROR.
            throw exceptionMapper.createSyncException("Error deleting item", e);
        }
    }

    /**
     * Restore a folder from the Trash. The folder goes back to the location it occupied before it was deleted. 
     * 
     * @param folderId The id of the folder to be restored.
     * @return The restored folder.
     * 
     * @throws InvalidIdException      If the {@code folderId} is not a valid Folder id (can happen if the passed-in {@code folderId}
     *                                 is a File id from the Trash)
     * @throws ResourceNotFoundException If there is no folder with id {@code folderId}, or if the current user has no read 
     *                                 privileges on the passed-in folder id.
     */

    @Override
    public Folder restoreFolderFromTrash(final String folderId)
        throws InvalidIdException, ResourceNotFoundException
    {
        // Only ids with the folder prefix pass, so a file id fails here without a server call. The
        // cloud check comes later, inside the restore.
        idMapper.validateId(folderId, "fFolderGUID:");

        
        final List<Item> restoredFolder = restoreFolderedItems(Collections.singletonList(folderId));

        // Exactly one item must come back. An empty result means nothing was restored or visible
        // to the user, and more than one is treated the same way.
        if (restoredFolder == null || restoredFolder.size() != 1)
        {
            throw new ResourceNotFoundException();
        }

        final Item result = restoredFolder.get(0);
        // The restore has already run on the server when this type check fails, so the
        // InvalidIdException does not undo it.
        if (!(result instanceof Folder))
        {
            throw new InvalidIdException();
        }
        return  (Folder) result;
    }

    /**
     * Restore a file from the Trash. The file goes back to the location it occupied before it was deleted. 
     * 
     * @param fileId The id of the file to be restored.
     * @return The restored file.
     * 
     * @throws InvalidIdException      If the {@code fileId} is not a valid file id (can happen if the passed-in {@code fileId}
     *                                 is a folder id or a folder id from the Trash)
     * @throws ResourceNotFoundException If there is no file with id {@code fileId}, or if the current user has no read 
     *                                 privileges on the passed-in file id.
     */
    @Override
    public File restoreFileFromTrash(final String fileId)
        throws InvalidIdException, ResourceNotFoundException
    {
        idMapper.validateId(fileId, "fFileGUID:");

        final List<Item> restoredFolder = restoreFolderedItems(Collections.singletonList(fileId));

        if (restoredFolder == null || restoredFolder.size() != 1)
        {
            throw new ResourceNotFoundException();
        }

        final Item result = restoredFolder.get(0);
        if (!(result instanceof File))
        {
            throw new InvalidIdException();
        }
        return (File) result;
    }

    /**
     * Restores a set of files and folders from the Trash.
     * Each folder and file goes back to the location it occupied before it was deleted. 
     * 
     * @param ids A collection of ids of items to be restored.
     * @return The restored items.
     * @throws InvalidIdException      If any one of the ids is not a valid Folder/File id (can happen if the passed-in {@code id}
     *                                 is a File id from the Trash)
     * @throws ResourceNotFoundException If there are no items with any of id {@code ids}, or if the current user has no read 
     *                                 privileges on the passed-in id.
     */
    @Override
    public List<Item> restoreItemsFromTrash(final Collection<String> ids)
        throws InvalidIdException, ResourceNotFoundException
    {
        // Every id must carry a file or folder prefix, and the first bad one throws before
        // anything is restored. An empty collection skips the loop and still reaches the restore
        // call.
        for ( final String id : ids )
        {
            idMapper.validateId(id, "fFileGUID:", "fFolderGUID:");
        }
        return restoreFolderedItems(ids);
    }

    /**
     * This restores files as well as folders, despite the name. All ids are sent in one
     * FLD_RESTORE request.
     */
    private List<Item> restoreFolderedItems( final Collection<String> folderIds )
        throws InvalidIdException, ResourceNotFoundException , SyncException
    {
        validateIsCloud();

        try
        {
            final IdcRequestBuilder builder = idcPOST("FLD_RESTORE");
            builder.param("items", IdMapper.getIdStringFromList(folderIds) );
            final DataBinder serverResponse = builder.executeSimple();
            return processResultsSets(serverResponse, builder.getService());
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error restoring items from the Trash", e);
        }
    }

    /**
     * Folders from the FolderInfo result set come first, then files from FileInfo, so the list is
     * not in request order.
     */
    private List<Item> processResultsSets( final DataBinder serverResponse, final String serviceName)
    {
        // FolderInfo
        final List<Item> items = new ArrayList<Item>();
        for ( final DataObject folderInfo : IdcUtils.getResultSetRows(serverResponse, "FolderInfo") )
        {
            final IdcDataObjectWrapper folder = new IdcDataObjectWrapper(folderInfo);
            items.add(syncClient.itemMapper.folderInfo(folder, serviceName, null ));
        }
        // FileInfo
        for ( final DataObject folderInfo : IdcUtils.getResultSetRows(serverResponse, "FileInfo") )
        {
            final IdcDataObjectWrapper folder = new IdcDataObjectWrapper(folderInfo);
            items.add(syncClient.itemMapper.fileInfo(folder, serviceName, null ));
        }

        return items;
    }

    /**
     * Empty the Trash. Deletes all of the files and folders in the Trash, and all of their contents.
     */
    
    @Override
    public void emptyTrash()
    {
        validateIsCloud();
        try
        {
            // No ids are sent, so the server empties the whole Trash. The items are deleted
            // permanently and cannot be restored afterwards.
            idcPOST("FLD_EMPTY_TRASH").executeSimple();
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error emptying Trash", e);
        }
    }

    /**
     * Delete a previously trashed item. The operation deletes the item permanently.
     *
     * @param id the previously trashed item's id
     */
    
    @Override
    public void deleteItemFromTrash(final String id)
    {
        deleteItemsFromTrash(Collections.singleton(id));
    }

    /**
     * Delete  previously trashed items. The operation deletes the items permanently.
     *
     * @param ids a varying arguments list of ids of the previously trashed items to be deleted
     */
    
    @Override
    public void deleteItemsFromTrash(final String... ids)
    {
        deleteItemsFromTrash(Arrays.asList(ids));
    }

    /**
     * Delete previously trashed items. The operation deletes the items permanently.
     *
     * @param ids a collection of ids of items previously moved to the Trash
     */
    
    @Override
    public void deleteItemsFromTrash(final Collection<String> ids)
        throws InvalidIdException, ResourceNotFoundException
    {
        validateIsCloud();
        
        // Ids are checked for format only; unlike restore, no file or folder prefixes are passed
        // here.
        idMapper.validateIds(ids);
        try
        {
            final IdcRequestBuilder request = idcPOST("FLD_DELETE_FROM_TRASH");
            request.param("items", ids);
            request.executeSimple();
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting item", e);
        }
    }

    /**
     * Every public Trash operation except deleteVersion reaches this check before sending a
     * request.
     */
    private void validateIsCloud() throws InvalidRequestException
    {
        if (!syncClient.isCloud())
        {
            throw invalidRequest(SyncServerErrors.INVALID_CLOUD_ONLY);
        }
    }

    /*
     * Deletes a single revision of an item by moving it to the Trash.
     */

    @Override
    public void deleteVersion( final String item, final String revisionLabel )
    {
        try
        {
            final IdcRequestBuilder request = idcPOST("FLD_MOVE_TO_TRASH");
            request.param("items", item );
            request.param("dRevLabel", revisionLabel );
            request.executeSimple();
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting revision", e);
        }
    }
}
