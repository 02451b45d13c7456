/*
 * Describes a folder listing by parent folder and optional item type, adding to the paging,
 * ordering, keyword and filters inherited from PaginatedFilteredRequest.
 */
package oracle.webcenter.sync.client;

import org.apache.commons.lang.StringUtils;

public final class FolderBrowseRequest
        extends PaginatedFilteredRequest<FolderBrowseRequest>
{
    public String parentId;
    public String type;

    public static FolderBrowseRequest browse()
    {
        return new FolderBrowseRequest();
    }

    public static FolderBrowseRequest browse(String parentId)
    {
        FolderBrowseRequest browse = new FolderBrowseRequest();
        browse.parentId = parentId;
        return browse;
    }

    public FolderBrowseRequest type(String type)
    {
        this.type = StringUtils.trimToNull(type);
        return this;
    }

    /**
     * A null type includes both files and folders; any value other than "file" or "folder"
     * excludes both, and the comparison is case-sensitive.
     */
    public boolean includeFiles()
    {
        return this.type == null || this.type.equals("file");
    }

    public boolean includeFolders()
    {
        return this.type == null || this.type.equals("folder");
    }
}
