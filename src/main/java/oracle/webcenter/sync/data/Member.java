package oracle.webcenter.sync.data;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The membership of a folder is represented by this class with authorization levels defined by
 * {@link oracle.webcenter.sync.data.ShareRole}.
 */
public final class Member extends SyncDTO
{
  /**
   * All three fields must be non-null, because equals and hashCode dereference them without
   * checks.
   */
  private final User user;
  private final Folder folder;
  private final ShareRole role;

  /**
   * Create an instance with all (effectively final) properties defined at construction.
   *
   * @param user The user that is a member, not null.
   * @param folder The shared folder containing this member, not null.
   * @param role the authorization level granted to {@code user} on the {@code folder}.
   */
  public Member(User user, Folder folder, ShareRole role)
  {
    this.user = user;
    this.folder = folder;
    this.role = role;
  }

  public User getUser()
  {
    return user;
  }

  public Folder getFolder()
  {
    return folder;
  }

  public ShareRole getRole()
  {
    return role;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    Member member = (Member) o;

    // Two members are equal only if folder, role and user all match. The same user with a
    // different role or folder is a different member.
    if (!folder.equals(member.folder))
    {
      return false;
    }
    if (role != member.role)
    {
      return false;
    }
    if (!user.equals(member.user))
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Uses the same three fields as equals, so equal members always hash alike.
    int result = user.hashCode();
    result = 31 * result + folder.hashCode();
    result = 31 * result + role.hashCode();
    return result;
  }

  /**
   * Return all unique user IDs in the given collection as a set.
   * @param members The members to get IDs for, may be null.
   * @return A set of user IDs (never null).
   */
  public static Set<String> getUserIds(Collection<Member> members)
  {
    final int size = (members != null) ? members.size() : 0;
    final Set<String> ids = new HashSet<String>(size);
    if (size > 0)
    {
      for (final Member member : members)
      {
        // Duplicates collapse: a user who is a member of several folders yields one ID.
        ids.add(member.getUser().getId());
      }
    }

    return ids;
  }
}
