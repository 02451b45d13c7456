/*
 * Describes one annotation on a file. It is identified by the file's ResourceId and its own id,
 * which are both fixed at construction. Its page, revision, creator, date, shape and message
 * thread are filled in later through setters. The message list is created on demand.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class Annotation extends SyncDTO {
    private ResourceId fileResourceId;
    private String id;
    private String revisionId;
    private int pageNumber;
    private User annotationCreator;
    private Calendar annotationCreateDate;
    private AnnotationInfo annotationInfo;
    private List<AnnotationMessage> messages;

    /**
     * Only the two identifiers are needed. The other fields stay null, or 0 for pageNumber, until
     * they are set.
     */
    public Annotation(ResourceId fileResourceId, String id) {
        this.fileResourceId = fileResourceId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ResourceId getFileResourceId() {
        return fileResourceId;
    }

    /**
     * Reads the id field of the stored ResourceId, so it throws NullPointerException if that was
     * built with null.
     */
    public String getFileId() {
        return fileResourceId.id;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public User getAnnotationCreator() {
        return annotationCreator;
    }

    public void setAnnotationCreator(User annotationCreator) {
        this.annotationCreator = annotationCreator;
    }

    public Calendar getAnnotationCreateDate() {
        return annotationCreateDate;
    }

    public void setAnnotationCreateDate(Calendar annotationCreateDate) {
        this.annotationCreateDate = annotationCreateDate;
    }

    public AnnotationInfo getAnnotationInfo() {
        return annotationInfo;
    }

    public void setAnnotationInfo(AnnotationInfo annotationInfo) {
        this.annotationInfo = annotationInfo;
    }

    /**
     * Returns null until setMessages or addMessage runs. It hands back the live list, not a copy.
     */
    public List<AnnotationMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<AnnotationMessage> messages) {
        this.messages = messages;
    }

    /**
     * Creates the list on the first add, including after setMessages(null).
     */
    public void addMessage(AnnotationMessage message) {
        if (messages == null) {
            messages = new ArrayList<AnnotationMessage>();
        }
        messages.add(message);
    }
}
