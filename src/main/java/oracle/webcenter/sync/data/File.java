package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang.StringUtils;

/**
 * A DTO representing a file.
 */
public final class File extends Item {
    private static final long serialVersionUID = 1L;

    private String format;
    private long size = 0L;
    private boolean hasThumbnail;
    private String revisionId;
    private String revisionLabel;
    private int latestRevisionId;
    private int latestActiveRevisionId;
    private int revisionNumber;
    private File target = null;
    private DocumentMetadata documentMetadata = null;
    private VirusScanEnum virusScanStatus = VirusScanEnum.UNAVAILABLE;
    private String extension;
    private User reservedBy;
    private Calendar reservationDate;

    public File() {
    }

    /**
     * Create a new File with the specified id.
     *
     * @param id The ID of the File.
     */
    @Deprecated
    public File(String id) {
        super(id);
    }

    public File(String id, String folderId, boolean isFile) {
        super(id, folderId, isFile);
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean hasThumbnail() {
        return this.hasThumbnail;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    public String getRevisionId() {
        return this.revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public String getRevisionLabel() {
        return this.revisionLabel;
    }

    public int getRevisionNumber() {
        return this.revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    /**
     * Compares with the latest active revision, not latestRevisionId. With nothing set all values
     * are 0, so a new File counts as current.
     */
    public boolean isCurrentRevision() {
        return getLatestActiveRevisionId() == getRevisionNumber();
    }

    /**
     * Sets the internal Id (ie, revision number) of the latest revision.
     * @param revisionId Internal Id (ie, revision number)
     */
    public void setLatestRevisionId(int revisionId) {
        this.latestRevisionId = revisionId;
    }

    public int getLatestRevisionId() {
        return this.latestRevisionId;
    }

    /**
     * Sets the internal Id (ie, revision number) of the latest active revision.
     * @param revisionId Internal Id (ie, revision number)
     */
    public void setLatestActiveRevisionId(int revisionId) {
        this.latestActiveRevisionId = revisionId;
    }

    /**
     * Returns the internal Id (ie, revision number) of the latest active revision.
     */
    public int getLatestActiveRevisionId() {
        return this.latestActiveRevisionId;
    }

    public void setRevisionLabel(String revisionLabel) {
        this.revisionLabel = revisionLabel;
    }

    /*
     * In the case where this Item is actually a Link, this returns the
     * File to which the Link is pointing; null otherwise
     */
    @Override
    public File getTarget() {
        return this.target;
    }

    @Override
    public void setTarget(Item theTarget) {
        // The cast means a link's target must be a File. A Folder here throws ClassCastException,
        // while null is accepted and clears the target.
        this.target = (File) theTarget;
    }

    public DocumentMetadata getDocumentMetadata() {
        return this.documentMetadata;
    }

    public void setDocumentMetadata(DocumentMetadata documentMetadata) {
        this.documentMetadata = documentMetadata;
    }

    public VirusScanEnum getVirusScanStatus() {
        return this.virusScanStatus;
    }

    public void setVirusScanStatus(VirusScanEnum virusScanStatus) {
        this.virusScanStatus = virusScanStatus;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * @return The user (if any) that has a reservation on the file.
     */
    public User getReservedBy() {
        return reservedBy;
    }

    /**
     * @param reservedBy The user that has a reservation on the file.
     */
    public void setReservedBy(User reservedBy) {
        this.reservedBy = reservedBy;
    }

    /**
     * @return The date the file was reserved. Only valid if {@link #getReservedBy()} is not null.
     */
    public Calendar getReservationDate() {
        return reservationDate;
    }

    /**
     * @param reservationDate The date the file was reserved.
     */
    public void setReservationDate(Calendar reservationDate) {
        this.reservationDate = reservationDate;
    }

    /**
     * Indicates whether an item can be added to the favorites.
     *
     * @return <code>true</code> if the item can be added to the favorites, <code>false</code> otherwise.
     */
    @Override
    public boolean canFavorite() {
        // An expired document cannot be favorited even when the base rules allow it.
        return super.canFavorite() && !isExpired();
    }

    public boolean isExpired() {
        // A file without metadata is never expired.
        return documentMetadata != null && documentMetadata.isExpired();
    }
    
    /**
     * Resolves the ID of the resource: the dDocName-based ID if there is a dDocName, the plain ID otherwise.
     */
    @Override
    public String getResolvedId() {
        // Both metadata and a dDocName are needed before the dDocName-based ID is used. Metadata
        // with a null dDocName falls back to getId().
        if (documentMetadata != null && documentMetadata.getdDocName() != null) {
            return IdMapper.idFromdDocName(documentMetadata.getdDocName());
        }
        
        return getId();
    }
    
    @Override
    public boolean isSame(Item item) {
        // The base comparison is tried first. Only when it fails are two files matched by
        // dDocName.
        if (super.isSame(item))
            return true;
        
        // isFile() is checked before the cast to File. A null or non-file item is never the same.
        if (item != null && item.isFile()) {
           DocumentMetadata docMetadata1 = getDocumentMetadata();
           DocumentMetadata docMetadata2 = ((File)item).getDocumentMetadata();
           // Both sides need metadata. StringUtils.equals treats two null dDocNames as equal, so
           // two files with metadata but no dDocName match each other.
           if (docMetadata1 != null && docMetadata2 != null) {
               return StringUtils.equals(docMetadata1.getdDocName(), docMetadata2.getdDocName());
           }
        }
        
        return false;
    }
    
    // unfiled IDs are matched by dDocName
    @Override
    public boolean isSame(ResourceId theId) {
        if (super.isSame(theId))
            return true;
        
        if (theId == null) {
            return false;
        }
        
        // Only unfiled IDs get the dDocName fallback. Any other ID that fails the base check is
        // not the same.
        if (IdMapper.isUnfiledId(theId.id)) {
            DocumentMetadata docMetadata1 = getDocumentMetadata();
            if (docMetadata1 == null) {
                return false;
            }
            // The unfiled ID is mapped back to a dDocName through IdMapper and compared with this
            // file's dDocName.
            return StringUtils.equals(docMetadata1.getdDocName(), IdMapper.todDocName(theId.id));
        }
        
        return false;
    }

    public boolean isInWorkflow() {
        // A file without metadata is never in a workflow.
        return documentMetadata != null && documentMetadata.isInWorkflow();
    }
    
    public static List< File > getFiles(Collection< Item > itemsCollection) {
        // A null collection gives an empty list. Capacity is sized to the whole input even though
        // only files are kept.
        final int initialArraySize = (null == itemsCollection) ? 0 : itemsCollection.size();
        final List< File > result = new ArrayList<  >(initialArraySize);
        if (null == itemsCollection) {
            return result;
        } else {
            for (Item item : itemsCollection) {
                // A null element in the collection throws NullPointerException here.
                if (item.isFile()) {
                    result.add((File) item);
                }
            }

            return result;
        }
    }

    public static List< String > getFileIds(Collection< Item > itemsCollection) {
        final int initialArraySize = (null == itemsCollection) ? 0 : itemsCollection.size();
        final List< String > result = new ArrayList<  >(initialArraySize);
        if (null == itemsCollection) {
            return result;
        } else {
            for (Item item : itemsCollection) {
                if (item.isFile()) {
                    // This uses getId(), not getResolvedId(), so the list holds plain IDs even for
                    // files that have a dDocName.
                    result.add(item.getId());
                }
            }

            return result;
        }
    }

    @Override
    public String getType() {
        // The type string for files. Folder returns "folder".
        return "file";
    }
    
    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isFolder() {
        return false;
    }
}
