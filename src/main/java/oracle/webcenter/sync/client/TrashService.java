/*
 * Declares trash operations: moving one or many items into the trash, restoring a file, a folder
 * or a batch, and deleting items or one file version. It also covers emptying the trash and
 * listing it through a FolderBrowseRequest. Batch delete and move come as both varargs and
 * Collection forms.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

public interface TrashService {
    /**
     * The single-item restores return a typed File or Folder, while the batch restore below
     * returns plain Items.
     */
    File restoreFileFromTrash(String resourceId)
            throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    Folder restoreFolderFromTrash(String resourceId)
            throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    List<Item> restoreItemsFromTrash(Collection<String> resourceIds)
            throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    void deleteItemFromTrash(String resourceId)
            throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * A call with a bare null literal is ambiguous between this varargs form and the Collection
     * form, so it needs a cast to compile.
     */
    void deleteItemsFromTrash(String... resourceId)
            throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    void deleteItemsFromTrash(Collection<String> resourceId)
            throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    void emptyTrash()
            throws InvalidRequestException;

    /**
     * Takes both the file id and the version id, and declares no checked exception, unlike the
     * delete methods above.
     */
    void deleteVersion(String fileId, String versionId);

    /**
     * The three move methods declare no checked exceptions.
     */
    void moveItemToTrash(String resourceId);

    void moveItemsToTrash(String... resourceIds);

    void moveItemsToTrash(Collection<String> resourceIds);

    ItemList getTrashItems(FolderBrowseRequest folderBrowseRequest) throws InvalidRequestException, ResourceNotFoundException;

}
