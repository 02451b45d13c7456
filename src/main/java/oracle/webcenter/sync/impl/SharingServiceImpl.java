/*
 * Sends folder-sharing operations to the content server as named service requests and turns the
 * replies into sharing data objects. Each operation builds a POST or GET request through the
 * inherited builders, puts the folder id under item and any user ids under dUserID, and runs it
 * with executeSimple. An IdcClientException becomes a sync exception through exceptionMapper. The
 * shorter overloads pass a one-element list or a null message to the full form. getMembership
 * reads the reply's local data and its SharedFolderUsers rows to fill a Membership, looking roles
 * up in the static ROLES map.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.SharingService;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import org.apache.commons.lang.Validate;

/**
 * Implementation of SharingService for Sync.
 *
 */
public class SharingServiceImpl extends BaseService implements SharingService
{
    /**
     * Map of role names to ShareRole enum. Keys are lowercase.
     */
    static final Map<String, ShareRole> ROLES;

    /**
     * Keys are lowercased with Locale.US so the map does not depend on the default locale. Lookups
     * pass the server's string unchanged, so only an exact lowercase match finds a role: "owner"
     * gives ShareRole.Owner, while "Owner" or a missing value gives null.
     */
    static
    {
        // The initial capacity is the number of roles.
        ROLES = new HashMap<String, ShareRole>(ShareRole.values().length);
        for (ShareRole role : ShareRole.values())
        {
            ROLES.put(role.name().toLowerCase(Locale.US), role);
        }
    }

    /**
     * Taken from the client; each operation except removeAllMembers runs the folder id through
     * validateId with the fFolderGUID: prefix before building a request.
     */
    private final IdMapper idMapper;

    public SharingServiceImpl(SyncClientImpl syncClient)
    {
        super(syncClient);
        idMapper = syncClient.idMapper;
    }

    /**
     * A null message means no dShareMessage parameter is sent.
     */
    public void addMember( String folderId, String memberUserId, ShareRole role )
        throws ResourceNotFoundException
    {
        addMembers( folderId, Collections.singletonList( memberUserId ), role, null );
    }

    public void addMembers( String folderId, Collection<String> memberUserIds, ShareRole role )
        throws ResourceNotFoundException
    {
        addMembers( folderId, memberUserIds, role, null );
    }

    public void addMember( String folderId, String memberUserId, ShareRole role, String message )
        throws ResourceNotFoundException
    {
        addMembers( folderId, Collections.singletonList( memberUserId ), role, message );
    }

    /**
     * The folder id and the user list are checked before any request is built; Validate.notEmpty
     * throws IllegalArgumentException for a null or empty collection. All user ids go in one
     * SHARE_FOLDER request with a single role.
     */
    public void addMembers( String folderId, Collection<String> userIds, ShareRole role, String message )
        throws ResourceNotFoundException
    {
        idMapper.validateId( folderId, "fFolderGUID:" );
        Validate.notEmpty( userIds, "One or more user id must be specified" );
        try
        {
            IdcRequestBuilder builder = idcPOST( "SHARE_FOLDER" );
            builder.param( SharingFields.item, folderId );
            builder.param( SharingFields.dUserID, userIds );
            builder.param( SharingFields.dRoleName, role );
            // The message is optional and is left out of the request entirely when null.
            if ( message != null )
            {
                builder.param( SharingFields.dShareMessage, message );
            }
            builder.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error adding collaborator to a folder", e );
        }
    }

    public void editMember( String folderId, String memberUserId, ShareRole newRole )
        throws ResourceNotFoundException
    {
        editMembers( folderId, Collections.singletonList( memberUserId ), newRole );
    }

    public void editMember( String folderId, String memberUserId, ShareRole newRole, String message )
        throws ResourceNotFoundException
    {
        editMembers( folderId, Collections.singletonList( memberUserId ), newRole, message );
    }

    public void editMembers( String folderId, Collection<String> memberUserIds, ShareRole newRole )
        throws ResourceNotFoundException
    {
        editMembers( folderId, memberUserIds, newRole, null );
    }

    /**
     * Sends the whole user collection and the new role in one EDIT_SHARING_ROLE request. Here only
     * the folder id is checked beforehand.
     */
    public void editMembers( String folderId, Collection<String> userIds, ShareRole role, String message )
        throws ResourceNotFoundException
    {
        idMapper.validateId( folderId, "fFolderGUID:" );
        try
        {
            IdcRequestBuilder builder = idcPOST( "EDIT_SHARING_ROLE" );
            builder.param( SharingFields.item, folderId );
            builder.param( SharingFields.dUserID, userIds );
            builder.param( SharingFields.dRoleName, role );
            if ( message != null )
            {
                builder.param( SharingFields.dShareMessage, message );
            }
            builder.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error changing collaborator role on a folder", e );
        }
    }

    public void removeMember( String folderId, String memberUserId )
        throws ResourceNotFoundException
    {
        removeMembers( folderId, Collections.singletonList( memberUserId ) );
    }

    public void removeMember( String folderId, String memberUserId, String message )
        throws ResourceNotFoundException
    {
        removeMembers( folderId, Collections.singletonList( memberUserId ), message );
    }

    public void removeMembers( String folderId, Collection<String> userIds )
        throws ResourceNotFoundException
    {
        removeMembers( folderId, userIds, null );
    }

    /**
     * REVOKE_SHARED_USER takes only the folder and the users, with no role. An empty or null user
     * collection is rejected before sending.
     */
    public void removeMembers( String folderId, Collection<String> userIds, String message )
        throws ResourceNotFoundException
    {
        idMapper.validateId( folderId, "fFolderGUID:" );
        Validate.notEmpty( userIds, "One or more user id must be specified" );
        try
        {
            IdcRequestBuilder builder = idcPOST( "REVOKE_SHARED_USER" );
            builder.param( SharingFields.item, folderId );
            builder.param( SharingFields.dUserID, userIds );
            if ( message != null )
            {
                builder.param( SharingFields.dShareMessage, message );
            }
            builder.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error removing a collaborator from a folder", e );
        }
    }

    /**
     * Sends only the folder id to DELETE_SHARING. No throws clause is declared, so whatever
     * createSyncException returns must be an unchecked exception.
     */
    public void leaveSharedFolder( String folderId )
    {
        idMapper.validateId( folderId, "fFolderGUID:" );
        try
        {
            IdcRequestBuilder builder = idcPOST( "DELETE_SHARING" );
            builder.param( SharingFields.item, folderId );
            builder.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error removing self from a folder", e );
        }
    }

    public void removeAllMembers( String folderID )
        throws ResourceNotFoundException
    {
        removeAllMembers( folderID, null );
    }

    /**
     * Sends UNSHARE_FOLDER with the folder id as given; this method does not call validateId.
     */
    public void removeAllMembers( String folderId, String message )
        throws ResourceNotFoundException
    {
        try
        {
            IdcRequestBuilder builder = idcPOST( "UNSHARE_FOLDER" );
            builder.param( SharingFields.item, folderId );
            if ( message != null )
            {
                builder.param( SharingFields.dShareMessage, message );
            }
            builder.executeSimple();
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error removing all collaborators from a folder", e );
        }
    }

    /**
     * Asks for the full membership (currentFolderOnly false) and keeps only its member list.
     */
    public List<Member> getMembers( String folderId )
    {
        return getMembership( folderId, false ).getMembers();
    }

    /**
     * Makes one GET_SHARED_FOLDER_USERS request and builds a Membership from it. The default role,
     * current user, current user's role and capabilities come from the reply's local data. The
     * members come from the SharedFolderUsers result set.
     */
    public Membership getMembership( String folderId, boolean currentFolderOnly )
        throws ResourceNotFoundException
    {
        idMapper.validateId( folderId, "fFolderGUID:" );
        try
        {
            IdcRequestBuilder builder = idcGET( "GET_SHARED_FOLDER_USERS" );
            builder.param( SharingFields.item, folderId );
            builder.param( "isCurrentFolderOnly", currentFolderOnly );
            DataBinder response = builder.executeSimple();

            Membership membership = new Membership( syncClient.getServerAccountId(), folderId, syncClient.isCloud, currentFolderOnly );
            DataObject binder = response.getLocalData();

            // The lookup gives null when dDefaultSharingRoleName is missing or not an exact
            // lowercase role name.
            ShareRole defaultRole = ROLES.get( binder.get( "dDefaultSharingRoleName" ) );
            // In that case the fallback is the second ShareRole constant in declaration order, so
            // reordering the enum changes the default role.
            membership.setDefaultRole( defaultRole != null ? defaultRole : Arrays.asList( ShareRole.values() ).get( 1 ) );

            IdcDataObjectWrapper binderW = new IdcDataObjectWrapper( response );

            User currentUser = binderW.getUserInfo( "dUser", syncClient );
            membership.setCurrentUser( currentUser );
            // The role lookup can give null, and null is stored as is.
            ShareRole currentUserRole = ROLES.get( binderW.getString( SharingFields.dRoleName ) );
            membership.setCurrentUserRole( currentUserRole );
             // Any role other than Owner, including an unmatched (null) role, makes this true.
             boolean isSharedFolderRoot = currentUserRole != ShareRole.Owner;
            // The cast throws ClassCastException if the client's itemMapper is not an
            // ItemMapperCloud. Capabilities are derived from the dAllowedActions string of the
            // reply.
            membership.setCurrentUserCapabilities( ( (ItemMapperCloud) syncClient.itemMapper ).getCloudCapabilityFromAllowedActions( binderW.getString( "dAllowedActions" ), true, isSharedFolderRoot, false ) );

            // The list is handed to the membership before the loop adds rows; an empty result set
            // leaves it empty.
            List<Member> members = new ArrayList<Member>();
            membership.setMembers( members );
            User user;
            ShareRole role;
            for ( IdcDataObjectWrapper wrapper : IdcDataObjectWrapper.getResultSetRows( response, SharingFields.SharedFolderUsers ) )
            {
                user = wrapper.getUserInfo( SharingFields.dUserID, syncClient );
                // As for the current user, a role name that does not match exactly gives a null
                // role for that member.
                role = ROLES.get( wrapper.getString( SharingFields.dRoleName ) );
                String sharedFolderGUID = wrapper.getString( "fFolderGUID" );
                // Each member's folder comes from that row's fFolderGUID, not from the folderId
                // that was requested.
                Folder sharedFolder = new Folder( syncClient.getServerAccountId(), IdMapper.idFromFolderGUID( sharedFolderGUID ), syncClient.isCloud() );
                members.add( new Member( user, sharedFolder, role ) );
            }
            return membership;
        }
        catch ( IdcClientException e )
        {
            throw exceptionMapper.createSyncException( "Error getting collaborator information for a folder", e );
        }
    }
}
