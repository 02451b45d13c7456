/*
 * Wraps Sites Cloud Service operations on themes, sites and the trash as POST service requests.
 * Each method names a service, sets its required parameters directly, and sets optional ones
 * through setOptionalParam, which skips nulls. It then executes the request and, where a result is
 * returned, turns the ThemeInfo or SiteInfo result set into Folder objects with createFolders or
 * createFolder. The request's service name is passed along as the info type. Any
 * IdcClientException becomes a sync exception; the class keeps no state beyond what BaseService
 * provides.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.SitesService;
import oracle.webcenter.sync.data.Folder;

/**
 * Implementation of <code>SitesService</code> for
 * Sites Cloud Service (SCS).
 */
public class SitesServiceImpl extends BaseService implements SitesService
{
    private static final String descriptionParameter = "description";

    private static final String itemParameter = "item";

    private static final String nameParameter = "name";

    /**
     * Name of the result set holding site rows, read by createSiteFromTheme and browseSites.
     */
    private static final String siteInfo = "SiteInfo";

    private static final String siteUrlParameter = "siteUrl";

    /**
     * Prepended to the caller's template id in createThemeFromTemplate; for example, id "abc" is
     * sent as "fFolderGUID:SCS:OOTBTHEME:abc".
     */
    private final static String templatePrefix = "fFolderGUID:SCS:OOTBTHEME:";

    /**
     * Name of the result set holding theme rows, read by every theme-returning method.
     */
    private static final String themeInfo = "ThemeInfo";

    /**
     * The parameter names for theme sorting are shared by browseThemeTemplates and browseThemes.
     */
    private final static String themesSortFieldParameter = "themesSortField";

    private final static String themesSortOrderParameter = "themesSortOrder";

    /**
     * The constructor is protected, so only this package or a subclass can create the service.
     */
    protected SitesServiceImpl( SyncClientImpl syncClient )
    {
        super( syncClient );
    }

    /**
     * See {@link SitesService#browseThemeTemplates(String, String)}.
     */
    public Collection<Folder> browseThemeTemplates( String sortField, String sortOrder )
    {
        try
        {
            // Both sort values are optional; null leaves the server's own ordering in place.
            IdcRequestBuilder req = idcPOST( "SCS_BROWSE_OOTB_THEMES" );
            setOptionalParam( req, themesSortFieldParameter, sortField );
            setOptionalParam( req, themesSortOrderParameter, sortOrder );
            // The info type passed along is whatever getService reports for this request.
            return createFolders( req.executeSimple(), themeInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error browsing theme templates", e );
        }
    }

    /**
     * See {@link SitesService#createThemeFromTemplate(String, String, String)}.
     */
    public Folder createThemeFromTemplate( String templateId, String name, String description )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_COPY_OOTB_THEME" );
            // The caller passes the bare template id; the prefix is added here.
            req.param( itemParameter, templatePrefix + templateId );
            req.param( nameParameter, name );
            setOptionalParam( req, descriptionParameter, description );
            // Only the first ThemeInfo row is returned. An empty result set ends in
            // NoSuchElementException, which the catch below does not handle.
            return createFolder( req.executeSimple(), themeInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error creating theme from template", e );
        }
    }

    /**
     * See {@link SitesService#createSiteFromTheme(String, String, String, String)}.
     */
    public Folder createSiteFromTheme( String themeId, String name, String siteUrl, String description )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_CREATE_SITE" );
            // Unlike the template id, the theme id is sent as given, with no prefix.
            req.param( itemParameter, themeId );
            req.param( nameParameter, name );
            setOptionalParam( req, siteUrlParameter, siteUrl );
            setOptionalParam( req, descriptionParameter, description );
            return createFolder( req.executeSimple(), siteInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error creating site from theme", e );
        }
    }

    /**
     * See {@link SitesService#createThemeFromSite(String, String, String, Integer)}.
     */
    public Folder createThemeFromSite( String siteId, String name, String description, Integer isForceUpdate )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_CREATE_THEME_FROM_SITE" );
            req.param( itemParameter, siteId );
            req.param( nameParameter, name );
            setOptionalParam( req, descriptionParameter, description );
            // isForceUpdate is sent as an int only when the caller supplies one.
            setOptionalParam( req, "isForceUpdate", isForceUpdate );
            return createFolder( req.executeSimple(), themeInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error creating theme from site", e );
        }

    }

    /**
     * See {@link SitesService#createEmptyTheme(String, String)}.
     */
    public Folder createEmptyTheme( String name, String description )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_CREATE_EMPTY_THEME" );
            req.param( nameParameter, name );
            setOptionalParam( req, descriptionParameter, description );
            return createFolder( req.executeSimple(), themeInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error creating empty theme", e );
        }
    }

    /**
     * See {@link SitesService#browseThemes(Integer, Integer, String, String, String, String)}.
     */
    public Collection<Folder> browseThemes( Integer isContributorNeeded, Integer doBrowseOotb, String themeCount,
                                            String themeStartRow, String sortField, String sortOrder )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_BROWSE_THEMES" );
            // The two flags are Integers and go out as ints when present.
            setOptionalParam( req, "isContributorNeeded", isContributorNeeded );
            setOptionalParam( req, "doBrowseOOTB", doBrowseOotb );
            // Paging values are strings and are passed on unchanged.
            setOptionalParam( req, "themeCount", themeCount );
            setOptionalParam( req, "themeStartRow", themeStartRow );
            setOptionalParam( req, themesSortFieldParameter, sortField );
            setOptionalParam( req, themesSortOrderParameter, sortOrder );
            return createFolders( req.executeSimple(), themeInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error browsing themes", e );
        }
    }

    /**
     * See {@link SitesService#browseSites(String, String, String, String, Boolean, Boolean)}.
     */
    public Collection<Folder> browseSites( String siteCount, String siteStartRow, String sitesSortField,
                                           String sitesSortOrder, Boolean isActiveSites, Boolean isDeactiveSites )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_BROWSE_SITES" );
            setOptionalParam( req, "siteCount", siteCount );
            setOptionalParam( req, "siteStartRow", siteStartRow );
            setOptionalParam( req, "sitesSortField", sitesSortField );
            setOptionalParam( req, "sitesSortOrder", sitesSortOrder );
            setOptionalParam( req, "isActiveSites", isActiveSites );
            setOptionalParam( req, "isDeactiveSites", isDeactiveSites );
            // Site rows are read from SiteInfo, not ThemeInfo.
            return createFolders( req.executeSimple(), siteInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error browsing sites", e );
        }
    }

    /**
     * See {@link SitesService#moveToTrash(String, String)}.
     */
    public void moveToTrash( String items, String revLabel )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_MOVE_TO_TRASH" );
            // items is required and sent as one string; the label is optional.
            req.param( "items", items );
            setOptionalParam( req, "dRevLabel", revLabel );
            req.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error getting moving site item to trash", e );
        }
    }

    /**
     * See {@link SitesService#restoreFromTrash(String, String, String, String, String)}.
     */
    public void restoreFromTrash( String restoreOption, String items, String revLabel, String appLinkId,
                                  String appLinkAccessToken )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_RESTORE_FROM_TRASH" );
            // The restore option, label and app-link values are all optional; only items is always
            // sent.
            setOptionalParam( req, "restoreOptionOnMoved", restoreOption );
            req.param( "items", items );
            setOptionalParam( req, "dRevLabel", revLabel );
            setOptionalParam( req, "dAppLinkID", appLinkId );
            setOptionalParam( req, "dAppLinkAccessToken", appLinkAccessToken );
            req.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error restoring site object from trash", e );
        }

    }

    /**
     * See {@link SitesService#copyThemes(String, String, String)}.
     */
    public Collection<Folder> copyThemes( String items, String names, String description )
    {
        try
        {
            IdcRequestBuilder req = idcPOST( "SCS_COPY_THEMES" );
            req.param( "items", items );
            // The description goes under the plural parameter name "descriptions".
            setOptionalParam( req, "names", names );
            setOptionalParam( req, "descriptions", description );
            // Returns one Folder per ThemeInfo row, so copying several themes gives several
            // folders.
            return createFolders( req.executeSimple(), themeInfo, req.getService() );
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error copying themes", e );
        }
    }

    /**
     * See {@link SitesService#activateTheme(String)}.
     */
    public void activateTheme( String themeId )
    {
        try
        {
            // The theme id is sent unchanged under item.
            IdcRequestBuilder req = idcPOST( "SCS_ACTIVATE_THEME" );
            req.param( itemParameter, themeId );
            req.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error activating theme", e );
        }
    }

    /**
     * Returns the first folder built from the named result set and ignores any later rows; with no
     * rows, next() throws NoSuchElementException.
     */
    private Folder createFolder( DataBinder binder, String resultSetName, String infoType )
    {
        return createFolders( binder, resultSetName, infoType ).iterator().next();
    }

    /**
     * Builds one Folder per row, in the order the rows are returned, by wrapping each row and
     * passing that wrapper as both the second and third argument of folderInfo. With no rows, the
     * result is an empty list, never null.
     */
    private Collection<Folder> createFolders( DataBinder binder, String resultSetName, String infoType )
    {
        Collection<Folder> folders = new ArrayList<Folder>();
        for ( DataObject obj : IdcUtils.getResultSetRows( binder, resultSetName ) )
        {
            IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper( obj );
            folders.add( syncClient.itemMapper.folderInfo( wrapper, infoType, wrapper ) );
        }
        return folders;
    }

    /**
     * Overload for strings; it keeps absent values out of the request.
     */
    private void setOptionalParam( IdcRequestBuilder req, String key, String val )
    {
        // only set when a value is given
        if ( val != null )
        {
            req.param( key, val );
        }
    }

    /**
     * The null check comes first because calling intValue on a null Integer would throw
     * NullPointerException. Otherwise the value goes out as a primitive int.
     */
    private void setOptionalParam( IdcRequestBuilder req, String key, Integer val )
    {
        // only set when a value is given
        if ( val != null )
        {
            req.param( key, val.intValue() );
        }
    }

    /**
     * Same pattern for Boolean: null is skipped, and any other value is unboxed with booleanValue
     * before sending.
     */
    private void setOptionalParam( IdcRequestBuilder req, String key, Boolean val )
    {
        // only set when a value is given
        if ( val != null )
        {
            req.param( key, val.booleanValue() );
        }
    }
}
