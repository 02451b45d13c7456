/*
 * Describes one revision of a file: revision identifiers and label, creator, date, size, format,
 * status, capability set and whether it is the current version. getResolvedId prefers an ID
 * derived from dDocName, as File does, and the nested comparator orders versions newest first by
 * revision number.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;
import java.util.Comparator;
import java.util.EnumSet;

import oracle.webcenter.sync.impl.IdMapper;

/**
 * A DTO representing a specific version of a file.
 */
public class FileVersion extends Resource {

    private String revisionId;
    private String revisionLabel;
    private int revisionNumber;
    private EnumSet<CapabilityEnum> capabilities;
    private boolean isCurrentVersion;
    private String dDocName = null;
    private User versionCreator = null;
    private Calendar versionDate = null;
    private long size = 0L;
    private String format;
    private String docStatus = null;

    public FileVersion(String id, String name, boolean isFile) {
        super(id, name, isFile);
    }

    /**
     * Uses IdMapper.idFromdDocName when dDocName is set and falls back to the plain resource ID
     * otherwise, so a version and its File resolve to the same ID when both carry the same
     * dDocName.
     */
    public String getResolvedId() {
        if (dDocName != null) {
            return IdMapper.idFromdDocName(dDocName);
        }
        
        return getId();
    }
    
    public String getRevisionId() {
        return this.revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public String getdDocName() {
        return this.dDocName;
    }

    public void setdDocName(String dDocName) {
        this.dDocName = dDocName;
    }

    public String getRevisionLabel() {
        return revisionLabel;
    }

    public void setRevisionLabel(String revisionLabel) {
        this.revisionLabel = revisionLabel;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public User getVersionCreator() {
        return versionCreator;
    }

    public void setVersionCreator(User versionCreator) {
        this.versionCreator = versionCreator;
    }

    public Calendar getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(Calendar versionDate) {
        this.versionDate = versionDate;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDocStatus() {
        return this.docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public void setCapabilities(EnumSet<CapabilityEnum> capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Treats an unset (null) capability set as having no capabilities, so a version without
     * setCapabilities answers false for every capability.
     */
    public boolean getCapability(CapabilityEnum capability) {
        return (capabilities != null && capabilities.contains(capability));
    }

    public boolean isCurrentVersion() {
        return isCurrentVersion;
    }

    public void setIsCurrentVersion(boolean isCurrentVersion) {
        this.isCurrentVersion = isCurrentVersion;
    }

    public static class FileVersionComparator implements Comparator< FileVersion> {
        @Override
        public int compare(FileVersion o1, FileVersion o2) {
            // Subtracts o1 from o2 to sort in descending order: revisions 3 and 5 give 5 - 3 = 2,
            // placing revision 5 ahead of revision 3.
            return o2.getRevisionNumber() - o1.getRevisionNumber();
        }
    }
}
