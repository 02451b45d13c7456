/*
 * Updates a file's name and description on the server off the UI thread and reports the result as
 * an ItemsUpdatedEvent. rename attaches the caller's RequestContext and starts the task with
 * executeConcurrent, with no confirmation step. performOperation sends an update, re-reads the
 * file at the revision the update returned, passes it to markFavorites, and wraps it. handle turns
 * four specific failures into rename-specific messages and leaves every other failure to the
 * superclass.
 */
package com.oracle.content.mobile.android.file;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;

import java.util.Collections;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Task for renaming a {@link File}.
 *
 */
public final class RenameFileTask extends SyncAsyncTask<ItemsUpdatedEvent> {
    private final File oldFile;
    private final String fileName;
    private final String description;

    public static void rename(final File file, final String fileName, final String description, final RequestContext requestContext) {
        RenameFileTask task = new RenameFileTask(file, fileName, description);
        task.setRequestContext(requestContext);
        task.executeConcurrent();
    }

    private RenameFileTask(final File oldFile, final String fileName, final String description) {
        super(R.string.file_edit_default_error);
        this.oldFile = oldFile;
        this.fileName = fileName;
        this.description = description;
    }

    @Override
    protected ItemsUpdatedEvent performOperation() throws SyncException {
        SyncClient syncClient = SyncClientManager.getClient(oldFile.getServerAccountId());
        ItemsService itemsService = syncClient.getItemsService();

        // The update body is a fresh File with only the name and description set, so no other
        // fields from oldFile are sent.
        File newFile = new File();
        newFile.setName(fileName);
        newFile.setDescription(description);
        File updatedFile = itemsService.updateFile(oldFile.getId(), newFile);
        // The file is re-read by the ID and revision returned from the update, so the event
        // carries the server's copy of that exact revision.
        updatedFile = itemsService.getFile(updatedFile.getId(), updatedFile.getRevisionId());

        syncClient.getFavoritesService().markFavorites(Collections.singletonList(updatedFile));

        return new ItemsUpdatedEvent(updatedFile);
    }

    @Override
    protected SyncFailure handle(SyncException e) {
        int messageID;

        // The checks run in order and the first match wins. For example, a
        // ResourceNotFoundException becomes a SyncFailure with file_edit_error_not_found that
        // still holds the original exception.
        if (e instanceof ResourceAlreadyExistsException) {
            messageID = R.string.file_edit_error_item_already_exists;
        }
        else if (e instanceof ResourceIsInTrashException) {
            messageID = R.string.file_edit_error_in_trash;
        }
        else if (e instanceof ResourceNotFoundException) {
            messageID = R.string.file_edit_error_not_found;
        }
        else if (e instanceof AccessDeniedException) {
            messageID = R.string.file_edit_error_no_perm;
        }
        else {
            // Any exception outside the four listed types gets the superclass's handling, which
            // was given file_edit_default_error at construction.
            return super.handle(e);
        }

        return new SyncFailure(messageID, e);
    }
}
