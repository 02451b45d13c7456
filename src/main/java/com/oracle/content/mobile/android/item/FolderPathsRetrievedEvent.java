package com.oracle.content.mobile.android.item;

import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Event posted when all folder paths have been retrieved for an item.
 */
public final class FolderPathsRetrievedEvent {

    public final ResourceId itemId;
    public final List<Folder> fullFolderPaths;

    public FolderPathsRetrievedEvent(ResourceId idOfItem, List<Folder> fullFolderPaths) {
        this.itemId = idOfItem;
        this.fullFolderPaths = fullFolderPaths;
    }

    /**
     * Example: with paths [A, B, C] and itemId equal to C's id, this returns [A, B]. That result
     * is a subList view backed by fullFolderPaths. An empty list returns null rather than an empty
     * list.
     */
    public List<Folder> getParentFolderPaths() {
        if (fullFolderPaths.size() > 0) {
            // make sure to exclude the last folder path if it's the folder
            // itself
            Folder lastFolder = fullFolderPaths.get(fullFolderPaths.size() - 1);
            if (itemId.equals(lastFolder.getResourceId())) {
                return fullFolderPaths.subList(0, fullFolderPaths.size() - 1);
            }
            return fullFolderPaths;
        }
        return null;
    }
}
