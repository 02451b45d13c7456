package oracle.webcenter.sync.impl;

/**
 * This class contains field names used by IDC services for conversations.
 */
public class ConversationFields
{
    /**
     * Each value equals its constant name, so the constants work directly as IDC field names.
     */
    public static final String dConversationAppLinkAccessToken = "dConversationAppLinkAccessToken";
    public static final String dConversationAppLinkURL = "dConversationAppLinkURL";
    public static final String dConversationID = "dConversationID";
    public static final String dConversationName = "dConversationName";
}
