package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Represents that set of folder members, i.e. users, and some additional information
 * relevant for the current user.
 * <p>The members are only resolved for the folder as given by <code>getFolder</code>,
 * however, if <code>isCurrentFolderOnly</code> returns <code>false</code> the members
 * include the members of all of its parents.
 *
 * @see oracle.webcenter.sync.data.Folder
 * @see oracle.webcenter.sync.data.User
 */
public final class Membership extends SyncDTO
{
  private Folder folder;
  /**
   * When false, members holds this folder's members together with those inherited from every
   * parent.
   */
  private boolean currentFolderOnly;
  private List<Member> members;
  private User currentUser;
  private ShareRole currentUserRole;
  private EnumSet<CapabilityEnum> currentUserCapabilities;
  private ShareRole defaultRole;

  /**
   * Create an instance to hold the members of the specified folder and possibly of its parents.
   *
   * @param folder The folder for which folder members are fetched, not null.
   * @param currentFolderOnly If true only {@code folder}'s members are present
   *        otherwise every member in each of the folder's parents.
   */
  public Membership(Folder folder, boolean currentFolderOnly)
  {
    this.folder = folder;
    this.currentFolderOnly = currentFolderOnly;
  }

  /**
   * Create an instance to hold the members of the specified folder and possibly of its parents.
   *
   * @param serverAccountId The ID of the server account this folder is from, not null.
   * @param id The folder's ID as returned by the server.
   * @param isTrashId Set to true if the id refers to a resource in the trash, false otherwise.
   *
   * @param currentFolderOnly If true only {@code folder}'s members are present
   *        otherwise every member in each of the folder's parents.
   * @see #Membership(Folder, boolean)
   */
  public Membership(String serverAccountId, String id, boolean isTrashId, boolean currentFolderOnly)
  {
    // Builds the folder from its raw ID, so isDirect compares members against this new Folder via
    // Folder.equals.
    this(new Folder(serverAccountId,id, isTrashId), currentFolderOnly);
  }

  /**
   * Get the folder this membership instance represents.
   *
   * @return The folder the members are for.
   */
  public Folder getFolder()
  {
    return folder;
  }

  /**
   * Set the representative folder of the membership.
   * @param folder Represent this folder, not null.
   */
  public void setFolder(Folder folder)
  {
    // Replacing the folder changes which existing members isDirect treats as direct.
    this.folder = folder;
  }

  /**
   * Check if only the members of the requested folder are provided or all in it parents as well.
   *
   * @return If true only {@code folder}'s members are present.
   */
  public boolean isCurrentFolderOnly()
  {
    return currentFolderOnly;
  }

  /**
   * Set if the representative folder members include all of its parents or not.
   * @param currentFolderOnly If true only {@code #getFolder()}'s members are present
   *        otherwise every member in each of the folder's parents.
   */
  public void setCurrentFolderOnly(boolean currentFolderOnly)
  {
    this.currentFolderOnly = currentFolderOnly;
  }

  /**
   * Return {@code true} iff this folder is shared, i.e. the member list is not null and not empty.
   *
   * @return {@code true} iff this folder is shared.
   */
  public boolean isShared()
  {
    // A null or empty member list both mean not shared.
    return members != null && !members.isEmpty();
  }

  /**
   * The set of members with their roles on both this instance's folder and the given parents.
   * @return The set of members, may be null. Use {@link #getDirectMembers()} and related to
   * separate direct from inherited members.
   * @see #getFolder()
   */
  public List<Member> getMembers()
  {
    return members;
  }

  /**
   * Set the members for the representative folder of this membership instance.
   *
   * @param members A list of members.
   */
  public void setMembers(List<Member> members)
  {
    this.members = members;
  }

  /**
   * Check if a given member is directly associated with the represented folder
   * and not inherited from a parent.
   *
   * @param member The members to check for, not null.
   * @return true if the member is directly in the represented folder and not a parent,
   *         false otherwise.
   * @see #getFolder()
   */
  public boolean isDirect(Member member)
  {
    // Direct membership is decided only by Folder.equals against the member's folder. The member's
    // role and user play no part.
    return folder.equals(member.getFolder());
  }

  /**
   * Return all members that are directly added to this membership instance's folder
   * and not to its parents.
   *
   * @return A new list containing all direct members or the empty list none exist.
   * @see #getFolder()
   */
  public List<Member> getDirectMembers()
  {
    final List<Member> direct = new ArrayList<Member>();
    // Requires setMembers to have been called with a non-null list; null is not guarded here. The
    // same holds for getInheritedMembers and canLeave.
    for (final Member m : members)
    {
      if (isDirect(m))
      {
        direct.add(m);
      }
    }

    return direct;
  }

  /**
   * Return all members that are inherited from a parent of this membership instance's folder.
   *
   * @return A new list containing all inherited members or the empty list none exist.
   * @see #getFolder()
   */
  public List<Member> getInheritedMembers()
  {
    final List<Member> inherited = new ArrayList<Member>();
    // Every member falls into exactly one of getDirectMembers and getInheritedMembers.
    for (final Member m : members)
    {
      if (!isDirect(m))
      {
        inherited.add(m);
      }
    }

    return inherited;
  }

  /**
   * The user whose capabilities are represented by {@link #getCurrentUserCapabilities}.
   * @return Not null.
   */
  public User getCurrentUser()
  {
    return currentUser;
  }

  /**
   * Set the user whose capabilities are represented by this membership.
   * @param user The current user, not null.
   */
  public void setCurrentUser(User user)
  {
    currentUser = user;
  }

  /**
   * The user's current role in the represented folder, if any.
   * @return The current role or null if the user is not a member.
   */
  public ShareRole getCurrentUserRole()
  {
    return currentUserRole;
  }

  /**
   * Set the current user's role.
   * @param role The role of the user, not null.
   */
  public void setCurrentUserRole(ShareRole role)
  {
    currentUserRole = role;
  }

  /**
   * The user's capabilities in the represented folder's membership.
   * @return The capabilities.
   */
  public EnumSet<CapabilityEnum> getCurrentUserCapabilities()
  {
    return currentUserCapabilities;
  }

  /**
   * Set the Current user's capabilities.
   * @param currentUserCapabilities The user's capabilities.
   */
  public void setCurrentUserCapabilities(EnumSet<CapabilityEnum> currentUserCapabilities)
  {
    this.currentUserCapabilities = currentUserCapabilities;
  }

  /**
   * Check if the current user can modify the membership of the represented folder, i.e.
   * the role of a member can be changed or members can be added or removed.
   *
   * @return true if the user can modify the membership.
   * @see oracle.webcenter.sync.data.ShareRole
   */
  public boolean canEdit()
  {
    // Requires the capabilities to have been set; a null set is not guarded.
    return currentUserCapabilities.contains(CapabilityEnum.DIRECT_SHARE_UPDATE);
  }

  /**
   * Check if this user can leave this share, i.e. is associated with a member that can be removed.
   *
   * @return True if the user is a direct member of the represented folder.
   * @see oracle.webcenter.sync.data.ShareRole
   */
  public boolean canLeave()
  {
    for (Member m: members)
    {
      // Only a direct membership allows leaving. A user present only through a parent folder gets
      // false. currentUser must be set, and matching uses User.equals.
      if (isDirect(m) && currentUser.equals(m.getUser()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Get the default role to use if participants do not have a specific role assigned.
   */
  public ShareRole getDefaultRole()
  {
    return defaultRole;
  }

  public void setDefaultRole(ShareRole role)
  {
    defaultRole = role;
  }
}
