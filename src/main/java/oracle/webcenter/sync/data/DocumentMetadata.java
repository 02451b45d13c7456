/*
 * Holds a content item's document fields (identifiers, title, type, status, dates, users, workflow
 * state and a custom-field profile) as a serializable bean. Most members are plain accessors, but
 * a few derive values: an ID mapped from dDocName through IdMapper, an expiry flag from the status
 * string, and a workflow flag from the enum state, which is parsed from a string on input. File
 * uses the expiry flag, the workflow flag and the dDocName to decide favoriting, identity matching
 * and resolved IDs.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.Calendar;

import oracle.webcenter.sync.data.form.MetadataProfile;
import oracle.webcenter.sync.impl.IdMapper;

/**
 * A DTO containing document metadata for a file with content.
 */
public class DocumentMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dId = null;
    private String dDocName = null;
    private String dDocTitle = null;
    private String dDocType = null;    
    private String dDocStatus = null;
    private MetadataProfile profile = null;
    private User dDocAuthor = null;
    private User dCheckoutUser = null;
    private Calendar dReleaseDate = null;
    private Calendar dCreateDate = null;
    private Calendar dOutDate = null;
    private Calendar dInDate = null;
    private WorkflowStateEnum dWorkflowState = null;
    private Workflow wfInfo = null;
    private String dOriginalName;

    public String getdId() {
        return this.dId;
    }

    public void setdId(String id) {
        this.dId = id;
    }

    public String getdDocName() {
        return this.dDocName;
    }

    public void setdDocName(String nm) {
        this.dDocName = nm;
    }

    /**
     * Maps dDocName through IdMapper.idFromdDocName, the same mapping File.getResolvedId applies,
     * so both yield the same ID for a given dDocName.
     */
    public String getdDocNameAsID() {
        return IdMapper.idFromdDocName(dDocName);
    }
    
    public String getdDocTitle() {
        return this.dDocTitle;
    }

    public void setdDocTitle(String docTitle) {
        this.dDocTitle = docTitle;
    }

    public String getdDocType() {
        return this.dDocType;
    }

    public void setdDocType(final String value) {
        this.dDocType = value;
    }

    public String getdDocStatus() {
        return this.dDocStatus;
    }

    public void setdDocStatus(final String value) {
        this.dDocStatus = value;
    }
    
    /**
     * @return The MetadataProfile containing custom fields.
     */
    public MetadataProfile getProfile() {
        return profile;
    }

    /**
     * @param profile The MetadataProfile containing custom fields.
     */
    public void setProfile(MetadataProfile profile) {
        this.profile = profile;
    }

    /**
     * @return The original author of the document.
     */
    public User getdDocAuthor() {
        return this.dDocAuthor;
    }

    /**
     * @param author The original author of the document.
     */
    public void setdDocAuthor(User author) {
        this.dDocAuthor = author;
    }

    /**
     * @return The user the document is currently checked out to.
     */
    public User getdCheckoutUser() {
        return this.dCheckoutUser;
    }

    /**
     * @param authUser The user the document is currently checked out to.
     */
    public void setdCheckoutUser(User authUser) {
        this.dCheckoutUser = authUser;
    }

    public Calendar getdReleaseDate() {
        return this.dReleaseDate;
    }

    public void setdReleaseDate(final Calendar dReleaseDate) {
        this.dReleaseDate = dReleaseDate;
    }

    public Calendar getdCreateDate() {
        return this.dCreateDate;
    }

    public void setdCreateDate(final Calendar dCreateDate) {
        this.dCreateDate = dCreateDate;
    }

    public Calendar getdOutDate() {
        return this.dOutDate;
    }

    public void setdOutDate(final Calendar dOutDate) {
        this.dOutDate = dOutDate;
    }

    public Calendar getdInDate() {
        return this.dInDate;
    }

    public void setdInDate(final Calendar dInDate) {
        this.dInDate = dInDate;
    }

    /**
     * Reports dReleaseDate as the last-modified time.
     */
    public Calendar getLastModified() {
            return getdReleaseDate();
    }

    /**
     * Returns dInDate, not dReleaseDate; getdReleaseDate is the accessor for the release-date
     * field.
     */
    public Calendar getReleaseDate() {
        return getdInDate();
    }

    /**
     * Case-sensitive match on the exact status EXPIRED; a null or any other status gives false.
     * File.isExpired and File.canFavorite rely on this result.
     */
    public boolean isExpired() {
        return "EXPIRED".equals(dDocStatus);
    }
    
    public WorkflowStateEnum getWorkflowState() {
        return this.dWorkflowState;
    }

    /**
     * Converts the incoming string with WorkflowStateEnum.getWorkflowStateEnum, so this setter
     * takes a String while getWorkflowState returns the enum.
     */
    public void setWorkflowState(final String v) {
        this.dWorkflowState = WorkflowStateEnum.getWorkflowStateEnum(v);
    }

    public Workflow getWorkflow() {
        return this.wfInfo;
    }

    public void setWorkflow(final Workflow v) {
        this.wfInfo = v;
    }
    
    /**
     * Compares by identity against the BLANK constant, so any value other than BLANK returns true.
     */
    public boolean isInWorkflow() {
        return dWorkflowState != WorkflowStateEnum.BLANK;
    }
    public String getOriginalName() {
        return this.dOriginalName;
    }

    public void setOriginalName(final String originalName) {
        this.dOriginalName = originalName;
    }

}
