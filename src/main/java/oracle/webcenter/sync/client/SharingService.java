/*
 * Manages a folder's sharing: reading its membership, adding, editing and removing members with a
 * ShareRole, and leaving a shared folder. Seven operations come in pairs, where one form takes an
 * extra serverID argument. Every method except leaveSharedFolder declares
 * ResourceNotFoundException.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

public interface SharingService {
    
    /**
     * Retrieves membership of a folder.
     * @param resourceId id of the folder
     * @param ignoreLocal whether local membership is ignored
     * @return the membership of the folder
     */
    Membership getMembership(String resourceId, boolean ignoreLocal) throws ResourceNotFoundException;

    void addMember(String resourceId, String userId, ShareRole shareRole) throws ResourceNotFoundException;

    /**
     * The same as the form above, with a serverID passed as well.
     */
    void addMember(String resourceId, String userId, ShareRole shareRole, String serverID) throws ResourceNotFoundException;

    
    /**
     * The batch form: every user id in the collection gets the same role.
     */
    void addMembers(final String resourceId, final Collection<String> userIds, final ShareRole shareRole) throws ResourceNotFoundException;
    
    void addMembers(final String resourceId, final Collection<String> userIds, final ShareRole shareRole, String serverID) throws ResourceNotFoundException;

    
    /**
     * Takes the ids to remove and no role.
     */
    void removeMembers(String resourceId, final Collection<String> userIds) throws ResourceNotFoundException;

    void removeMembers(String resourceId, final Collection<String> userIds, String serverID) throws ResourceNotFoundException;

    
    /**
     * Needs only the folder id, unlike removeMembers, which needs the ids.
     */
    void removeAllMembers(String resourceId) throws ResourceNotFoundException;

    void removeAllMembers(String resourceId, String serverID) throws ResourceNotFoundException;

    
    void removeMember(String resourceId, String userId) throws ResourceNotFoundException;

    void removeMember(String resourceId, String userId, String serverID) throws ResourceNotFoundException;

    
    /**
     * Gives every listed user the one role passed in.
     */
    void editMembers(String resourceId, final Collection<String> userIds, final ShareRole shareRole) throws ResourceNotFoundException;

    void editMembers(String resourceId, final Collection<String> userIds, final ShareRole shareRole, String serverID) throws ResourceNotFoundException;

    
    void editMember(String resourceId, String userId, ShareRole shareRole) throws ResourceNotFoundException;

    void editMember(String resourceId, String userId, ShareRole shareRole, String serverID) throws ResourceNotFoundException;

    
    /**
     * Deprecated; getMembership also reads a folder's members and adds the ignoreLocal choice.
     */
    @Deprecated
    List<Member> getMembers(String resourceId) throws ResourceNotFoundException;

    /**
     * Declares no checked exception, unlike the other methods here.
     */
    void leaveSharedFolder(String resourceId);
    
}
