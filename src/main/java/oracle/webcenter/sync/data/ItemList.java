/*
 * Holds one page of a folder listing. The page bounds go to PaginatedList, and the items, the
 * enclosing folder and separate file and folder totals are kept here.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * A paginated list of files and folders.
 */
public class ItemList extends PaginatedList<Item>
{
  private static final long serialVersionUID = 1L;

  private List<Item> items;
  private int totalFileCount;
  private int totalFolderCount;

  // The folder the listed items are in.
  private Folder parentFolder;

  protected ItemList()
  {
    this.items = nullToEmpty(null);
    // Both totals stay at -1 until setTotalFileCount or setTotalFolderCount is called, which keeps
    // an unset count distinct from a real count of zero.
    this.totalFileCount = -1;
    this.totalFolderCount = -1;
  }

  public ItemList(List<Item> items, int offset, int limit, int total)
  {
    super(offset, limit, total);
    this.totalFileCount = -1;
    this.totalFolderCount = -1;

    // The list is stored through setItems rather than assigned directly, so it passes through
    // nullToEmpty just as in the protected constructor.
    setItems(items);
  }

  @Override
  public List<Item> getItems()
  {
    return items;
  }

  @Override
  public void setItems(List<Item> items)
  {
    this.items = nullToEmpty(items);
  }

  public final Folder getParentFolder()
  {
    return parentFolder;
  }

  public final void setParentFolder(Folder folder)
  {
    parentFolder = folder;
  }

  public int getTotalFileCount()
  {
    return totalFileCount;
  }

  public void setTotalFileCount(int totalFileCount)
  {
    this.totalFileCount = totalFileCount;
  }

  public int getTotalFolderCount()
  {
    return totalFolderCount;
  }

  public void setTotalFolderCount(int totalFolderCount)
  {
    this.totalFolderCount = totalFolderCount;
  }
}
