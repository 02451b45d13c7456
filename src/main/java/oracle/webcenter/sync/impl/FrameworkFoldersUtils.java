/*
 * Converts library type codes and adds on-premise request flags.
 */
package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ServerInfo;

/**
 * Helpers for on-premise Framework Folders values.
 * @see FrameworkFoldersFields
 *
 */
public final class FrameworkFoldersUtils
{
  /**
   * Only enterprise and system libraries map to a type; none, application and unknown codes all
   * give null.
   */
  public static Folder.LibraryType libraryType(int fLibraryType)
  {
    switch( fLibraryType )
    {
      case FrameworkFoldersConstants.FLIBRARYTYPE_NONE: return null; // not a library
      case FrameworkFoldersConstants.FLIBRARYTYPE_ENTERPRISE_LIBRARY: return Folder.LibraryType.ENTERPRISE;
      case FrameworkFoldersConstants.FLIBRARYTYPE_SYSTEM_LIBRARY: return Folder.LibraryType.SYSTEM;

      // application libraries are not presented as libraries
      case FrameworkFoldersConstants.FLIBRARYTYPE_APPLICATION_LIBRARY: return null;
    }
    return null;
  }

  /**
   * Returns the code as text ("1" or "3"), matching by GUID suffix, so a prefixed GUID ending in
   * FLD_SYSTEM_LIBRARY gives "3".
   */
  public static String getfLibraryType(String guid)
  {
    if (guid.endsWith("FLD_ENTERPRISE_LIBRARY"))
    {
      return "1";
    }
    if (guid.endsWith("FLD_SYSTEM_LIBRARY"))
    {
      return "3";
    }
    return null;
  }


  /**
   * Does nothing for cloud clients. On-premise requests always ask for favorite marking, and
   * capability testing is added only from folder version 2.1 on.
   */
  public static void addFFMagicFlags(SyncClientImpl syncClientImpl, IdcRequestBuilder request)
  {
    boolean isFF = !syncClientImpl.isCloud;

    if (isFF)
    {
      request.param(FrameworkFoldersFields.doMarkFavorites, true);

      if ( syncClientImpl.isFFAtLeast(ServerInfo.FF_VERSION_2_1) )
      {
        request.param("testedCapabilities", "CREATE_CHILD_FOLDER,CREATE_CHILD_DOCUMENT,UPDATE_METADATA,DELETE,CHECK_OUT,CANCEL_CHECK_OUT,COPY,MOVE");
      }
    }
  }
}
