/*
 * Updates an existing folder on the server in the background and publishes the refreshed folder as
 * an ItemsUpdatedEvent. editFolder takes the current folder for its id and account, plus a folder
 * holding the new values. performOperation sends the update, re-reads the folder, runs it through
 * the favorites service and wraps it in the event. handle maps five known exception types to
 * edit-specific messages and passes the rest to the base class.
 */
package com.oracle.content.mobile.android.folder.async;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;

import java.util.Collections;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class EditFolderTask extends SyncAsyncTask<ItemsUpdatedEvent>
{

    /** Edit a folder as a background task with the specified new values. */
    public static void editFolder(final Folder oldFolder, final Folder newFolder, final RequestContext requestContext)
    {
        final EditFolderTask task = new EditFolderTask(oldFolder, newFolder);
        task.setRequestContext(requestContext);
        task.executeConcurrent();
    }

    /**
     * oldFolder supplies the id and account of the target; pendingFolder supplies only the new
     * values.
     */
    private final Folder oldFolder, pendingFolder;
    
    private EditFolderTask(final Folder oldFolder, final Folder pendingFolder)
    {
        super(R.string.folder_edit_default_error);
        this.oldFolder = oldFolder;
        this.pendingFolder = pendingFolder;
    }
    
    @Override
    protected ItemsUpdatedEvent performOperation() throws SyncException
    {
        // The account comes from oldFolder, so pendingFolder need not carry a server account id.
        final SyncClient client = SyncClientManager.getClient(oldFolder.getServerAccountId());
        final ItemsService itemsService = client.getItemsService();
        itemsService.updateFolder(oldFolder.getId(), pendingFolder);
        // The folder is fetched again after the update, so the event carries the server's current
        // state, not the values that were sent.
        final Folder updatedFolder = itemsService.getFolder(oldFolder.getId());
        // The refreshed folder goes through markFavorites before it is returned in the event.
        client.getFavoritesService().markFavorites(Collections.singletonList(updatedFolder));
        return new ItemsUpdatedEvent(updatedFolder);
    }

    @Override
    protected SyncFailure handle(final SyncException exception)
    {
        final int defaultErrorMsg;

        if (exception instanceof ResourceAlreadyExistsException) {
            defaultErrorMsg = R.string.folder_edit_error_item_already_exists;
        }
        else if (exception instanceof InvalidNameException) {
            defaultErrorMsg = R.string.folder_error_invalid_name;
        }
        else if (exception instanceof ResourceIsInTrashException) {
            // Tested before ResourceNotFoundException, so an in-trash error keeps its own message
            // even if it is also a ResourceNotFoundException.
            defaultErrorMsg = R.string.folder_edit_error_in_trash;
        }
        else if (exception instanceof ResourceNotFoundException) {
            defaultErrorMsg = R.string.folder_edit_error_not_found;
        }
        else if (exception instanceof AccessDeniedException) {
            defaultErrorMsg = R.string.folder_edit_error_no_perm;
        }
        else {
            // Any exception not matched above falls back to the base class's handling with the
            // generic edit error.
            return super.handle(exception);
        }
        return new SyncFailure(defaultErrorMsg, exception);
    }

}
