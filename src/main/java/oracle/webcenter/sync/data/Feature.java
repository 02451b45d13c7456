package oracle.webcenter.sync.data;

/**
 * List of supported features supported by this server
 *
 */
public enum Feature {
    /**
     * Supports framework folders (/structures endpoints). This includes the ability to store content items in 
     * different libraries. The ability to query for supported features is also expected.
     */
    FRAMEWORK_FOLDERS_2_1,
    
    /**
    * Supports getting Reservations of folders and files.
    */
    RESERVATIONS,

    /**
     * Supports Linking support, with relationship "link". Links retrieved as a sub-resource of an item.
     */
    LINKS_R2,

    /**
     * Supports Linking support, with relationship "link". Added support for adding, removing, updating, and efficiently retrieving links via the links resource.
     */
    LINKS_R5,

    /**
     * Supports deleting all favorites.
     */
    DELETE_ALL_SUBSCRIPTIONS,

    /**
     * Supports setting name-based file descriptions.
     */
    FILE_DESCRIPTION,

    /**
     * Supports only one subscription per file/conversation
     */
    SINGLE_SUBSCRIPTION,
    
    /**
     * Supports Conversations, including favoriting conversations, post creation, comment creation and listing, posting email to a 
     * conversation, and unread item counts
     */
    CONVERSATIONS,

    /**
     * SITES and ACTIVITY have no description of their own. Renaming any constant changes the text
     * that name() and valueOf() use, and inserting one shifts the ordinals of the constants after
     * it.
     */
    SITES,
    
    ACTIVITY
}
