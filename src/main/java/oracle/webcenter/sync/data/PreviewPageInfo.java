package oracle.webcenter.sync.data;

import java.io.Serializable;

import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.impl.IdcDataObjectWrapper;

/**
 * Describes one of the pages in a preview rendition.
 */
public final class PreviewPageInfo implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Keys looked up in the source data object; they must match the field names the server sends.
   */
  private static final String PageId = "PageId";
  private static final String RenditionName = "RenditionName";
  private static final String Width = "Width";
  private static final String Height = "Height";
  private static final String ExportError = "ExportError";

  /**
   * The id of this page
   */
  public final int pageId;

  /**
   * The name of the rendition
   */
  public final String renditionName;

  /**
   * The width of the image
   */
  public final int width;

  /**
   * The height of the image
   */
  public final int height;

  /**
   * Export error, null for success
   */
  public final String exportError;

  PreviewPageInfo(IdcDataObjectWrapper source)
  {
    pageId = source.getInteger(PageId, -1);
    // -1 doubles as the "missing or not an integer" default, so a real page ID of -1 is also
    // rejected.
    if(pageId == -1)
    {
      throw new InvalidIdException("PageId is not an integer", null);
    }

    renditionName = source.getString(RenditionName);
    // Width and height fall back to -1 when absent and are not validated.
    width = source.getInteger(Width, -1);
    height = source.getInteger(Height, -1);
    exportError = source.getString(ExportError);
  }

  @Override
  public String toString()
  {
    // Example output: "[3,page3,800x600]"; a missing size shows as "-1x-1".
    return "[" + pageId + "," + renditionName + "," + width + "x" + height + "]";
  }
}
