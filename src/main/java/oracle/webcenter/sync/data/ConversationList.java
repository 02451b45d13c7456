/*
 * Paginated list of conversations. The start, count and limit go to PaginatedList, while the items
 * are held here and stored through nullToEmpty.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * A paginated list of conversations.
 */
public class ConversationList extends PaginatedList<Conversation> {
    private static final long serialVersionUID = 1L;

    private List<Conversation> conversations = nullToEmpty(null);

    public ConversationList(final List<Conversation> conversations, final int start, final int count, final int limit) {
        super(start, count, limit);
        setItems(conversations);
    }

    @Override
    public List<Conversation> getItems() {
        return this.conversations;
    }

    @Override
    public void setItems(final List<Conversation> items) {
        // A null list is stored through nullToEmpty, not kept as null.
        conversations = nullToEmpty(items);
    }
}
