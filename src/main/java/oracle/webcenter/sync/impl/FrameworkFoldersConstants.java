/*
 * Holds string and numeric constants for folder GUIDs, GUID templates, conflict-handling modes,
 * library type codes and browse service names. Cloud and on-premise servers use different GUID
 * prefixes and templates, and `getUserHomeFolderGUID` picks between the two user-home GUIDs.
 */
package oracle.webcenter.sync.impl;

public final class FrameworkFoldersConstants
{
  /**
   * Generic GUID of system "tenant" folder.
   * <p><b>Example:</b><br/><code>F:TENANT</code>
   */
  public static final String TENANT_FOLDER_GUID = "F:TENANT";
  
  public static final String CHECKED_OUT_ITEMS_LISTING_GUID = "FLD_CHECKED_OUT_CONTENT";
  public static final String WORKFLOW_LISTING_GUID = "FLD_WORKFLOW_CONTENT";
  
  public static final String FAVORITES_FOLDER_GUID = "FAVORITES";
  /**
   * Replace `USER_TOKEN` with the user name; a user name u gives FLD_USER:u:FAVORITES.
   */
  public static final String FAVORITES_FOLDER_GUID_TMPLT = "FLD_USER:{user}:FAVORITES";
  public static final String TRASH_FOLDER_GUID = "F:TRASH";
  /**
   * Cloud-style GUID; a user name u gives F:TRASH:u.
   */
  public static final String TRASH_FOLDER_GUID_TMPLT = "F:TRASH:{user}";
  public static final String PERSONAL_LIBRARIES_FOLDER_GUID_TMPLT = "FLD_USER:{user}:PERSONAL_LIBRARY";
  public static final String ENTERPRISE_LIBRARIES_FOLDER_GUID = "FLD_ENTERPRISE_LIBRARY";
  public static final String SYSTEM_LIBRARIES_FOLDER_GUID = "FLD_SYSTEM_LIBRARY";
  
  /** Other user's "User" folders. */
  
  public static final String USER_HOME_FOLDER_GUID_CLOUD = "F:USER";
  public static final String USER_HOME_FOLDER_GUID_ONPREMISE = "FLD_USER";
  
  /** 
   * To make the folder GUID from the template fill 
   * {@link #USER_TOKEN} with user's name.
   */
  public static final String USER_FOLDER_GUID_TMPLT_ON_PREMISE = "FLD_USER:{user}";
  /** 
   * To make the folder GUID from the template fill
   * {@link #USER_TOKEN} with user's name.
   */
  public static final String USER_FOLDER_GUID_TMPLT_CLOUD = "F:USER:{user}";
  /**
   * Placeholder for the user's name in the templates.
   */
  public static final String USER_TOKEN = "{user}";
  
  /**
   * Prefixes that tell the two GUID styles apart, for example F:TENANT versus
   * FLD_ENTERPRISE_LIBRARY.
   */
  public static final String GUID_PREFIX_CLOUD = "F:";
  public static final String GUID_PREFIX_ONPREMISE = "FLD_";
  
  public static final String INHERIT = "Inherit";
  
  /** on-conflict control */
  public static final String RESOLVE_DUPLICATES = "ResolveDuplicates";
  /**
   * Alternatives to `RESOLVE_DUPLICATES` for the same on-conflict setting.
   */
  public static final String FAIL_DUPLICATES = "FailDuplicates";
  public static final String REVISE_DUPLICATES = "ReviseDuplicates";
  
  /** Bits 0 and 4 */
  static final long FINHIBITPROPAGATION_BIT_MASK = ((long)1 << 0)
                                 + ((long)1 << 4);
  
  /**
   * Numeric fLibraryType codes; `FrameworkFoldersUtils.libraryType` maps them to
   * `Folder.LibraryType`.
   */
  public static final int FLIBRARYTYPE_NONE = 0;
  public static final int FLIBRARYTYPE_ENTERPRISE_LIBRARY = 1;
  public static final int FLIBRARYTYPE_APPLICATION_LIBRARY = 2;
  public static final int FLIBRARYTYPE_SYSTEM_LIBRARY = 3;
  
  public static final String GET_SEARCH_RESULTS = "GET_SEARCH_RESULTS";
  
  public static final String F_APPLICATION_QUERY = "query";
  public static final String F_APPLICATION_RETENTION = "query.retention";
  
  public static final String FLD_BROWSE = "FLD_BROWSE";
  public static final String FLD_BROWSE_PERSONAL = "FLD_BROWSE_PERSONAL";
  public static final String FLD_BROWSE_FAVORITES = "FLD_BROWSE_FAVORITES";
  public static final String FLD_BROWSE_TRASH = "FLD_BROWSE_TRASH";
  
  /**
   * True gives F:USER and false gives FLD_USER.
   */
  public static final String getUserHomeFolderGUID(boolean isOnCloud)
  {
    return isOnCloud ? USER_HOME_FOLDER_GUID_CLOUD : USER_HOME_FOLDER_GUID_ONPREMISE;
  }
}
