/*
 * Collects the parameters for checking a file in, either as a new file or as a new revision of an
 * existing one, through chained setters that each assign one public field and return the same
 * instance. checkinNew leaves id and revisionId null, which is what distinguishes it from
 * checkinRev, and the File overload of checkinRev also copies the parent folder ID. Conflict
 * handling defaults to failing on duplicates, and the reservation is cleared unless
 * clearReservation(false) is called.
 */
package oracle.webcenter.sync.client;

import java.io.FileNotFoundException;
import java.util.Map;

import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.User;

public final class CheckinRequest
{
    /**
     * Named value for reservedById meaning no reservation holder; nothing in this class assigns
     * it.
     */
    public static final String RESERVED_BY_NONE = "none";
    public final String id, revisionId;
    public FileContent content;
    public String parentId, description;
    public ConflictResolutionMethod conflictResolutionMethod = ConflictResolutionMethod.FailDuplicates;
    public Map<String, String> metadata;
    public boolean clearReservation = true;
    public String reservedById = null;
    /**
     * Null means no per-request timeout; requestResponseTime boxes its int argument into this
     * field.
     */
    public Integer requestResponseTimeout = null;
    
    public static CheckinRequest checkinNew()
    {
        return new CheckinRequest(null, null);
    }

    public static CheckinRequest checkinRev(String id, String revisionId)
    {
        return new CheckinRequest(id, revisionId);
    }
    
    public static CheckinRequest checkinRev(File file)
    {
        return new CheckinRequest(file.getId(), file.getRevisionId()).parentId(file.getParentId());
    }
    
    private CheckinRequest(String id, String revisionId)
    {
        this.id = id;
        this.revisionId = revisionId;
    }

    public CheckinRequest parentId(String parentId)
    {
        this.parentId = parentId;
        return this;
    }

    public CheckinRequest parent(Folder parent)
    {
        this.parentId = parent.getId();
        return this;
    }

    public CheckinRequest content(FileContent content)
    {
        this.content = content;
        return this;
    }

    /**
     * The declared FileNotFoundException propagates from the FileContent constructor that wraps
     * the local file.
     */
    public CheckinRequest content(java.io.File source)
            throws FileNotFoundException
    {
        this.content = new FileContent(source);
        return this;
    }

    public CheckinRequest description(String description)
    {
        this.description = description;
        return this;
    }

    public CheckinRequest conflictResolutionMethod(ConflictResolutionMethod method)
    {
        this.conflictResolutionMethod = method;
        return this;
    }

    public CheckinRequest clearReservation(boolean clear)
    {
        this.clearReservation = clear;
        return this;
    }

    /**
     * Stores only the user's ID; a null user throws NullPointerException.
     */
    public CheckinRequest reservedById(User user)
    {
        return reservedById(user.getId());
    }

    public CheckinRequest reservedById(String userId)
    {
        this.reservedById = userId;
        return this;
    }

    public CheckinRequest metadata(Map<String,String> metadata)
    {
        this.metadata = metadata;
        return this;
    }

    public CheckinRequest requestResponseTime(int timeout)
    {
        this.requestResponseTimeout = timeout;
        return this;
    }
}
