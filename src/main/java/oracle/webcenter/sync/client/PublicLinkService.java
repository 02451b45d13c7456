/*
 * Declares the calls that create, read, edit and delete public links on items, list or remove
 * every link on one item, and check a link's access code; getAvailablePublicLinkRoles and
 * appendItemNameToUrl are marked with ServerInteraction mode LOCAL.
 */
package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidPasswordForLinkAccessException;

public interface PublicLinkService {
    
    PublicLink createPublicLink(PublicLink link) throws InvalidIdException;
    
    PublicLink getPublicLink(final String id);
    
    /**
     * Takes the folder id, link id and access code and returns an Item; the declared exception
     * covers a rejected access code.
     */
    Item validatePublicLinkPassword(final ResourceId folderId, final String id, final String accessCode) throws InvalidPasswordForLinkAccessException;
    
    void editPublicLink(PublicLink link);

    void deletePublicLink(String publicLinkId);

    void deleteAllPublicLinksForItem(String resourceId) throws InvalidIdException;

    PublicLinkList getAllPublicLinksForItem(String resourceId) throws InvalidIdException;

    
    /**
     * Marked LOCAL, as is appendItemNameToUrl below.
     */
    @ServerInteraction(mode=ServerInteraction.Mode.LOCAL)
    List<LinkRole> getAvailablePublicLinkRoles();

    @ServerInteraction(mode=ServerInteraction.Mode.LOCAL)
    void appendItemNameToUrl(PublicLink link, Item item);
    
}
