/*
 * Symbolic library identifiers, plus tests that recognise the workflow and checked-out-items
 * folders either by exact alias or by an ID ending in a fixed suffix.
 */
package oracle.webcenter.sync.client;

import org.apache.commons.lang.StringUtils;

public final class LibraryAlias
{
    public static final String SYSTEM_LIBRARIES = "@systemLibs";
    public static final String WORKFLOW_ALL_ITEMS = "@workflowAll";
    private static final String WORKFLOW_FOLDER_ID = "FLD_WORKFLOW_CONTENT";
    public static final String WORKFLOW_USER_ITEMS = "@workflowUser";
    public static final String ALL_CHECKED_OUT_ITEMS = "@checkedOutItemsAll";
    public static final String MY_CHECKED_OUT_ITEMS = "@checkedOutItemsMine";
    private static final String CHECKED_OUT_ITEMS_FOLDER_ID = "FLD_CHECKED_OUT_CONTENT";
    public static final String ENTERPRISE_LIBRARIES = "@enterpriseLibs";
    public static final String ALL_LIBRARIES = "@libs";
    public static final String USER_FAVORITES = "@userFavorites";
    
    public static boolean isWorkflowFolder(String folderId)
    {
        // StringUtils tolerates null, so a null ID returns false; the suffix test also matches
        // prefixed IDs, so "X_FLD_WORKFLOW_CONTENT" counts as a workflow folder.
        return StringUtils.equals(folderId, WORKFLOW_ALL_ITEMS) ||
                StringUtils.equals(folderId, WORKFLOW_USER_ITEMS) ||
                StringUtils.endsWith(folderId, WORKFLOW_FOLDER_ID);
    }

    public static boolean isCheckedOutItemsFolder(String folderId)
    {
        // Same rule as isWorkflowFolder, using the checked-out aliases and suffix; null gives
        // false.
        return StringUtils.equals(folderId, ALL_CHECKED_OUT_ITEMS) ||
                StringUtils.equals(folderId, MY_CHECKED_OUT_ITEMS) ||
                StringUtils.endsWith(folderId, CHECKED_OUT_ITEMS_FOLDER_ID);
    }
}
