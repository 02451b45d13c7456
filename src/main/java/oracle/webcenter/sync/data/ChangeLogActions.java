package oracle.webcenter.sync.data;

/**
 * The action performed on an item, as recorded in the change log.
 */
public final class ChangeLogActions {
    /**
     * Values are compared as exact strings. Note that newRevision is in camel case, unlike the
     * others.
     */
    public static final String CHANGE_COPY = "copy";
    public static final String CHANGE_CREATE = "create";
    public static final String CHANGE_DELETE = "delete";
    public static final String CHANGE_MOVE = "move";
    public static final String CHANGE_NEW_REVISION = "newRevision";
    public static final String CHANGE_UPDATE = "update";
}
