package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * An abstract class to capture common metadata of File and Folder objects.
 */
public abstract class Item extends Resource
{
  private static final long serialVersionUID = 1L;

  /**
   * These are the only values isFileType and isFolderType accept. The comparison is exact and
   * case-sensitive, and a null type matches neither.
   */
  public static final String ITEM_TYPE_FILE = "file";
  public static final String ITEM_TYPE_FOLDER = "folder";

  // The parent this item is directly in.
  private String parentId;

  /**
   * getParentResourceId builds this from the server account and parentId on its first call and
   * keeps it. A later setParentId does not rebuild it.
   */
  private ResourceId parentResourceId;

  // Information about people involved with this item.
  private User createdBy;
  private User modifiedBy;
  private User ownedBy;
  private Calendar createdTime;
  private Calendar modifiedTime;
  /**
   * Starts at 0. Under canReplace, any item with a non-negative timestamp and at least the same
   * metadata level can replace an item whose timestamp was never set.
   */
  private long serverTimestamp = 0L;
  /**
   * Null means no capabilities are known: checks return false, and adding or removing does
   * nothing. The set passed to setCapabilities is kept by reference, so addCapability and
   * removeCapability change the caller's set.
   */
  private EnumSet<CapabilityEnum> capabilities;

  private String description;

  private String roleName = null;

  private boolean isFavorite = false;
  private boolean isShortcut = false;
  private boolean isInTrash = false;
  private boolean isBrokenShortcut = false;

  /**
   * Cached on the first call to getResolvedResourceId. It reflects the shortcut flag and target at
   * that moment, and later setters do not reset it.
   */
  private ResourceId resolvedResourceId;

  private ItemStatus itemStatus;

  private List<Folder> folderPaths = null;
  
  /**
   * Starts empty, but setMembersLinks stores whatever it is given, including null.
   */
  private List<MemberLink> memberLinks = new ArrayList<MemberLink>();

  /**
   * The external repository real object id.
   */
  private String realId;

  // Permissions of this item.
  private SecurityMetadata securityMetadata;

  /**
   * Defaults to 0, which isPartial treats as incomplete. canReplace compares it to decide which
   * copy wins.
   */
  private int metadataLevel;

  private String publicLinkId;
  private LinkRole defaultLinkRole;


  Item()
  {
  }

  /**
   * Create an instance with the given ID. This new object has no parent and no
   * metadata loaded.
   * 
   * @deprecated Instead, create with the {@link File#File(String, String, boolean) File}
   *             or {@link Folder#Folder(String, String, boolean) Folder} constructor. 
   * @param id Document's ID, not null.
   */
  @Deprecated
  Item(String id)
  {
    super(id);
  }

  Item(String sourceId, String id, boolean isTrashId)
  {
    super(sourceId, id, isTrashId);
  }

  /**
   * Return the ID of the folder the item is directly in.
   * 
   * @return Document's direct parent ID, null if not available.
   */
  public String getParentId()
  {
    return this.parentId;
  }

  public ResourceId getParentResourceId()
  {
    // Built only when a parent ID exists; with no parent this returns null on every call.
    if (parentResourceId == null & getParentId() != null)
    {
      parentResourceId = new ResourceId(getServerAccountId(), getParentId());
    }
    return parentResourceId;
  }

  /**
   * Set the ID of the folder the item is directly in.
   * 
   * @param parentFolderId Document's direct parent ID, may be null.
   */
  public void setParentId(String parentFolderId)
  {
    this.parentId = parentFolderId;
  }

  /**
   * Sets the item type, which must not change.
   * 
   * @param itemType Item type of non-null value that matches the current value.
   */
  public final void setType(String itemType)
  {
    // This only validates. The type comes from getType, so the call throws
    // IllegalArgumentException unless itemType equals it, and a null argument matches only a null
    // type.
    Validate.isTrue(StringUtils.equals(getType(), itemType));
  }

  /**
   * Return the type of the item. This value should never change once set.
   * 
   * @return The item type.
   */
  public abstract String getType();

  /**
   * Check if the type string is a Folder type.
   * 
   * @param type Type string of an item.
   * @return True if the argument is the Folder type.
   */
  public static boolean isFolderType(String type)
  {
    return StringUtils.equals(type, ITEM_TYPE_FOLDER);
  }

  /**
   * Check if the object is a {@link File}.
   * 
   * @return True if the object is a {@link File}.
   */
  public abstract boolean isFile();

  /**
   * Check if the object is a {@link Folder}.
   * 
   * @return True if the object is a {@link Folder}.
   */
  public abstract boolean isFolder();

  /**
   * Check if the type string is a File type.
   * 
   * @param type Type string of an item.
   * @return True if the argument is the File type.
   */
  public static boolean isFileType(String type)
  {
    return StringUtils.equals(type, ITEM_TYPE_FILE);
  }

  /**
   * Return the user that created this item.
   */
  public User getCreatedBy()
  {
    return createdBy;
  }

  /**
   * Set the creator of the item.
   */
  public void setCreatedBy(User user)
  {
    createdBy = user;
  }

  /**
   * Return the person who last modified this document or in case of a folder
   * one of its sub-items.
   */
  public User getModifiedBy()
  {
    return modifiedBy;
  }

  /**
   * Set the person who last modified this document or in case of a folder
   * one of its sub-items.
   */
  public void setModifiedBy(User user)
  {
    modifiedBy = user;
  }

  /**
   * Return the folder/file owner.
   */
  public User getOwnedBy()
  {
    return ownedBy;
  }

  /**
   * Set the owner of the folder/file.
   */
  public void setOwnedBy(User user)
  {
    ownedBy = user;
  }

  /**
   * Get the date the document was created.
   */
  public Calendar getCreatedTime()
  {
    return createdTime;
  }

  /**
   * Set the date the document was created.
   */
  public void setCreatedTime(Calendar date)
  {
    this.createdTime = date;
  }

  /**
   * Get the date the document was last modified.
   */
  public Calendar getModifiedTime()
  {
    return modifiedTime;
  }

  /**
   * Set the date the document was last modified.
   */
  public void setModifiedTime(Calendar date)
  {
    this.modifiedTime = date;
  }

  /**
   * The server timestamp indicates which version of an item is the most recent
   * version.
   */
  public long getServerTimestamp()
  {
    return this.serverTimestamp;
  }

  /**
   * Set the server timestamp for this item.
   * 
   * @param serverTimestamp Server timestamp of this item's current version.
   * @see #getServerTimestamp
   */
  public void setServerTimestamp(long serverTimestamp)
  {
    this.serverTimestamp = serverTimestamp;
  }

  /**
   * Get the description, or comment, of the document.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Set the description, or comment, of the document.
   * 
   * @param comment Description of the document, may be null.
   */
  public void setDescription(String comment)
  {
    this.description = comment;
  }

  /**
   * Get the rolename for the item
   */
  public String getRoleName()
  {
    return roleName;
  }

  /**
   * Set the rolename for the item
   */
  public void setRoleName(String roleName)
  {
    this.roleName = roleName;
  }

  /**
   * True if the item is favorited.
   * 
   * @return True if the object is favorited.
   */
  public boolean isFavorite()
  {
    return isFavorite;
  }

  /**
   * Toggle the isFavorite flag if the item is "favorited".
   * 
   * @param isFavorite True if the object is favorited.
   */
  public void setFavorite(boolean isFavorite)
  {
    this.isFavorite = isFavorite;
  }

  /**
   * True if the item represents a shortcut (link)
   */
  public boolean isShortcut()
  {
    return isShortcut;
  }

  /**
   * True if the shortcut item's target is broken
   */
  public boolean isBrokenShortcut()
  {
    return isBrokenShortcut;
  }

  /**
   * Set broken shortcut flag
   */
  public void setIsBrokenShortcut(boolean isBrokenShortcut)
  {
    this.isBrokenShortcut = isBrokenShortcut;
  }

  /**
   * True if the item should be shown as a shortcut in the UI
   */
  public boolean isShownAsShortcut()
  {
    // A shortcut is shown as a plain item when it has no parent, or when its parent ID starts with
    // IdMapper.idFromFolderGUID("FLD_USER") and ends with ":FAVORITES".
    if (isShortcut())
    {
      // Child of My Favorites folder?
      if ((parentId == null)
          || (StringUtils.endsWith(parentId, ":FAVORITES") && StringUtils.startsWith(parentId,
              IdMapper.idFromFolderGUID("FLD_USER"))))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Set the isShortcut flag
   */
  public void setShortcut(boolean isShortcut)
  {
    this.isShortcut = isShortcut;
  }

  /**
   * Return security metadata (permissions) for this item.
   */
  public SecurityMetadata getSecurityMetadata()
  {
    return securityMetadata;
  }

  /**
   * Set the security metadata for this item.
   * 
   * @param security Security metadata object, may be null.
   */
  public void setSecurityMetadata(SecurityMetadata security)
  {
    this.securityMetadata = security;
  }

  public boolean isInTrash()
  {
    return isInTrash;
  }

  public void setInTrash(boolean isInTrash)
  {
    this.isInTrash = isInTrash;
  }
  
  /**
   * Returns the actual ID of the object in the repository.
   */
  public String getRealId()
  {
    return realId;
  }
  
  /**
   * Sets the actual ID of the object in the repository.
   */
  public void setRealId(String realId)
  {
    this.realId = realId;
  }

  /**
   * Set the list of capabilities.
   * 
   * @param capabilities List of capabilities.
   */
  public void setCapabilities(EnumSet<CapabilityEnum> capabilities)
  {
    this.capabilities = capabilities;
  }

  /**
   * Check if a specified capability is set.
   * 
   * @param which The capability to check.
   * @return True if the requested feature is contained in the capabilities set,
   *         false if it is not or the capabilities are not available.
   */
  public boolean getCapability(CapabilityEnum which)
  {
    // A null set answers false for every capability.
    return capabilities != null && capabilities.contains(which);
  }

  /**
   * Drops the specified capability. Does nothing if the
   * capability does not exist or the capabilities are not available.
   * 
   * @param capability A specific capability to drop.
   * @see #getCapability(CapabilityEnum)
   */
  public void removeCapability(CapabilityEnum capability)
  {
    if (capabilities != null)
    {
      capabilities.remove(capability);
    }
  }

  /**
   * Adds the specified capability. Does nothing if the
   * capability already exist or the capabilities are not available.
   * 
   * @param capability A specific capability to add.
   * @see #getCapability(CapabilityEnum)
   */
  public void addCapability(CapabilityEnum capability)
  {
    if (capabilities != null)
    {
      // This cannot create the set, so while capabilities is null the addition is dropped.
      capabilities.add(capability);
    }
  }

  public List<MemberLink> getMembersLinks()
  {
    return memberLinks;
  }

  public void setMembersLinks(List<MemberLink> memberLinks)
  {
    this.memberLinks = memberLinks;
  }
  
  /**
   * Set the item this item is a shortcut of.
   * 
   * @param target The target item, may be null.
   * @see #getTarget
   */
  public abstract void setTarget(Item target);

  /**
   * Return the item this is a shortcut of.
   * 
   * @return The item this is a shortcut of or null.
   */
  public abstract Item getTarget();
  
  public void setItemStatus(ItemStatus status)
  {
    itemStatus = status;
  }
  
  public ItemStatus getItemStatus()
  {
    return itemStatus;
  }

  /**
   * Set the folder paths the object has in the repository.
   */
  public void setFolderPaths(List<Folder> folderPaths)
  {
    this.folderPaths = folderPaths;
  }
  
  /**
   * Get the folder paths the object has in the repository.
   */  
  public List<Folder> getFolderPaths()
  {
    return folderPaths;
  }

  public String getResolvedId()
  {
    // A shortcut whose target is not loaded resolves to its own ID.
    if (isShortcut() && getTarget() != null)
    {
      return getTarget().getId();
    }
    else
    {
      return getId();
    }
  }

  public ResourceId getResolvedResourceId()
  {
    if (resolvedResourceId == null)
    {
      // When the item does not point elsewhere, its own ResourceId is reused. Otherwise a new one
      // is built for the target ID under this item's server account.
      if (getId().equals(getResolvedId()))
      {
        resolvedResourceId = getResourceId();
      }
      else
      {
        resolvedResourceId = new ResourceId(getServerAccountId(), getResolvedId());
      }
    }
    return resolvedResourceId;
  }

  public boolean isSame(Item item)
  {
    if (this == item)
    {
      return true;
    }
    else if (item == null)
    {
      return false;
    }
    else
    {
      // Comparison is on resolved IDs, so a shortcut and its target count as the same item.
      return getResolvedResourceId().equals(item.getResolvedResourceId());
    }
  }
  
  public boolean isSame(ResourceId resourceItem)
  {
    if (resourceItem == null)
    {
      return false;
    }
    else
    {
      return getResolvedResourceId().equals(resourceItem);
    }
  }

  /**
   * Check if the given collection of items contains or includes the specified item.
   * Element equivalence is defined by {@link #isSame(Item)}.
   * 
   * @param collection The collection to search in, may be null.
   * @param other The item to search for, may be null.
   * @return True If the item was found in the collection, false otherwise.
   */
  public static boolean contains(List<? extends Item> collection, Item other)
  {
    if (collection != null && other != null)
    {
      for (final Item item : collection)
      {
        // Null elements never match, because isSame(Item) returns false for null.
        if (other.isSame(item))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Check if this item can be favorited. Items in the trash cannot.
   */
  public boolean canFavorite()
  {
    // Only the trash flag matters here; capabilities are not consulted.
    return !isInTrash();
  }

  public boolean canCopy()
  {
    return getCapability(CapabilityEnum.COPY);
  }

  public boolean canMove()
  {
    return getCapability(CapabilityEnum.MOVE);
  }

  /**
   * Return the IDs of the objects that the given collection aggregates.
   * I.e., if an item in the collection is a shortcut its target ID will be fetched.
   *
   * @param items The list of items, may be null.
   * @return List of IDs of the specified items or their target, never null. The list will have a one-to-one mapping
   * to the given collection.
   */
  public static List<String> getTargetIds(Collection<? extends Item> items)
  {
    // Sized to match the input. The result has exactly one entry per item, in iteration order, and
    // is empty for a null collection.
    final int size = (items == null)? 0 : items.size();
    final List<String> ids = new ArrayList<String>(size);

    if (items != null)
    {
      for (final Item item : items)
      {
        // A shortcut whose target is not loaded contributes its own ID.
        if (item.isShortcut() && item.getTarget() != null)
        {
          ids.add(item.getTarget().getId());
        }
        else
        {
          ids.add(item.getId());
        }
      }
    }

    return ids;
  }

  /**
   * Return the current metadata level of the item.
   * 
   * @return Metadata level of the item.
   */
  public int getMetadataLevel()
  {
    return metadataLevel;
  }

  public void setMetadataLevel(int level)
  {
    metadataLevel = level;
  }

  /**
   * Get the initial public link's ID for the item
   */
  public String getPublicLinkId()
  {
    return publicLinkId;
  }

  /**
   * Set the initial public link's ID for the item
   */
  public void setPublicLinkId(String publicLinkId)
  {
    this.publicLinkId = publicLinkId;
  }
  
  /**
   * Check if this item can replace the specified item in some kind of cache or other storage.
   * For files the revision number is also considered. If the other item is null true is returned.
   * Ordering is based on revision number and time-stamp.
   *
   * @param other The item to replace, may be null (any item can replace a null one).
   * @return True if this item can replace the other item.
   */
  public boolean canReplace(Item other)
  {
    // Example: files with revisions 3 and 2 give true without looking at timestamps. Otherwise,
    // levels 4 vs 4 with timestamps 100 vs 100 give true, while levels 2 vs 4 need 101 vs 100.
    if (other == null)
    {
      // anything can replace null
      return true;
    }
    else if (this.isFile() && other.isFile())
    {
      final File thisFile = (File) this;
      final File otherFile = (File) other;
      // A lower or equal revision does not decide the result. It falls through to the timestamp
      // check, so a file with an older revision can still win on timestamp.
      if (thisFile.getRevisionNumber() > otherFile.getRevisionNumber())
      {
        return true;
      }
    }

    // compare time stamps
    final long delta = this.serverTimestamp - other.serverTimestamp;
    if (this.getMetadataLevel() >= other.getMetadataLevel())
    {
      // items with same or higher metadata level can replace if their time stamp is bigger or equal
      return delta >= 0;
    }
    else
    {
      // items with a lower metadata level can replace only if their time stamp is bigger
      return (delta > 0);
    }
  }

  /**
   * Returns true if this item does not contain complete metadata.
   *
   * @see #getMetadataLevel()
   */
  public boolean isPartial()
  {
    // Any level below 4 counts as partial, including the default 0 of an item whose level was
    // never set.
    return (getMetadataLevel() < 4);
  }

  /**
   * Return the default link role of the item.
   */
  public LinkRole getDefaultLinkRole()
  {
    return defaultLinkRole;
  }

  /**
   * Set the default link role of the item.
   */
  public void setDefaultLinkRole(LinkRole defaultLinkRole)
  {
    this.defaultLinkRole = defaultLinkRole;
  }
}
