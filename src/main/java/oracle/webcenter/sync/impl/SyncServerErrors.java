/*
 * Holds the fixed English message texts that the sync server implementation reports when a request
 * is rejected or a back-end call fails. Every member is a public static final String, so callers
 * read them directly and the class keeps no state. Some texts are complete sentences. Others carry
 * numbered placeholders such as {0} and {1} that a caller fills by position, so the arguments must
 * come in the order the text expects. The constants are grouped loosely by feature area: activity
 * and workflow, id and parameter checks, items and public links, devices, favorites, annotations,
 * auth tokens, file locks, shared folders, conversations, naming rules and sites. The trash
 * service, for one, passes INVALID_CLOUD_ONLY when a call reaches a server that is not a cloud
 * server.
 */
package oracle.webcenter.sync.impl;

/**
 * Bundle for server errors
 */
public class SyncServerErrors
{
    // Activity
    public static final String GET_ACTIVITY_HISTORY = "Error retrieving activity history";
    /**
     * The single {0} argument is the file revision whose workflow step failed. The approve and
     * reject texts take the same one argument.
     */
    public static final String WORKFLOW_APPROVE = "Error approving the workflow for the file revision {0}";
    public static final String WORKFLOW_REJECT = "Error rejecting the workflow for the file revision {0}";
    /**
     * Here {0} names the file, while in the next text {0} names the workflow itself, so the two
     * texts are not interchangeable.
     */
    public static final String WORKFLOW_GET_DETAILS = "Error getting workflow information for the file {0}";
    public static final String WORKFLOW_GET_WORKFLOW = "Error getting information of the workflow {0}";

    /**
     * Takes two arguments in order: {0} is the id that failed the check and {1} is the list of
     * accepted prefixes. The text describes the expected shape as a prefix, a colon and a GUID.
     */
    public static final String INVALID_ID_FORMAT_ERROR = "Id is invalid, it is not of the format PREFIX:GUID : {0}, prefixes expected to be one of {1}";
    /**
     * These three texts cover general ids, dID values and content item ids respectively, and each
     * has one {0} slot after the colon.
     */
    public static final String INVALID_ID_NULL_ERROR = "Id is invalid, it is null/empty :{0}";
    public static final String INVALID_DID_NULL_ERROR = "dID is invalid, it is null/empty :{0}";
    public static final String INVALID_DDOCNAME_NULL_ERROR = "Content item ID is invalid, it is null/empty :{0}";

    /**
     * A complete sentence with no placeholder, so the reader is not told which pagination setting
     * was refused.
     */
    public static final String INVALID_PAGINATION_ERROR = "Invalid pagination settings";
    /**
     * {0} is the query parameter's name and {1} is the value that was refused, in that order.
     */
    public static final String INVALID_QUERY_PARAM_VALUE = "Invalid value for query parameter, {0}: {1}";
    
    public static final String INVALID_ID_NULL_GUID_ERROR = " Id is invalid, the GUID is empty : {0}";
    /**
     * {0} is the revision as the caller supplied it.
     */
    public static final String INVALID_REVISION_ERROR = "Invalid revision, {0}";

    public static final String GET_THUMBNAIL_ERROR = "Error getting item thumbnail";
    public static final String GET_USER_INFO_ERROR = "Error getting the user information";
    public static final String GET_AVATAR_ERROR = "Error getting avatar for user {0}";
    public static final String UPDATE_AVATAR_ERROR = "Error setting avatar for user";
    public static final String GET_SERVER_INFO_ERROR = "Error getting server information from the content server";
    public static final String GET_ITEM_PATHS_ERROR = "Error getting item's path information";
    public static final String PUBLIC_LINK_CREATION_ERROR = "Error creating a public link";
    public static final String PUBLIC_LINK_GET_ALL_ERROR = "Error getting all public links for an item";
    public static final String PUBLIC_LINK_GET_ERROR = "Error getting a public link";
    public static final String PUBLIC_LINK_DELETE_ALL_ERROR = "Error deleting all public links for an item";
    public static final String PUBLIC_LINK_DELETE_ERROR = "Error deleting a public link";
    public static final String PUBLIC_LINK_EDIT_ERROR = "Error editing a public link";
    public static final String LIST_CHILD_ITEMS_ERROR = "Error listing child items";
    public static final String GET_ITEM_INFO_ERROR = "Error getting item information";
    public static final String CREATE_FOLDER_ERROR = "Error creating folder";
    public static final String CREATE_DOC_ERROR = "Error creating document";
    public static final String RENAME_ITEM_ERROR = "Error renaming item";
    /**
     * Unlike its neighbours, this text reports a rejected request rather than a failed server
     * call. An update needs at least one of a new parent id or a new name.
     */
    public static final String UPDATE_ITEM_ERROR = "Can not update item, no new parent id or new name was specified";
    public static final String COPY_ITEMS_ERROR = "Error copying items";
    public static final String MOVE_ITEM_ERROR = "Error moving items";
    public static final String GET_ITEM_CAPABILITIES = "Error getting user capabilities on item";
    public static final String EMPTY_TRASH_ERROR = "Error emptying Trash";
    public static final String DELETE_ITEM_ERROR = "Error deleting item";
    public static final String RESTORE_ITEM_ERROR = "Error restoring items from the Trash";
    public static final String SEARCH_ERROR = "An error occurred while performing a search";
    public static final String NO_FILE_CONTENT_ERROR = "No file content is specified for file";
    /**
     * {0} is the size of the offered file and {1} is the permitted maximum. For example,
     * substituting 20 and 10 by position gives "File size 20 is greater than maximum allowed file
     * size of 10".
     */
    public static final String MAX_FILE_SIZE_EXCEEDED_ERROR = "File size {0} is greater than maximum allowed file size of {1}";
    public static final String GET_DOC_CONTENT_ERROR = "Error getting document content";
    public static final String CREATE_NEW_VERSION_ERROR = "Error creating new version of document";
    public static final String CREATE_ACTIVITY_ENTRY = "Error creating activity entry";
    public static final String GET_VERSION_HISTORY_FILE_ERROR = "Error getting file's version history";
    public static final String GET_VERSION_HISTORY_DOC_ERROR = "Error getting document's version history";
    /**
     * {0} is the version being made current.
     */
    public static final String MAKE_VERSION_CURRENT_VERSION_ERROR = "Error making version {0} the current version";
    /**
     * Two slots: {0} is the file and {1} is its revision, separated in the text by a semicolon.
     */
    public static final String DOCUMENT_PREVIEW_ERROR = "Error getting preview for the file {0}; revision {1}";
    public static final String GET_NOTIFICATION_SERVER_INFO_ERROR = "Error get the notification server information";
    public static final String GET_NOTIFICATION_ACCESS_TOKEN_ERROR = "Error creating notification access token";
    public static final String CREATE_NOTIFICATION_CLIENT_CONNECTION_ERROR = "Error creating notification client connection";
    public static final String DEVICE_LIST_SUBSCRIPTIONS_ERROR = "There has been an error listing device sync point subscriptions";
    public static final String DEVICE_GET_SUBSCRIPTION_ERROR = "There has been an error getting a device sync point subscription";
    public static final String DEVICE_ADD_SUBSCRIPTION_ERROR = "There has been an error registering a device sync point subscription";
    public static final String DEVICE_DELETE_SUBSCRIPTION_ERROR = "There has been an error deleting a device sync point subscription";
    public static final String REGISTER_DEVICE_ERROR = "There has been an error registering a device to a user";
    public static final String GET_DEVICES_ERROR = "There has been an error getting the list of devices associated with a user";
    public static final String GET_DEVICE_ERROR = "There has been an error getting the information about a device";
    public static final String DELETE_DEVICE_ERROR = "There has been an error deleting a device";
    public static final String UPDATE_DEVICE_ERROR = "There has been an error updating the information about a device";
    /**
     * Plain text with no slot. The other device texts in this group all begin with "There has been
     * an error".
     */
    public static final String DEVICE_NOT_FOUND_ERROR = "Device not found";
    public static final String DEVICE_GET_CHANGELOG_ERROR = "There has been an error get a device change log";

    // Favorites
    public static final String DELETE_FAVORITES_ERROR = "Error unfavoriting items";
    public static final String ADD_FAVORITES_ERROR = "Error favoriting items";        
    public static final String FAVORITES_LISTING_ERROR = "Error getting favorites";

    // annotations API
    public static final String ANNOTATION_CREATE_ERROR = "Error creating annotation, file {0}, pageNumber {1}, messageText {2}";
    /**
     * Three slots in order: {0} is the file, {1} the revision and {2} the page number. The
     * page-level delete text below uses the same order.
     */
    public static final String ANNOTATION_GET_ERROR = "Error getting annotations for file, {0}, revision {1}, pageNumber {2}";
    public static final String ANNOTATION_DELETE_SINGLE_ERROR = "Error deleting annotation, {0}";
    public static final String ANNOTATION_DELETE_REVISION_PAGE_ERROR = "Error deleting annotations for file, {0}, revision {1}, pageNumber {2}";
    public static final String ANNOTATION_DELETE_ALL_ERROR = "Error deleting annotations for file, {0}";
    /**
     * The text speaks of moving an annotation. {0} is the file and {1} is the annotation.
     */
    public static final String ANNOTATION_UPDATE_ERROR = "Error moving annotation, file {0}, annotation {1}";
    public static final String ANNOTATION_REPLY_ERROR = "Error replying to annotation, {0}";

    /**
     * The get, revoke and regenerate texts take the device as {0}, while the refresh text takes
     * the auth id instead.
     */
    public static final String OAUTH_GET_AUTH_ID = "Error getting auth id for device {0}";
    public static final String OAUTH_REFRESH_TOKEN = "Error refreshing token for auth id {0}";
    public static final String OAUTH_REVOKE_AUTH_ID = "Error revoking token for device {0}";
    public static final String OAUTH_REGENERATE_AUTH_ID = "Error regenerating auth id for device {0}";
    public static final String OAUTH_GET_TOKEN = "Error get token";

    // files lock API
    public static final String CHECKOUT_ERROR = "Error checking out the file with dDocName {0} and dID {1}";
    /**
     * {0} is the file and {1} is the user whose reservation is being cleared.
     */
    public static final String CLEAR_RESERVATION_ERROR = "Error clearing the reservation of file {0} for user {1}";
    /**
     * Same argument order as the check-out text: {0} is the dDocName and {1} is the dID.
     */
    public static final String CANCEL_CHECKOUT_ERROR = "Error cancelling the check out the file with dDocName {0} and dID {1}";
    public static final String SET_RESERVATION_ERROR = "Error setting a reservation for file {0}";

    /**
     * None of the shared-folder texts carries a slot, so the folder and the collaborator are not
     * named in the message.
     */
    public static final String SHARED_FOLDER_ADD_MEMBER_ERROR = "Error adding collaborator to a folder";
    public static final String SHARED_FOLDER_EDIT_MEMBER_ERROR = "Error changing collaborator role on a folder";
    public static final String SHARED_FOLDER_GET_MEMBERS_ERROR = "Error getting collaborator information for a folder";
    public static final String SHARED_FOLDER_REMOVE_ALL_MEMBERS_ERROR = "Error removing all collaborators from a folder";
    public static final String SHARED_FOLDER_REMOVE_MEMBER_ERROR = "Error removing a collaborator from a folder";
    public static final String SHARED_FOLDER_REMOVE_SELF_ERROR = "Error removing self from a folder";

    public static final String RESTORING_REVISION_ERROR = "Error restoring revision";
    public static final String DELETING_REVISION_ERROR = "Error deleting revision";

    /**
     * {0} is the item and {1} is the conversation name.
     */
    public static final String CONVERSATIONS_CREATE_ERROR = "Error creating conversation for item {0}, name {1}";
    public static final String CONVERSATIONS_GET_ERROR = "Error getting conversations for item {0}";
    public static final String CONVERSATIONS_UPDATE_DATE = "Error updating the conversation information";
    public static final String CONVERSATIONS_CREATE_APP_LINK_ERROR = "Error creating conversation app link for conversation {0}";

    public static final String CONVERSATIONS_GET_ALL_ERROR = "Error getting users conversations";

    public static final String WORKFLOW_REMOVE_FROM_ASSIGNMENTS = "Error removing item, {0}, from workflow assignments";

    public static final String DELETE_ITEM_USING_DID_ERROR = "Error deleting content item using its dID";

    /**
     * The name-check texts are complete sentences without placeholders. INVALID_NAME at the end is
     * the general wording with no detail.
     */
    public static final String INVALID_NAME_EMPTY = "Empty names are not allowed. Please add a name";
    public static final String INVALID_NAME_TOO_LONG = "The name is too long";
    public static final String INVALID_NAME_START_WITH_SPACE = "The name cannot start with a space";
    public static final String INVALID_NAME_END_WITH_SPACE = "The name cannot end with a space";
    /**
     * The Java escapes render the list as the characters / \ * " < > ! ? : inside parentheses.
     */
    public static final String INVALID_NAME_INVALID_CHARS = "The name contains invalid characters (/\\*\"<>!?:)";
    public static final String INVALID_NAME_INTERNAL_WORD = "The name cannot be an internal word";
    public static final String INVALID_NAME = "The name is invalid";

    public static final String SITES_CREATE_SITE_FROM_THEME = "Error creating site from theme";
    public static final String SITES_COPY_THEMES = "Error copying themes";
    public static final String SITES_ACTIVATE_THEME = "Error activating theme";
    public static final String SITES_CREATE_THEME_FROM_SITE = "Error creating theme from site";
    public static final String SITES_CREATE_THEME_FROM_TEMPLATE = "Error creating theme from template";
    public static final String SITES_CREATE_EMPTY_THEME = "Error creating empty theme";
    public static final String SITES_MOVE_TO_TRASH = "Error getting moving site item to trash";
    public static final String SITES_RESTORE_FROM_TRASH = "Error restoring site object from trash";
    public static final String SITES_BROWSE_SITES = "Error browsing sites";
    public static final String SITES_BROWSE_THEMES = "Error browsing themes";
    public static final String SITES_BROWSE_THEME_TEMPLATES = "Error browsing theme templates";

    public static final String INVALID_FOLDER_BROWSE_TYPE = "Invalid folder browse type";
    /**
     * {0} is the personal source value that was refused. The browse-type text above has no slot.
     */
    public static final String INVALID_FOLDER_BROWSE_PERSONAL_SOURCE = "Invalid folder browse personal source: {0}";

    /**
     * TrashServiceImpl throws this through invalidRequest from its validateIsCloud check. That
     * check runs before the server request when browsing, moving to Trash, restoring, emptying and
     * deleting from Trash, but not in deleteVersion.
     */
    public static final String INVALID_CLOUD_ONLY = "Service not available for this type of server.";
    /**
     * No placeholder, so the message does not say which server was pinged.
     */
    public static final String PING_SERVER = "Error pinging the content server";
}
