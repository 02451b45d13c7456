/*
 * Immutable message in an annotation thread. It links to a parent message through parentID and can
 * be sorted by creation date. Equality and hashing use the id alone.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;
import java.util.Comparator;

public final class AnnotationMessage extends SyncDTO {
    /**
     * Orders by createDate from oldest to newest. A null date on either message throws
     * NullPointerException from Calendar.compareTo.
     */
    public static final Comparator<AnnotationMessage> createDateAscendingComparator = new Comparator<AnnotationMessage>() {
        public int compare(final AnnotationMessage m1, final AnnotationMessage m2) {
            return m1.getCreateDate().compareTo(m2.getCreateDate());
        }
    };

    private final String id;
    private final String parentID;
    private final User creator;
    private final Calendar createDate;
    private final String messageText;

    public AnnotationMessage(final String id, final String parentID, final User creator, final Calendar createDate, final String messageText) {
        this.id = id;
        this.parentID = parentID;
        this.creator = creator;
        this.createDate = createDate;
        this.messageText = messageText;
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public User getCreator() {
        return creator;
    }

    public Calendar getCreateDate() {
        return createDate;
    }

    public String getMessageText() {
        return messageText;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AnnotationMessage that = (AnnotationMessage) o;

        // Two messages with the same id are equal even if their text or creator differ. The id
        // must not be null.
        return id.equals(that.id) ? true : false;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which keeps it in line with equals.
        return id.hashCode();
    }
}
