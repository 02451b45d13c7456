package oracle.webcenter.sync.data;

/**
 * The boolean queries return false when the service call lacked the attributes, so false cannot
 * tell "not shared" from "not fetched". Only getSharingType signals missing data, by returning
 * null. Callers that need the difference must know which attributes were requested.
 */
public interface ItemStatus
{
  /**
   * Return the sharing type for this item. If a service call did
   * not include the attributes for this information null is returned.
   * @return Possibly null.
   */
  SharingTypeEnum getSharingType();

  /**
   * If this item has a direct conversation with a thread.
   * If a service call did not include the attributes for this information false is returned.
   * @return True if a direct conversation of item exists, false otherwise.
   */
  boolean hasDirectConversation();

  /**
   * If this item is shared by me at the current moment.
   * If a service call did not include the attributes for this information false is returned.
   * @return True if the item is shared by me or in other words if the current user is the owner of this folder.
   */
  boolean isDirectShare();

  /**
   * If this item is shared with me at the current moment.
   * If a service call did not include the attributes for this information false is returned.
   * @return True if the item is directly shared with the current user.
   */
  boolean isDirectShareWithMe();

  /**
   * Returns true if the item is shared by me or shared with me or is inside a shared container
   * If a service call did not include the attributes for this information false is returned.
   * @return boolean value for isShared
   */
  boolean isShared();

  /**
   * Returns true if the item is synced or is inside a synced folder
   * If a service call did not include the attributes for this information false is returned.
   * @return boolean value for isSynced
   */
  boolean isSynced();

  /**
   * If the item has inline annotations
   * If a service call did not include the attributes for this information false is returned.
   * @return boolean value for isAnnotated
   */
  boolean isAnnotated();

  /**
   * Returns true if user is the owner
   * If a service call did not include the attributes for this information false is returned.
   * @return boolean value for isOwnedByMe
   */
  boolean isOwnedByMe();
  
  /**
   * Returns true if the item is linked to an object in another application
   * If a service call did not include the attributes for this information false is returned.
   * @return boolean value for isLinked
   */
  boolean isLinked();

}
