/*
 * Manages public links on content items through RIDC services: create, edit, fetch one, list per
 * item, delete, and open an item with a link password. Create and edit share
 * addCommonCreateEditMetadataParams, which turns PublicLink fields into request parameters.
 * Replies become PublicLink objects through toPublicLink, which builds each link URL from the file
 * or folder template set by initUrlTemplates. Existing links are addressed as "dLinkID:" plus the
 * link id in the item parameter, while items are addressed by an item id checked through idMapper.
 * The roles offered to callers are fixed once, in the constructor, from the server's LINKS_R2
 * support.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.PublicLinkService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.ServerInteraction;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.PublicLinkScope;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidPasswordForLinkAccessException;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang.StringUtils;

public class PublicLinkServiceImpl extends BaseService implements PublicLinkService {
    
    /**
     * Both templates stay null until initUrlTemplates sets them; toPublicLink reads them for every
     * link it builds.
     */
    private String fileLinkUrlTemplate = null;
    private String folderLinkUrlTemplate = null;
    private List<LinkRole> publicLinkRoles = new ArrayList<>();
    private final IdMapper idMapper;

    public PublicLinkServiceImpl(SyncClientImpl impl) {
        super(impl);
        idMapper = impl.idMapper;

        // Arrays.asList gives every LinkRole in declaration order as a fixed-size list, so callers
        // of getAvailablePublicLinkRoles cannot add or remove entries.
        publicLinkRoles = Arrays.asList(LinkRole.values());
        // subList(1, 2) keeps only the element at index 1: with roles [A, B, C] the list becomes
        // [B], a view backed by the full list.
        if (!impl.getServerInfo().supports(Feature.LINKS_R2))
        {
            // If we have a server that does not support the new public link stuff, 
            // then we can only allow creation of the old public links.
            publicLinkRoles = publicLinkRoles.subList(1, 2);
        }
    }

    @Override
    @ServerInteraction(mode= ServerInteraction.Mode.LOCAL)
    public List<LinkRole> getAvailablePublicLinkRoles() {
        return publicLinkRoles;
    }

    @Override
    public PublicLink createPublicLink(final PublicLink link) throws InvalidIdException {
        // Creation checks a full item id, whereas edit, get and delete only check that the link id
        // is not empty.
        idMapper.validateId(link.getTargetItemId());
        
        try {
            IdcRequestBuilder ridcRequest = idcPOST("CREATE_SHARED_LINK");
            ridcRequest.param("item", link.getTargetItemId());
            // The caller's link object is changed here, so a null scope is both stored as Anyone
            // and sent as "@everybody".
            if (link.getScope() == null)
            {
                // Set to anyone if scope is not already set.
                link.setScope(PublicLinkScope.Anyone);
            }
            addCommonCreateEditMetadataParams(ridcRequest, link);

            DataBinder binder = ridcRequest.executeSimple();
            // The created link is read back from the SharedLinks result set of the reply, so the
            // returned object carries server-set fields such as id and dates.
            return toPublicLink(new IdcDataObjectWrapper(binder, "SharedLinks"));
            
        } catch( IdcClientException ex ) {
            throw exceptionMapper.createSyncException( "Error creating a public link", ex );
        }
    }

    @Override
    public void editPublicLink(final PublicLink link) throws InvalidIdException
    {
        final String id = link.getId();
        idMapper.validateNotEmpty(id);
        
        try
        {
            IdcRequestBuilder ridcRequest = idcPOST("EDIT_SHARED_LINK");
            ridcRequest.param("item", "dLinkID:" + id);
            addCommonCreateEditMetadataParams(ridcRequest, link);
            ridcRequest.executeSimple();
        }
        catch( IdcClientException ex )
        {
            throw exceptionMapper.createSyncException("Error editing a public link", ex);
        }
    }
        
    /**
     * A null name, role, password or scope adds no parameter, so only the fields set on the link
     * are sent.
     */
    private void addCommonCreateEditMetadataParams(IdcRequestBuilder ridcRequest, PublicLink link)
    {

        // Handle the link name and role.
        if (link.getName() != null)
        {
            ridcRequest.param("dLinkName", link.getName());
        }

        if (link.getRole() != null)
        {
            ridcRequest.param("dRoleName", link.getRole().getServerRepresentation());
        }

        // Handle the fields that can be blank, like password and expiration.

        if (link.getPassword() != null)
        {
            ridcRequest.param("dPassword", link.getPassword());
        }

        // removeExpiry wins over any expiration time: the date is sent as an empty string and
        // getExpirationTime is not consulted.
        if (link.removeExpiry())
        {
            // The link expiration needs to be removed from the target link.
            ridcRequest.param("dExpirationDate", "");
        }
        else if (link.getExpirationTime() != null)
        {
            // Let the link expire at the end of the given day.
            Calendar expirationTime = link.getExpirationTime();
            // The caller's Calendar is changed in place: a time of 09:15:30.250 becomes
            // 23:59:00.000 on the same day before it is sent.
            expirationTime.set(Calendar.HOUR_OF_DAY, 23);
            expirationTime.set(Calendar.MINUTE, 59);
            expirationTime.set(Calendar.SECOND, 0);
            expirationTime.set(Calendar.MILLISECOND, 0);
            ridcRequest.param("dExpirationDate", expirationTime);
        }


        if (link.getScope() != null)
        {
            // ServiceUsers maps to "@serviceinstance"; Anyone and any other scope value fall
            // through to "@everybody".
            switch (link.getScope())
            {
                case ServiceUsers:
                    ridcRequest.param("dAssignedUsers",
                        "@serviceinstance");
                    break;
                case Anyone:
                default:
                    ridcRequest.param("dAssignedUsers",
                        "@everybody");
                    break;
            }
        }
    }

    @Override
    public PublicLink getPublicLink(String linkID) throws InvalidIdException {
        idMapper.validateNotEmpty(linkID);
        
        try {
            IdcRequestBuilder ridcRequest
                    = idcGET("GET_SHARED_LINK_INFO");
            ridcRequest.param("item", "dLinkID:" + linkID);
            
            DataBinder binder = ridcRequest.executeSimple();
            return toPublicLink(new IdcDataObjectWrapper(binder, "SharedLinks"));
            
        }
        catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("Error getting a public link", ex);
        }
    }
    
    @Override
    public PublicLinkList getAllPublicLinksForItem(String targetItemID) throws InvalidIdException {
        idMapper.validateId(targetItemID);
        
        try {
            IdcRequestBuilder ridcRequest = idcGET("GET_SHARED_LINKS_FOR_OBJECT");
            ridcRequest.param("item", targetItemID);            
            DataBinder binder = ridcRequest.executeSimple();
            
            PublicLinkList links = new PublicLinkList();

            // Link rows come from the SharedLinks result set, while the item-wide link settings
            // are read from the reply's local data through this wrapper.
            IdcDataObjectWrapper dataObjectWrapper =
                new IdcDataObjectWrapper(binder.getLocalData());
            for (DataObject dataObject :
                IdcUtils.getResultSetRows(binder, "SharedLinks"))
            {
                IdcDataObjectWrapper linkDataObjectWrapper =
                    new IdcDataObjectWrapper(dataObject);
                links.getLinks().add(toPublicLink(linkDataObjectWrapper));
            }
            
            LinkRole maxPublicLinkRole = LinkRole.parse(dataObjectWrapper.getString("dMaxPublicLinkRoleName"));
            // When the reply has no parseable maximum role, the first declared LinkRole is used
            // instead.
            if (maxPublicLinkRole == null)
            {
                List<LinkRole> linkRoles = Arrays.asList(LinkRole.values());
                maxPublicLinkRole = linkRoles.get(0);
            }
            
            LinkRole inheritedPublicLinkRole 
                = LinkRole.parse(dataObjectWrapper.getString("fInheritedDefaultLinkRole"));
            
                 
            PublicLinkList.LinksConfiguration linksConfig = new PublicLinkList.LinksConfiguration(maxPublicLinkRole, inheritedPublicLinkRole);
            // The disclaimer fields are read only when dPublicLinkScope is present; otherwise only
            // the scope is set, to Anyone, and the disclaimer settings keep the defaults of
            // LinksConfiguration.
            if (dataObjectWrapper.containsKey("dPublicLinkScope"))
            {
                linksConfig.setScopeRestriction(PublicLinkScope.parse(dataObjectWrapper.getString("dPublicLinkScope")));
                linksConfig.setDisplayDisclaimer(dataObjectWrapper.getBoolean("RequireAnonymousLinkWarning" , false));
                linksConfig.setDisplayCustomDisclaimer(dataObjectWrapper.getBoolean("EnableCustomAnonymousLinkWarning", false));
                linksConfig.setCustomDisclaimer(StringUtils.stripToNull(dataObjectWrapper.getString("dCustomAnonymousLinkWarning")));
            }
            else
            {
                // set to the least restrictive allowable setting, "anyone"
                linksConfig.setScopeRestriction(PublicLinkScope.Anyone);
            }
            links.setLinksConfig(linksConfig);
            
            return links;
        } catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("Error getting all public links for an item", ex);
        }
    }
    
    @Override
    public void deletePublicLink(String linkID) throws InvalidIdException {
        idMapper.validateNotEmpty(linkID);
        
        try {
            IdcRequestBuilder ridcRequest
                    = idcPOST("DELETE_SHARED_LINK");
            ridcRequest.param("item", "dLinkID:" + linkID);
            ridcRequest.executeSimple();
        }
        catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("Error deleting a public link", ex);
        }
    }
  
    @Override
    public void deleteAllPublicLinksForItem(String targetItemID) throws InvalidIdException {
        idMapper.validateId(targetItemID);
        
        try {
            IdcRequestBuilder ridcRequest
                    = idcPOST("DELETE_SHARED_LINKS_FOR_OBJECT");
            ridcRequest.param("item", targetItemID);
            ridcRequest.executeSimple();
        }
        catch (IdcClientException ex) {
            throw exceptionMapper.createSyncException("Error deleting all public links for an item", ex);
        }
    }

    @Override
    public Item validatePublicLinkPassword(ResourceId resourceId, String userPassword, String linkPassword)
        throws InvalidPasswordForLinkAccessException
    {
        try
        {
            // The passwords and resource id travel to the item fetch below through the current
            // RequestContext, not as arguments.
            RequestContext.setCurrent(new RequestContext(syncClient.getServerAccountId(), userPassword, linkPassword, resourceId, true));
            // Any id that IdMapper does not recognise as a file id is fetched as a folder.
            if (!IdMapper.isFileId(resourceId.id))
            {
                return syncClient.getItemsService().getFolder(resourceId.id);
            }
            else
            {
                return syncClient.getItemsService().getFile(resourceId.id);
            }
        }
        finally
        {
            // Clearing in finally runs even when the fetch throws, so the passwords are not left
            // in the context for later calls.
            RequestContext.clearCurrent();
        }
    }    
    
    private PublicLink toPublicLink(IdcDataObjectWrapper wrapper) {
        
        String linkId = wrapper.getString("dLinkID");
        String itemGUID = wrapper.getString("fItemGUID");
        String itemId;
        
        UrlBuilder linkUrl;

        // The "LF" prefix marks a folder link: a link id "LF12" uses the folder template with
        // fFolderGUID, while any other prefix uses the file template with fFileGUID.
        if(linkId.startsWith("LF")){
            itemId = IdMapper.idFromFolderGUID(itemGUID);
            linkUrl = UrlBuilder.forUrlTemplate(folderLinkUrlTemplate).param("fFolderGUID", itemGUID);
        }
        else{
            itemId = IdMapper.idFromFileGUID(itemGUID);
            linkUrl = UrlBuilder.forUrlTemplate(fileLinkUrlTemplate).param("fFileGUID", itemGUID);
        }

        PublicLink link = new PublicLink( linkId, itemId );
        link.setSource(syncClient);
        link.setUrl(linkUrl.param("dLinkID", linkId).build(syncClient));

        link.setName(wrapper.getString("dLinkName"));
        link.setRole(LinkRole.parse(wrapper.getString("dRoleName")));
        
        link.setCreatedTime(wrapper.getCalendar("dCreatedDate"));
        link.setModifiedTime(wrapper.getCalendar("dLastModifiedDate"));
         // Expiration date may be null.
        Calendar expirationDate = wrapper.getCalendar("dExpirationDate");
        link.setExpirationTime(expirationDate);
        Calendar currentDate = Calendar.getInstance();
        // Expiry is judged against the local clock when the link is read; a null expiration date
        // never counts as expired.
        link.setExpired(expirationDate != null && expirationDate.before(currentDate));

        link.setPassword(wrapper.getString("dPassword"));
         
        // Indicates who has permission to access the link:
        // "@serviceinstance" means service users only, anything else means anyone.
        String assignedUsers = wrapper.getString("dAssignedUsers");
        // Only the exact value "@serviceinstance" gives ServiceUsers; null or any other value
        // gives Anyone.
        if (StringUtils.equals(assignedUsers, "@serviceinstance"))
        {
            link.setScope(PublicLinkScope.ServiceUsers);
        }
        else
        {
            link.setScope(PublicLinkScope.Anyone);
        }

        return link;
    }

    void initUrlTemplates(Map<String, String> urlTemplates)
    {
        // A null map leaves both templates as they were, and a map without a key sets that
        // template to null.
        if (urlTemplates != null)
        {
            fileLinkUrlTemplate = urlTemplates.get("LinkTemplateForFile");
            folderLinkUrlTemplate = urlTemplates.get("LinkTemplateForFolder");
        }
    }

    @Override
    public void appendItemNameToUrl(PublicLink publicLink, Item item)
    {
        // With a null link or item the URL is left as it is.
        if (item == null || publicLink == null)
        {
            return;
        }

        String publicLinkUrl = publicLink.getURL();
        String suffix = "/" + syncClient.itemMapper.escapeItemNameForUrl(item.getName());
        // The endsWith check makes repeat calls harmless: a second call with the same item finds
        // "/name" already at the end and appends nothing.
        publicLink.setUrl(StringUtils.endsWith(publicLinkUrl, suffix) ? publicLinkUrl : publicLinkUrl + suffix);
    }
}
