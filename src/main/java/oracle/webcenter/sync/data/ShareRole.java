package oracle.webcenter.sync.data;

/**
 * Role of a user on a resource.
 */
public enum ShareRole {

    Owner, Manager, Contributor, Downloader, Viewer;

    private static final ShareRole[] ASSIGNABLE_ROLES = {
        Manager, Contributor, Downloader, Viewer
    };
    /**
     * The trailing null stands for the 'Remove' option, so callers must handle a null entry.
     */
    private static final ShareRole[] ASSIGNABLE_ROLES_WITH_REMOVE = {
        Manager, Contributor, Downloader, Viewer, null
    };

    /**
     * @return all possible roles when assigning roles.
     *
     * @param withRemove whether to include the 'Remove' option
     */
    public static final ShareRole[] assignableRoles(boolean withRemove) {
        // Returns the shared static arrays, so callers must not modify them.
        return withRemove?ASSIGNABLE_ROLES_WITH_REMOVE:ASSIGNABLE_ROLES;
    }
}
