/*
 * Creates a folder on the server in the background and reports the result as an ItemCreatedEvent.
 * createFolder builds an unsaved Folder from the name, description and parent's account and id,
 * wraps it in a task with the caller's request context and starts it with executeConcurrent.
 * performOperation asks that account's items service to create the folder, failing instead of
 * renaming when the name is taken. handle turns four known exception types into folder-specific
 * messages and passes any other to the base class.
 */
package com.oracle.content.mobile.android.folder.async;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.async.ItemCreatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class CreateFolderTask extends SyncAsyncTask<ItemCreatedEvent>
{

    /** Create a folder as a background task with the specified name, description, and parent folder. */
    public static void createFolder(final String name, final String description, final ResourceId parent, final RequestContext requestContext)
    {
        final Folder pendingFolder = new Folder();
        pendingFolder.setName(name);
        pendingFolder.setDescription(description);
        // parent is dereferenced here, so a null parent throws NullPointerException in the caller
        // before any task exists.
        pendingFolder.setServerAccountId(parent.serverAccountId);
        pendingFolder.setParentId(parent.id);

        final CreateFolderTask task = new CreateFolderTask(pendingFolder);
        task.setRequestContext(requestContext);
        task.executeConcurrent();
    }

    private final Folder pendingFolder;

    private CreateFolderTask(final Folder pendingFolder)
    {
        // The generic creation error goes to the base class; it applies to exceptions that handle
        // passes to super.handle.
        super(R.string.folder_create_default_error);
        this.pendingFolder = pendingFolder;
    }

    @Override
    protected ItemCreatedEvent performOperation() throws SyncException
    {
        // The account id was copied from the parent, so the folder is always created on the same
        // server account as its parent.
        final SyncClient client = SyncClientManager.getClient(pendingFolder.getServerAccountId());
        // FailDuplicates makes a name clash an error rather than a silent rename; handle shows the
        // "already exists" message for ResourceAlreadyExistsException.
        final Folder folder = client.getItemsService().createFolder(pendingFolder, ConflictResolutionMethod.FailDuplicates);
        return new ItemCreatedEvent(folder);
    }

    @Override
    protected SyncFailure handle(final SyncException exception)
    {
        final int defaultErrorMsg;

        if (exception instanceof ResourceAlreadyExistsException) {
            defaultErrorMsg = R.string.folder_create_error_item_already_exists;
        }
        else if (exception instanceof ResourceNotFoundException) {
            defaultErrorMsg = R.string.folder_create_error_parent_not_found;
        }
        else if (exception instanceof InvalidNameException) {
            defaultErrorMsg = R.string.folder_error_invalid_name;
        }
        else if (exception instanceof AccessDeniedException) {
            defaultErrorMsg = R.string.folder_create_error_no_perm;
        }
        else {
            // Any exception not matched above gets the base class's handling.
            return super.handle(exception);
        }
        // The chosen message is paired with the original exception so the cause is kept.
        return new SyncFailure(defaultErrorMsg, exception);
    }

}
