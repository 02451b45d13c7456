package oracle.webcenter.sync.data;

import java.io.Serializable;

/**
 * Represents Pages shareable link for a specific member
 */
public class MemberLink implements Link, Serializable
{
  /**
   * Immutable once built: type and URL are final and have no setters.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Type of the link download or view online
   */
  private final MemberLinkType type;

  /**
   * The URL for the link
   */
  private final String URL;

  /**
   * MemberLink constructor
   * @param type type of the link
   * @param url URL of the link
   */
  public MemberLink(MemberLinkType type, String url)
  {
    this.type = type;
    this.URL = url;
  }

  @Override
  public String getURL()
  {
    return this.URL;
  }

  public MemberLinkType getType()
  {
    return type;
  }

  /**
   * Links supported by Pages
   */
  public enum MemberLinkType
  {
    VIEW_ONLINE,
    DOWNLOAD
  }
}
