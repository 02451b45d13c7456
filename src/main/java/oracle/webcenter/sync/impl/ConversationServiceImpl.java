/*
 * Wraps the server's conversation services as IDC POST requests and maps their results into
 * Conversation objects. Each public method builds a request with idcPOST, sets its parameters,
 * runs executeSimple and turns the returned DataObject rows into Conversations. There are two
 * mappers: a simple one that reads the id, name and app-link fields, and a detailed one that also
 * reads dates, users, capability bits and the owning item. Item ids are checked by the IdMapper
 * shared with the sync client before any request is built. Each IdcClientException is turned into
 * a sync exception by exceptionMapper, with the relevant ids placed into the message.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ConversationService;
import oracle.webcenter.sync.client.PaginatedFilteredRequest;
import oracle.webcenter.sync.data.AllowedActions;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.ConversationList;
import oracle.webcenter.sync.data.ItemsConversations;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang.StringUtils;

public class ConversationServiceImpl extends BaseService implements ConversationService {
    /**
     * IdMapper taken from the sync client, used to check item ids before a request is sent.
     */
    private final IdMapper idMapper;

    public ConversationServiceImpl(final SyncClientImpl syncClient) {
        super(syncClient);
        this.idMapper = syncClient.idMapper;
    }

    @Override
    public ItemsConversations getConversations(final String itemId) {
        // Runs before the try block, so an invalid id fails before any request is built or sent.
        idMapper.validateId(itemId);

        try {
            // Build the request
            final IdcRequestBuilder requestBuilder = idcPOST("FLD_GET_CONVERSATIONS");

            // Set request params
            requestBuilder.param("item", itemId);

            // Execute the request
            final DataBinder response = requestBuilder.executeSimple();

            // Parse the response
            final DataObject localData = response.getLocalData();

            // Pinned Conversation ID
            final String pinnedConversationId = StringUtils.stripToNull(localData.get("pinnedConversationID"));

            // The pinned id read above was turned to null if blank; this flag falls back to false
            // when the response lacks the field.
            final boolean pinnedConversationIsInherited = localData.getBoolean("pinnedConversationIsInherited", false);

            // Conversations
            final List<DataObject> conversations = IdcUtils.getResultSetRows(response, "MemberConversations");

            // Rows from the MemberConversations result set are mapped one by one with the simple
            // mapper; an empty result set gives an empty list.
            final List<Conversation> items = new ArrayList<Conversation>();
            for (final DataObject conversation : conversations) {

                final Conversation item = toSimpleConversation(conversation);
                items.add(item);
            }

            return new ItemsConversations(pinnedConversationId, pinnedConversationIsInherited, items);
        } catch (final IdcClientException e) {
            // The {0} placeholder in the message is filled with itemId.
            throw exceptionMapper.createSyncException("Error getting conversations for item {0}", e, itemId);
        }
    }

    @Override
    public Conversation createConversation(final String itemId, final String conversationName) {
        idMapper.validateId(itemId);

        try {
            // Build the request
            final IdcRequestBuilder requestBuilder = idcPOST("CREATE_CONVERSATION");

            // Set request params
            requestBuilder.param("item", itemId);
            // The name is sent exactly as given; unlike itemId, it is not checked before the call.
            requestBuilder.param("dConversationName", conversationName);

            // Execute the request
            final DataBinder response = requestBuilder.executeSimple();

            // Parse the response
            return toSimpleConversation(response.getLocalData());
        } catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating conversation for item {0}, name {1}", e, itemId, conversationName);
        }
    }

    @Override
    public Conversation createConversationAppLink(final String itemId, final String conversationId) {
        idMapper.validateId(itemId);

        try {
            // Build the request
            final IdcRequestBuilder requestBuilder = idcPOST("CREATE_CONVERSATION_APPLINK");

            // Set request params
            requestBuilder.param("item", itemId);
            // Only itemId goes through the id check; conversationId is passed to the server
            // unchanged.
            requestBuilder.param("dConversationID", conversationId);

            // Execute the request
            final DataBinder response = requestBuilder.executeSimple();

            // Parse the response
            return toSimpleConversation(response.getLocalData());
        } catch (final IdcClientException e) {
            // Only the conversation id is placed into the message, not the item id.
            throw exceptionMapper.createSyncException("Error creating conversation app link for conversation {0}", e, conversationId);
        }
    }

    /**
     * Maps a cadata {@link DataObject} to a simple {@link Conversation} instance
     */
    private Conversation toSimpleConversation(final DataObject conversation) {
        // Reads five columns from the row; it is used both for result-set rows and for a
        // response's local data, and fields it does not read stay unset on the Conversation.
        return new Conversation(syncClient.getServerAccountId(), conversation.get("dConversationID"), conversation.get("dConversationName"), conversation.get("dConversationAppLinkURL"), conversation.get("dConversationAppLinkAccessToken"));
    }

    @Override
    public ConversationList getAllConversations(final PaginatedFilteredRequest request) {
        // Pagination is required; a null value is rejected as an invalid request before any server
        // call.
        final PaginationParams pagination = request.pagination;
        if (pagination == null) {
            throw invalidRequest("Invalid pagination settings");
        }
        try {
            // Build the request
            final IdcRequestBuilder requestBuilder = idcPOST("GET_ACCESSIBLE_CONVERSATIONS");

            // Set request params
            requestBuilder.param("conversationsCount", pagination.getLimit());
            // The limit goes out as the row count and the offset as the start row, both taken
            // straight from the pagination object.
            requestBuilder.param("conversationsStartRow", pagination.getOffset());
            // Sort parameters are added only when orderBy is set; without it, no sort field or
            // order is sent.
            if (request.orderBy != null) {
                requestBuilder.param("conversationsSortField", request.orderBy.getFieldName());
                requestBuilder.param("conversationsSortOrder", request.orderBy.getSortOrder());
            }

            // Execute the request
            final DataBinder response = requestBuilder.executeSimple();

            final List<Conversation> items = new ArrayList<Conversation>();
            // Each row of the Conversations result set goes through the detailed mapper, which
            // also resolves user info for the creator and last modifier.
            final List<DataObject> conversations = IdcUtils.getResultSetRows(response, "Conversations");
            for (final DataObject conversation : conversations) {
                items.add(toDetailedConversation(conversation));
            }

            // A negative total from the server is clamped to 0, so the list never reports a
            // negative count.
            final int totalCount = Math.max(0, response.getLocalData().getInteger("totalConversationsCount"));

            // The requested offset and limit are echoed back, not the number of rows actually
            // returned.
            return new ConversationList(items, pagination.getOffset(), pagination.getLimit(), totalCount);
        } catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting users conversations", e);
        }
    }

    /**
     * Takes a cadata {@link DataObject} that contains details about the conversation
     * and maps it to a more detailed {@link Conversation} instance.
     */
    private Conversation toDetailedConversation(final DataObject conversation) {
        // Both dates are read as Calendars from the row; the creator and modifier are then
        // resolved through the sync client.
        final Calendar createdDate = conversation.getCalendar("dCreatedDate");
        final Calendar lastModifiedDate = conversation.getCalendar("dLastModifiedDate");

        final User creator = IdcUtils.getUserInfo(conversation, "dCreator", syncClient);
        final User lastModifier = IdcUtils.getUserInfo(conversation, "dLastModifier", syncClient);

        // Starts with an empty set and tests each of the four permission bits of dAllowedActions
        // on its own, so a mask with only the read and update bits yields VIEW_CONVERSATIONS and
        // UPDATE_CONVERSATIONS.
        final EnumSet<CapabilityEnum> capabilities = EnumSet.noneOf(CapabilityEnum.class);
        final int allowedActions = conversation.getInteger("dAllowedActions");
        if (AllowedActions.isAllowed(allowedActions, AllowedActions.CONVERSATION_ACTION_READ)) {
            capabilities.add(CapabilityEnum.VIEW_CONVERSATIONS);
        }
        if (AllowedActions.isAllowed(allowedActions, AllowedActions.CONVERSATION_ACTION_WRITE)) {
            capabilities.add(CapabilityEnum.CREATE_CONVERSATIONS);
        }
        if (AllowedActions.isAllowed(allowedActions, AllowedActions.CONVERSATION_ACTION_DELETE)) {
            capabilities.add(CapabilityEnum.DELETE_CONVERSATIONS);
        }
        if (AllowedActions.isAllowed(allowedActions, AllowedActions.CONVERSATION_ACTION_UPDATE)) {
            capabilities.add(CapabilityEnum.UPDATE_CONVERSATIONS);
        }
        // An item type of exactly "File" builds a file id from the item GUID; any other value is
        // treated as a folder.
        final String itemId = conversation.get("fItemType").equals("File") ? IdMapper.idFromFileGUID(conversation.get("fItemGUID")) : IdMapper.idFromFolderGUID(conversation.get("fItemGUID"));

        // dLastPost is passed through as the raw string from the row.
        return new Conversation(syncClient.getServerAccountId(), conversation.get("dConversationID"), conversation.get("dConversationName"), conversation.get("dLastPost"), itemId, creator, createdDate,
                lastModifier, lastModifiedDate, capabilities);
    }

    @Override
    public void updateConversationDate(final String conversationId, final String lastPost) {
        try {
            // Build the request
            final IdcRequestBuilder requestBuilder = idcPOST("UPDATE_CONVERSATION_DATE");

            // Set params
            requestBuilder.param("dConversationID", conversationId);
            // lastPost is sent as given; nothing is read back from the response.
            requestBuilder.param("dLastPost", lastPost);

            // Execute request
            requestBuilder.executeSimple();
        } catch (final IdcClientException e) {
            // The message carries no ids, so the conversation id appears only through the wrapped
            // exception.
            throw exceptionMapper.createSyncException("Error updating the conversation information", e);
        }
    }
}
