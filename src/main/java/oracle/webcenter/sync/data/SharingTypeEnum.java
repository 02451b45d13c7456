package oracle.webcenter.sync.data;

/**
 * Sharing state of a resource relative to the current user.
 */
public enum SharingTypeEnum {
    /**
     * The resource is not refcd and not a subfolder (ancestor) of a refcd resource.
     */
    PRIVATE, 
    /**
     * The resource, or its descendant, has been shared by another user and the current
     * user has folder subscriptions for the collaborations.
     */
    SHARED_WITH_ME, 
    /**
     * The resource, or its descendant, has been shared by the current user and at least
     * one other accepted user (other than this user) has at least one subscription on the
     * collaboration.
     */
    SHARED_BY_ME;
}
