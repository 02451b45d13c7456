package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.ConversationList;
import oracle.webcenter.sync.data.ItemsConversations;

/**
 * Conversations attached to files or folders, addressed by asset ID.
 */
public interface ConversationService {

    /**
     * Creates a new conversation which is associated with a file or folder.
     *
     * @param assetId Unique item ID.
     * @param subject Conversation message.
     */
    Conversation createConversation(final String assetId, final String subject);

    /**
     * Same asset ID and subject arguments as createConversation.
     */
    Conversation createConversationAppLink(final String assetId, final String subject);

    /**
     * Gets conversations of specified file or folder.
     *
     * @param assetId Asset Id.
     */
    ItemsConversations getConversations(final String assetId);

    /**
     * Uses the paging, ordering, keyword and filters held in the request.
     */
    ConversationList getAllConversations(final PaginatedFilteredRequest request);

    /**
     * Internal Use Only
     */
    void updateConversationDate(final String conversationId, final String noLongerUsed_LastModifiedDate);
}
