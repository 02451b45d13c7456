/*
 * Names the request parameters, result sets and row columns used when talking to the folder
 * services, so callers read and write them through one shared constant. Each constant's value is
 * the same text as its name, except `fItemTypeFile` and `fItemTypeFolder`, which hold the item
 * type values File and Folder found in the fItemType column. The trailing comments give the result
 * set each column appears in.
 */
package oracle.webcenter.sync.impl;

public final class FrameworkFoldersFields
{
  /**
   * Request-level parameters; `doMarkFavorites` is set by `FrameworkFoldersUtils.addFFMagicFlags`.
   */
  public static final String path = "path";
  public static final String IdcService = "IdcService";
  public static final String doMarkFavorites = "doMarkFavorites";
  
  /** GET_BROWSE_FOLDERS */
// GET_BROWSE_FOLDERS dResultSets
  public static final String PathFolders = "PathFolders";
  /**
   * Result set names, not column names; rows are read from these sets by name.
   */
  public static final String ChildFolders = "ChildFolders";
  public static final String ChildFiles = "ChildFiles";
  public static final String ChildItems = "ChildItems";  
  public static final String FolderInfo = "FolderInfo";
  public static final String FileInfo = "FileInfo";
// GET_FOLDER_INFO_TREE optional dResultSets
  public static final String ChildTargetFolders = "ChildTargetFolders";
  public static final String ChildTargetFiles = "ChildTargetFiles";
  
  /**
   * Result sets that carry child totals, as opposed to the per-folder count columns such as
   * `fChildFilesCount`.
   */
  public static final String TotalChildFoldersCount = "TotalChildFoldersCount"; // dResultSet
  public static final String TotalChildFilesCount = "TotalChildFilesCount"; // dResultSet
  public static final String TotalChildItemsCount = "TotalChildItemsCount"; // dResultSet

  public static final String numFolders = "numFolders";
  public static final String numFiles = "numFiles";
// GET_FOLDER_INFO GET_FOLDER_INFO_TREE fields
  public static final String fParentGUID = "fParentGUID"; // FolderInfo FileInfo (single-valued)
  public static final String fLastModifier = "fLastModifier"; //FolderInfo FileInfo (single-valued)
  public static final String fLastModifiedDate = "fLastModifiedDate"; //FolderInfo FileInfo (single-valued)
  public static final String fCreator = "fCreator"; //FolderInfo FileInfo (single-valued)
  public static final String fCreateDate = "fCreateDate"; //FolderInfo FileInfo (single-valued)
  public static final String fLibraryType = "fLibraryType"; // FolderInfo (single-valued)
  public static final String fApplication = "fApplication"; // FolderInfo (single-valued)
  public static final String fFolderName = "fFolderName"; // FolderInfo (single-valued)
  public static final String fFolderDescription = "fFolderDescription"; // FolderInfo (single-valued)
  public static final String fFolderType = "fFolderType"; // FolderInfo (single-valued)
  public static final String fSecurityGroup = "fSecurityGroup"; // FolderInfo (single-valued)
  public static final String fFolderGUID = "fFolderGUID";  // FolderInfo (single-valued)
  public static final String fChildFilesCount = "fChildFilesCount"; // FolderInfo (single-valued)
  public static final String fChildFoldersCount = "fChildFoldersCount"; // FolderInfo (single-valued)
  public static final String fChildItemsCount = "fChildItemsCount"; // FolderInfo (single-valued)
  public static final String fFlags = "fFlags"; // FolderInfo FileInfo (single-valued)
  public static final String fFileGUID = "fFileGUID"; // FileInfo (single-valued)
  public static final String fFileName = "fFileName"; // FileInfo (single-valued)
  public static final String fFileDescription = "fFileDescription";  // FileInfo (single-valued)
  public static final String fFileType = "fFileType"; // FileInfo (single-valued)
  public static final String fItemGUID = "fItemGUID"; // ChildItems (single-valued)
  public static final String fItemName = "fItemName"; // ChildItems (single-valued)
  public static final String fItemType = "fItemType"; // ChildItems (single-valued)
  /**
   * These two hold values of the fItemType column, used to tell file rows from folder rows in
   * ChildItems.
   */
  public static final String fItemTypeFile = "File"; // ChildItems (single-valued)
  public static final String fItemTypeFolder = "Folder"; // ChildItems (single-valued)
  public static final String fPublishedFileName = "fPublishedFileName"; //FolderInfo FileInfo (single-valued)
  public static final String fPromptForMetadata = "fPromptForMetadata"; //FolderInfo, for direct checkin only
  
  /**
   * Reservation (check-out) columns for a file.
   */
  public static final String fReservedBy = "fReservedBy";
  public static final String fReservedByFullName = "fReservedByFullName";
  public static final String fReservationDate = "fReservationDate";
  public static final String ownerFilePath = "ownerFilePath";
  
  public static final String fDocAccount = "fDocAccount";
  public static final String fInhibitPropagation = "fInhibitPropagation";

  /**
   * Folder-level collaboration list columns; `FormServiceImpl` treats these names as ACL fields.
   */
  public static final String fClbraUserList = "fClbraUserList";
  public static final String fClbraRoleList = "fClbraRoleList";
  public static final String fClbraAliasList = "fClbraAliasList";

   /** dAllowedActions for ChildItems */
  public static final String dAllowedActions = "dAllowedActions";

  /** dResultSets for GET_BROWSE_FOLDERS_TREES */
  public static final String item = "item";
  /**
   * Result set and column names read from GET_BROWSE_FOLDERS_TREES responses.
   */
  public static final String items = "items";
  public static final String folderPath = "folderPath";
  public static final String filePath = "filePath";
  public static final String parent = "parent";
  public static final String parentShared = "parentShared";
  
  /**
   * Parameter naming a destination path, alongside `destination` below.
   */
  public static final String targetPath = "targetPath";
  
  public static final String dUser = "dUser";
  public static final String dRoleName = "dRoleName";
  
  /** GET_FOLDER_DESCRIPTION */
  public static final String fIsLibrary = "fIsLibrary";
  public static final String fIsBrokenShortcut = "fIsBrokenShortcut";
  
  public static final String destination = "destination";
  
  /**
   * Copy and conflict parameters; `ConflictResolutionMethod` takes the duplicate-handling values
   * defined in `FrameworkFoldersConstants`.
   */
  public static final String FldCopyOfStringKey = "FldCopyOfStringKey";
  public static final String ConflictResolutionMethod = "ConflictResolutionMethod"; // duplicate file handling
  public static final String TestResults = "TestResults"; // dResultSet of GET_BROWSE_FOLDERS 
  
  /**
   * Ownership and shortcut columns; `fTargetGUID` and `fRealItemGUID` refer to the item a shortcut
   * points at.
   */
  public static final String fOwner = "fOwner";
  public static final String fTargetGUID = "fTargetGUID";
  public static final String fRealItemGUID= "fRealItemGUID";
  public static final String fIsFavorite = "fIsFavorite";
}
