package oracle.webcenter.sync.data;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A Sync DTO to represent the pinned conversation and member conversations of list items.
 */
public class ItemsConversations extends SyncDTO
{
  /* the id of the conversation which is pinned onto list. */
  private String pinnedConversationId;

  /* true if the pinned conversation is inherited by a folder's parents, false otherwise. */
  private boolean isPinnedConvInherited;

  /* The member conversation list. */
  private List<Conversation> memberConversations;

  /**
   * Constructor
   *
   * @param pinnedConversationId: the conversation pinned to item
   * @param isPinnedConvInherited: is the conversation inherited from parent container
   * @param memberConversations: array of comprising conversation objects
   */
  public ItemsConversations(String pinnedConversationId, boolean isPinnedConvInherited,
      List<Conversation> memberConversations)
  {
    // The list is stored by reference; the caller's later changes show through
    // getMemberConversations.
    this.pinnedConversationId = pinnedConversationId;
    this.isPinnedConvInherited = isPinnedConvInherited;
    this.memberConversations = memberConversations;
  }

  public String getPinnedConversationId()
  {
    return pinnedConversationId;
  }

  public boolean isPinnedConversationInherited()
  {
    return isPinnedConvInherited;
  }

  public List<Conversation> getMemberConversations()
  {
    return memberConversations;
  }

  public boolean hasConversation()
  {
    // A blank or whitespace-only pinned ID counts as no pin. The member list must be non-null
    // whenever the pinned ID is blank, because size() is then called on it.
    return StringUtils.stripToNull(pinnedConversationId) != null
    || memberConversations.size() > 0;
  }
}
