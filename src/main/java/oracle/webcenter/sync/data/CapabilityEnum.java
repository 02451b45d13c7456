/*
 * Named capabilities a resource may grant, grouped as item, direct-share, link-share, check-out
 * and revision, and conversation actions. Conversation tests for them by set membership.
 */
package oracle.webcenter.sync.data;

public enum CapabilityEnum {
    PREVIEW,
    DOWNLOAD,
    READ,
    WRITE,
    UPDATE,
    DELETE,
    COPY,
    MOVE,

    DIRECT_SHARE_READ,
    DIRECT_SHARE_WRITE,
    DIRECT_SHARE_UPDATE,
    DIRECT_SHARE_DELETE,

    LINK_SHARE_READ,
    LINK_SHARE_WRITE,
    LINK_SHARE_UPDATE,
    LINK_SHARE_DELETE,

    CAN_CHECK_OUT,
    CAN_CANCEL_CHECK_OUT,
    DELETE_REVISION,
    RESTORE_REVISION,

    VIEW_CONVERSATIONS,
    CREATE_CONVERSATIONS,
    DELETE_CONVERSATIONS,
    UPDATE_CONVERSATIONS
}
