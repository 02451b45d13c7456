package oracle.webcenter.sync.data;

/**
 * The role of a generated link to an item.
 */
public enum LinkRole
{
  /**
   * Contributor link role.
   */
  Contributor("contributor"),

  /**
   * Downloader link role.
   */
  Downloader("downloader"),

  /**
   * Viewer link role.
   */
  Viewer("viewer");

  /**
   * These lowercase strings are what is sent to and parsed from the server.
   */
  private final String serverRepresentation;

  /**
   * The String value of the enum as expected to be communicated to the server.
   * @return Not null.
   */
  public String getServerRepresentation()
  {
    return serverRepresentation;
  }

  /**
   * Get the enum value for this role type.
   * @param roleString The string representation as expected by the server.
   * @return the enum value or null if no match was found.
   */
  public static LinkRole parse(String roleString)
  {
    // Null and unknown strings both give null.
    if(roleString == null)
    {
      return null;
    }

    for (LinkRole role: LinkRole.values())
    {
      // Matching is exact and case-sensitive: "viewer" maps to Viewer, but "Viewer" gives null.
      if(roleString.equals(role.getServerRepresentation()))
      {
        return role;
      }
    }

    return null;
  }

  private LinkRole(String serverString)
  {
    serverRepresentation = serverString;
  }
}
