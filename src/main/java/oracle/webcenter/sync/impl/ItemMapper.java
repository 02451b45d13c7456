package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang.StringUtils;

/**
 * Turns content-server response rows into client File, FileVersion and Folder objects. Subclasses
 * supply the service-specific columns, capabilities and links.
 */
public abstract class ItemMapper {

  /**
   * Maps client property names to folder-framework column names. DOC_FIELDS maps the same keys to
   * document columns.
   */
  private static final Map<String,String> FWFLD_FIELDS = new HashMap<String, String>();
  private static final Map<String, String> DOC_FIELDS;

  String fileViewUrlTemplate = null;
  String fileDownloadUrlTemplate = null;
  String folderUrlTemplate = null;

  static {
    FWFLD_FIELDS.put("createdTime", "fCreateDate");
    FWFLD_FIELDS.put("modifiedTime", "fLastModifiedDate");
    FWFLD_FIELDS.put("createdBy", "fCreator");
    FWFLD_FIELDS.put("modifiedBy", "fLastModifier");
    FWFLD_FIELDS.put("ownedBy", "fOwner");

    DOC_FIELDS = new HashMap<String, String>();
    DOC_FIELDS.put("createdTime", "dDocCreatedDate");
    DOC_FIELDS.put("modifiedTime", "dDocLastModifiedDate");
    DOC_FIELDS.put("createdBy", "dDocCreator");
    DOC_FIELDS.put("modifiedBy", "dDocLastModifier");
    DOC_FIELDS.put("ownedBy", "dDocOwner");
  }

  final SyncClientImpl syncClient;

  ItemMapper(SyncClientImpl syncClient) {
    super();
    this.syncClient = syncClient;
  }

  private static long asTimestamp(Calendar value) {
    // A missing calendar maps to 0, so an item with no modified time gets server timestamp 0.
    return (value != null) ? value.getTimeInMillis() : 0;
  }

  private void setCommonFields(IdcDataObjectWrapper wrapper, Item item, Map<String, String> fields) {
    // Unlike the two-map overload, every mapped column must be present here. There is no fallback
    // column.
    for (String clientField : fields.values()) {
      wrapper.assertHasFields(clientField);
    }
    Calendar createdTime = wrapper.getCalendar(fields.get("createdTime"));
    Calendar modifiedTime = wrapper.getCalendar(fields.get("modifiedTime"));
    item.setCreatedTime(createdTime);
    item.setModifiedTime(modifiedTime);
    item.setCreatedBy(wrapper.getUserInfo(fields.get("createdBy"), syncClient));
    item.setModifiedBy(wrapper.getUserInfo(fields.get("modifiedBy"), syncClient));
    item.setOwnedBy(wrapper.getUserInfo(fields.get("ownedBy"), syncClient));

    item.setServerTimestamp(asTimestamp(item.getModifiedTime()));
  }

  /**
   * Reads each common property from the column named in {@code fields1}, falling back to
   * the column named in {@code fields2}.
   */
  private void  setCommonFields(IdcDataObjectWrapper wrapper, Item item, Map<String,String> fields1, Map<String, String> fields2) {
    // Iterates the keys of fields1 and looks each one up in fields2, so both maps must share the
    // same property names, as FWFLD_FIELDS and DOC_FIELDS do.
    for (String propertyName : fields1.keySet()) {
      wrapper.assertHasEitherField(fields1.get(propertyName), fields2.get(propertyName));
    }
    Calendar createdTime = wrapper.getCalendar(fields1.get("createdTime"),
        fields2.get("createdTime"));
    Calendar modifiedTime1 = wrapper.getCalendar(fields1.get("modifiedTime"));
    Calendar modifiedTime2 = wrapper.getCalendar(fields2.get("modifiedTime"));
    item.setCreatedTime(createdTime);
    item.setModifiedTime((modifiedTime1 != null) ? modifiedTime1 : modifiedTime2);
    item.setCreatedBy(wrapper.getUserInfo(fields1.get("createdBy"), fields2.get("createdBy"),
        syncClient));
    item.setModifiedBy(wrapper.getUserInfo(fields1.get("modifiedBy"), fields2.get("modifiedBy"),
        syncClient));
    item.setOwnedBy(wrapper.getUserInfo(fields1.get("ownedBy"), fields2.get("ownedBy"),
        syncClient));

    // The reported modified time is the first non-null of the two columns, but the server
    // timestamp is the later of both. For example, columns at 1000 and 2000 ms give modifiedTime
    // 1000 and serverTimestamp 2000. A missing column counts as 0.
    long serverTimestamp = Math.max(asTimestamp(modifiedTime1), asTimestamp(modifiedTime2));
    item.setServerTimestamp(serverTimestamp);
  }

  private static String mapCommonField(String field, boolean isDocInfo) {
    Map<String, String> map = isDocInfo ? DOC_FIELDS : FWFLD_FIELDS;
    // Names without a mapping pass through unchanged, so callers may already give a server column
    // name.
    return map.containsKey(field) ? map.get(field) : field;
  }

  /**
   * Internal API:
   * Builds client API FileVersion object from DOC_INFO server response.
   * @param docInfo DOC_INFO response
   * @param item dItem data object from the docInfo response
   * @return FileVersion object
   */
  public FileVersion fileVersionInfo(IdcDataObjectWrapper docInfo, IdcDataObjectWrapper item) {
    // Called without extra data objects, so capability evaluation receives null.
    return fileVersionInfo(docInfo, item, null);

  }

  /**
   * Internal API:
   * Builds client FileVersion object from DOC_INFO server response.
   *
   * @param docInfo DOC_INFO response
   * @param item dItem data object from the docInfo response
   * @param dataObjects additional data objects used to determine file version capabilities
   * @return FileVersion object
   */
  public FileVersion fileVersionInfo(IdcDataObjectWrapper docInfo, IdcDataObjectWrapper item, HashMap<String, DataObject> dataObjects) {
    String fileGUID = item.getString("fFileGUID", "fItemGUID");
    String dDocName = item.getString("dDocName");
    if ((fileGUID == null) && (dDocName == null)) {
      throw new ResourceNotFoundException(); //no fGUID and no dDocname means file not found or we have no access to it
    }
    String fileId = null;
    String fileName = null;
    // A parent folder GUID marks a framework-folder file, identified by its file GUID. Otherwise
    // it is a vault file, identified by dDocName, and its name comes from docInfo rather than
    // item.
    if (item.getString("fParentGUID") != null) {
      fileId = IdMapper.idFromFileGUID(item.getString("fFileGUID", "fItemGUID"));
      fileName = item.getString("fFileName", "fItemName");
    } else {
      //docName
      item.assertHasFields("dDocName", "dID");
      fileId = IdMapper.idFromdDocName(item.getString("dDocName"));
      fileName = docInfo.getString("dOriginalName");
    }
    FileVersion fileVersion = new FileVersion(syncClient.getServerAccountId(), fileId,
        syncClient.isCloud());
    fileVersion.setRevisionId(getVersionId(item));
    fileVersion.setName(fileName);
    fileVersion.setFormat(item.getString("dFormat"));
    fileVersion.setRevisionLabel(item.getString("dRevLabel"));
    // -1 marks a missing or unreadable revision number.
    fileVersion.setRevisionNumber(item.getInteger("dRevisionID", -1));
    // Compares docInfo's current revision with this item's. StringUtils.equals treats two nulls as
    // equal, so a row lacking dRevisionID on both sides counts as current.
    fileVersion.setIsCurrentVersion(StringUtils.equals(docInfo.getString("dRevisionID"), item.getString("dRevisionID")));
    addExtraFileVersionData(docInfo, item, fileVersion, dataObjects);
    fileVersion.setCapabilities(getFileVersionCapabilities(docInfo, fileVersion, dataObjects));
    return fileVersion;
  }

  /**
   * Internal API:
   * Builds client API file object from the dataobjects received from the DOC_INFO
   * server response.
   *
   * @param docInfo dInfo data object from the docInfo response
   * @param serviceName name of service called
   * @param item primary metadata object (dItem, dUserInfo etc. depending on view)
   * @return File object populated from the data objects
   */
  public File fileInfo(IdcDataObjectWrapper docInfo, String serviceName, IdcDataObjectWrapper item) {
    return fileInfo(docInfo, serviceName,item, null);
  }

  /**
   * Internal API:
   * Builds client API file object from the dataobjects received from the DOC_INFO
   * server response.
   *
   * @param docInfo dInfo data object from the docInfo response
   * @param serviceName name of service called
   * @param item primary metadata object (dItem, dUserInfo etc. depending on view)
   * @param dataObjects additional data objects returned in the response: capabilities etc.
   * @return File object populated from the data objects
   */
  public File fileInfo(IdcDataObjectWrapper docInfo, String serviceName, IdcDataObjectWrapper item, HashMap<String, DataObject> dataObjects) {
    boolean isCloud = syncClient.isCloud();
    String fileGUID = docInfo.getString("fFileGUID", "fItemGUID");
    String dDocName = docInfo.getString("dDocName");
    if ((fileGUID == null) && (dDocName == null)) {
      throw new ResourceNotFoundException(); //no fGUID and no dDocname means file not found or we have no access to it
    }
    String fileName;
    String fileId;
    // Same test as in fileVersionInfo, but applied to docInfo. It decides the id source, the name
    // source and whether a parent id is set.
    boolean inFolder = (docInfo.getString("fParentGUID") != null);
    if (inFolder) {
      fileGUID = docInfo.getString("fFileGUID", "fItemGUID");
      fileId = IdMapper.idFromFileGUID(fileGUID);
      fileName = docInfo.getString("fFileName", "fItemName");
    } else {
      //vault files
      docInfo.assertHasFields("dDocName", "dID", "dOriginalName");
      fileId = IdMapper.idFromdDocName(docInfo.getString("dDocName"));
      fileName = docInfo.getString("dOriginalName");
    }
    String revisionId = getVersionId(docInfo);
    // A blank or whitespace-only revision id is rejected before any File is built.
    if (StringUtils.stripToNull(revisionId) == null)
      throw new SyncException("Invalid revision, {0}");

    File file = new File(syncClient.getServerAccountId(), fileId, syncClient.isCloud());
    file.setName(fileName);
    file.setDescription(docInfo.getString(getFileDescriptionField()));
    file.setRevisionId(revisionId);
    file.setRevisionLabel(docInfo.getString("dRevLabel"));
    file.setRevisionNumber(docInfo.getInteger("dRevisionID", -1));
    file.setType("file");
    file.setSize(docInfo.getLong("dFileSize", "VaultFileSize"));
    String ext = docInfo.getString("dExtension");
    file.setExtension(ext);
    file.setFormat(docInfo.getString("dFormat"));
    file.setHasThumbnail(hasThumbnail(docInfo, ext));
    if (inFolder) {
      file.setParentId(IdMapper.idFromFolderGUID(docInfo.getString("fParentGUID")));
    }
    String fileType = StringUtils.stripToNull(docInfo.getString("fFileType"));
    boolean isSoft = (fileType != null) && fileType.equals("soft");
    // On-premise files that are not soft prefer the document columns and fall back to the
    // folder-framework columns. Cloud and soft files use the reverse order.
    if (!isCloud && !isSoft) {
      setCommonFields(docInfo, file, DOC_FIELDS, FWFLD_FIELDS);
    } else {
      setCommonFields(docInfo, file, FWFLD_FIELDS, DOC_FIELDS);
    }
    addExtraFileData(serviceName, docInfo, file, isSoft);
    file.setItemStatus(ItemStatusImpl.create(syncClient, docInfo, file, item));
    file.setRoleName(docInfo.getString("dRoleName"));
    file.setCapabilities(getCapabilities(file, docInfo, serviceName, item, false, dataObjects,
        false));
    // For vault files fileGUID can still be null here, because only dDocName is guaranteed by the
    // check above.
    file.setMembersLinks(getFileMemberLinks(file, docInfo, fileGUID));
    file.setIsBrokenShortcut(docInfo.getBoolean("fIsBrokenShortcut", false));
    file.setMetadataLevel(getItemMetadataLevel(item, serviceName));
    return file;
  }

  protected List<MemberLink> getFolderMemberLinks(Item folder, IdcDataObjectWrapper docInfo,
      String fGUID) {
    List<MemberLink> memberLinks = new ArrayList<MemberLink>(1);
    // With no template this returns an empty list, not null.
    if (folderUrlTemplate != null) {
      String fname = escapeItemNameForUrl(folder.getName());
      String url = UrlBuilder.forUrlTemplate(folderUrlTemplate).param("fFolderGUID", fGUID).param(
          "fFolderName", fname, false).build(syncClient);
      memberLinks.add(new MemberLink(MemberLink.MemberLinkType.VIEW_ONLINE, url));
    }
    return memberLinks;
  }

  /**
   * A file has a thumbnail if its extension supports on demand thumbnails or it has a
   * thumbnail rendition.
   */
  private boolean hasThumbnail(IdcDataObjectWrapper docInfo, String extension) {
    return syncClient.getServerInfo().isExtensionInOnDemandThumnailsExtensions(
        extension) || isThumbnailRendition(docInfo.getString("dRendition1"));
  }
  
  private static boolean isThumbnailRendition(String rendition) {
    // The length check limits matches to a single letter, T, G or P. Without it, "TG" would match
    // as a substring, and the empty string would match because every string contains "".
    return (rendition != null) && (rendition.length() == 1) 
        && "TGP".contains(rendition);
  }

  public String mapFileField(String field, boolean isSearch) {
    // Switching on a null string throws NullPointerException, so field must be non-null.
    switch (field) {
    case "fFileName":
    case "name":
      return isSearch ? getSearchNameField() : "fFileName";

    case "author":
      return "dDocAuthor";

    case "date":
      return "dInDate";

    case "size":
      return "dFileSize";

    case "realItemGUID":
      return "fRealItemGUID";

    default:
      // Document columns are used only for on-premise searches. Cloud searches and non-search
      // listings use folder-framework columns.
      boolean isDocField = isSearch && !syncClient.isCloud;
      return mapCommonField(field, isDocField);
    }
  }

  /**
   * Internal API:
   * Builds Folder object from dataobjects received from the server.
   *
   * @param docInfo dInfo from docInfo server response
   * @param serviceName name of the service called
   * @param item primary metadata object (dItem, dUserInfo etc. depending on view)
   * @return folder with populated properties
   */
  public Folder folderInfo(IdcDataObjectWrapper docInfo, String serviceName, IdcDataObjectWrapper item) {
    // Defaults addParentDir to false and passes no extra data objects.
    return folderInfo(docInfo, serviceName, item, false, null);
  }

  /**
   * Internal API:
   * Builds Folder object from dataobjects received from the server.
   *
   * @param docInfo dInfo from docInfo, contains most of the folder's properties
   * @param serviceName name of the service called
   * @param item primary metadata object (dItem, dUserInfo etc. depending on view)
   * @param dataObjects additional metadata data objects on the response: capabilities etc.
   * @return folder with populated properties
   */
  public Folder folderInfo(IdcDataObjectWrapper docInfo, String serviceName, IdcDataObjectWrapper item, HashMap<String, DataObject> dataObjects) {
    return folderInfo(docInfo, serviceName, item, false, dataObjects);
  }

  /**
   * Internal API:
   * Builds Folder object from dataobjects received from the server.
   *
   * @param docInfo dInfo from docInfo, contains most of the folder's properties
   * @param serviceName name of the service called
   * @param item primary metadata object (dItem, dUserInfo etc. depending on view)
   * @param addParentDir passed on to the capability evaluation
   * @param dataObjects additional metadata data objects on the response: capabilities etc.
   * @return folder with populated properties
   */
  public Folder folderInfo(IdcDataObjectWrapper docInfo, String serviceName, IdcDataObjectWrapper item, boolean addParentDir,
                           HashMap<String, DataObject> dataObjects) {
    docInfo.assertHasFields("fFolderDescription");
    docInfo.assertHasEitherField("fFolderName", "fItemName");
    docInfo.assertHasEitherField("fFolderGUID", "fItemGUID");
    String fGUID = docInfo.getString("fFolderGUID", "fItemGUID");
    String id = IdMapper.idFromFolderGUID(fGUID);
    Folder folder = new Folder(syncClient.getServerAccountId(), id, syncClient.isCloud());
    folder.setName(docInfo.getString("fFolderName", "fItemName"));
    folder.setType("folder");
    folder.setParentId(IdMapper.idFromFolderGUID(docInfo.getString("fParentGUID")));
    folder.setDescription(docInfo.getString("fFolderDescription"));
    folder.setApplication(docInfo.getString("fApplication"));
    folder.setIsBrokenShortcut(docInfo.getBoolean("fIsBrokenShortcut", false));
    folder.setChildItemsCount(docInfo.getInteger("fChildItemsCount", 0));
    folder.setChildFilesCount(docInfo.getInteger("fChildFilesCount", 0));
    folder.setChildFoldersCount(docInfo.getInteger("fChildFoldersCount", 0));
    setCommonFields(docInfo, folder, FWFLD_FIELDS);
    addExtraFolderData(docInfo, folder);
    folder.setItemStatus(ItemStatusImpl.create(syncClient, docInfo, folder, item));
    folder.setRoleName(docInfo.getString("dRoleName"));
    String userId = syncClient.getUserService().getCurrentUser().getId();
    String guid = syncClient.idMapper.toFolderGUID(syncClient.idMapper.unaliasFolderGUID(folder.getId(), userId));
    boolean isFixedFolder = false;
    // The fixed folder GUIDs may contain a {user} placeholder, replaced with the current user's id
    // before comparing. The folder's id is unaliased first so that aliased ids can match.
    for (String fixedFolderGuid : syncClient.idMapper.FIXED_FOLDER_GUIDS) {
      if (fixedFolderGuid.replace("{user}", userId).equals(guid)) {
        isFixedFolder = true;
      }
    }
    folder.setCapabilities(getCapabilities(folder, docInfo, serviceName, item,
        addParentDir, dataObjects, isFixedFolder));
    // Links are added only when a folder URL template is configured and a folder GUID was found.
    // Otherwise the folder keeps whatever member links it already has.
    if (folderUrlTemplate != null) {
      if (fGUID != null) {
        folder.setMembersLinks(getFolderMemberLinks(folder, docInfo, fGUID));
      }
    }
    folder.setMetadataLevel(getItemMetadataLevel(item, serviceName));
    return folder;
  }

  public static String mapFolderField(String field, boolean isItemInfo) {
    // field must be non-null, since equals is called on it.
    if (field.equals("name")) {
      return isItemInfo ? "fItemName" : "fFolderName";
    } else if (field.equals("author")) {
      return "fOwner";
    } else if (field.equals("date")) {
      return "fLastModifiedDate";
    } else if (field.equals("description")) {
      return "fFolderDescription";
    } else if (field.equals("realItemGUID")) {
      return "fRealItemGUID";
    } else if (field.equals("application")) {
      return"fApplication";
    } else {
      return mapCommonField(field, false);
    }
  }

  private int getItemMetadataLevel(IdcDataObjectWrapper item, String serviceName) {
    // A null name gives level 1. A blank name strips to "" and falls to the default. The switch
    // tests the unstripped name, so a name with surrounding spaces matches no case and yields 0.
    String strippedName = StringUtils.strip(serviceName);
    if (strippedName == null) {
      return 1;
    }
    switch (serviceName) {
    case "FLD_CREATE_FILE":
    case "FLD_CREATE_FOLDER":
    case "FLD_CLEAR_RESERVATION":
    case "FLD_SET_RESERVATION":
    case "CHECKIN_UNIVERSAL":
    case "FLD_BROWSE_FAVORITES":
    case "FLD_BROWSE_TRASH":
    case "FLD_RESTORE":
    case "GET_SEARCH_RESULTS":
      return 1;
    case "FLD_EDIT_FOLDER":
    case "FLD_EDIT_FILE":
    case "UPDATE_AND_GET_NEW_DOCINFO":
      // Edit responses are treated as level 3 only on cloud servers, and as level 1 otherwise.
      return syncClient.isCloud() ? 3 : 1;
    case "DOC_INFO":
    case "DOC_INFO_BY_NAME":
    case "FLD_INFO":
      return 4;
    case "FLD_BROWSE_PERSONAL":
      return 3;
    case "FLD_BROWSE":
      // Browse results are level 2 unless the item is a query or retention folder, which gets 0. A
      // null item also gets 2.
      return (item == null || (!ItemMapperWCC.isQueryFolder(item) && 
          !ItemMapperWCC.isRetentionFolder(item))) ? 2 : 0;
    default:
      return 0;
    }
  }

  abstract void addExtraFileData(String serviceName, IdcDataObjectWrapper docInfo, File file, boolean isSoft);

  abstract void addExtraFileVersionData(IdcDataObjectWrapper docInfo, IdcDataObjectWrapper item, FileVersion fileVersion, HashMap<String, DataObject> dataObjects);

  abstract void addExtraFolderData(IdcDataObjectWrapper docInfo, Folder folder);

  /**
   * By default the name is used as is. Subclasses may override to escape it for URLs.
   */
  String escapeItemNameForUrl(String folderName) {
    return folderName;
  }

  abstract EnumSet<CapabilityEnum> getCapabilities(Item item, IdcDataObjectWrapper docInfo, String serviceName,
      IdcDataObjectWrapper dItem, boolean addParentDir, Map<String, DataObject> dataObjects, boolean isFixedFolder);

  protected abstract String getFileDescriptionField();

  protected abstract List<MemberLink> getFileMemberLinks(Item file, IdcDataObjectWrapper docInfo, String fGUID);

  abstract EnumSet<CapabilityEnum> getFileVersionCapabilities(IdcDataObjectWrapper docInfo,
      FileVersion fileVersion, Map<String, DataObject> dataObjects);

  protected abstract String getSearchNameField();

  abstract String getVersionId(IdcDataObjectWrapper item);

  protected abstract void initUrlTemplates(Map<String, String> allUrlsMap);
}
