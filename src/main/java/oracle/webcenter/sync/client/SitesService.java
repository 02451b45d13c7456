package oracle.webcenter.sync.client;

import java.util.Collection;

import oracle.webcenter.sync.data.Folder;

/**
 * Browsing, creation, trashing and restoring of sites and themes.
 */
public interface SitesService {
    
    /**
     * @param parentFolderId id of the parent folder
     * @param sortBy column name
     * @param onlyActive get only active sites
     * 
     * @return collection of folders
     * */
    Collection<Folder> browseSites(String parentFolderId, String sortBy, String sortOrder, String sortType, Boolean onlyActive, Boolean includeTemplateList);
    
    /**
     * @param id id of item to be restored
     * @param name new name of the restored item
     * @param parentFolderId desired parent location of the item
     * */
    void restoreFromTrash(String id, String name, String parentFolderId, String ifNameExist, String itemType);
    
    /**
     * @param id of item to be trashed
     * */
    void moveToTrash(String id, String ifExist);
    
    /**
     * @return collection of folders
     * */
    Collection<Folder> browseThemes(Integer offset, Integer limit, String sortBy, String sortOrder, String sortType, String viewType);
    
    
    /**
     * @return collection of folders
     */
    Collection<Folder> browseThemeTemplates(String viewType, String folderId);
    
    /**
     * This service create a new site from theme .
     * 
     * @param id id of theme
     * @param name of the new site 
     * @param description of the new site
     * @param parentFolderId id of folder to create site
     */
    Folder createSiteFromTheme(String id, String name, String description, String parentFolderId);
    
    /**
     * @param id of template
     * @param name of the new theme
     * @param parentFolderId id of folder to create theme
     */
    Folder createThemeFromTemplate(String id, String name, String parentFolderId);
    
    /**
     * @param id of site
     * @param name of the new theme
     * @param parentFolderId id of folder to create theme
     * @param version version of the site
     */
    Folder createThemeFromSite(String id, String name, String parentFolderId, Integer version);
    
    /**
     * @param name name of new theme
     * @param parentFolderId id of folder to create theme
     */
    Folder createEmptyTheme(String name, String parentFolderId);
    
    /**
     * Returns a collection, so one copy call can yield several folders.
     */
    Collection<Folder> copyThemes(String id, String name, String parentFolderId);
    
    /**
     * @param id of theme
     */
    void activateTheme(String id);
}
