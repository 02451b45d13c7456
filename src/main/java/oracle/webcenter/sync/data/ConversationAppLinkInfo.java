/*
 * Holds the URI and access token of a conversation app link, which are both set once at
 * construction and only read afterwards.
 */
package oracle.webcenter.sync.data;

public class ConversationAppLinkInfo extends SyncDTO {

    private String conversationAppLinkURI;
    private String conversationAppLinkAccessToken;

    public ConversationAppLinkInfo(final String conversationAppLinkURI, final String conversationAppLinkAccessToken) {
        this.conversationAppLinkURI = conversationAppLinkURI;
        this.conversationAppLinkAccessToken = conversationAppLinkAccessToken;
    }

    public String getConversationAppLinkURI() {
        return conversationAppLinkURI;
    }

    public String getConversationAppLinkAccessToken() {
        return conversationAppLinkAccessToken;
    }
}
