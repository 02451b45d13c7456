package oracle.webcenter.sync.data;

/**
 * Bit flags that are OR-ed together into one int. Bits 0x20, 0x800 and 0x100000 through 0x800000
 * are not assigned here.
 */
public final class AllowedActions {
    /**
     * The set of allowed actions at the folder level
     */
    public static final int FOLDER_ACTION_PREVIEW = 0x01;
    public static final int FOLDER_ACTION_READ = 0x02;
    public static final int FOLDER_ACTION_WRITE = 0x04;
    public static final int FOLDER_ACTION_UPDATE = 0x08;
    public static final int FOLDER_ACTION_DELETE = 0x10;

    /**
     * The set of allowed actions at the file level
     */
    public static final int FILE_ACTION_PREVIEW = 0x40;
    public static final int FILE_ACTION_READ = 0x80;
    public static final int FILE_ACTION_WRITE = 0x100;
    public static final int FILE_ACTION_UPDATE = 0x200;
    public static final int FILE_ACTION_DELETE = 0x400;


    /**
     * The set of allowed actions at the direct share level
     */
    public static final int DIRECTSHARE_ACTION_READ = 0x1000;
    public static final int DIRECTSHARE_ACTION_WRITE = 0x2000;
    public static final int DIRECTSHARE_ACTION_UPDATE = 0x4000;
    public static final int DIRECTSHARE_ACTION_DELETE = 0x8000;

    /**
     * The set of allowed actions at the link share level
     */
    public static final int LINKSHARE_ACTION_READ = 0x10000;
    public static final int LINKSHARE_ACTION_WRITE = 0x20000;
    public static final int LINKSHARE_ACTION_UPDATE = 0x40000;
    public static final int LINKSHARE_ACTION_DELETE = 0x80000;

    /**
     * The set of allowed actions at the conversation level
     */
    public static final int CONVERSATION_ACTION_READ = 0x1000000;
    public static final int CONVERSATION_ACTION_WRITE = 0x2000000;
    public static final int CONVERSATION_ACTION_UPDATE = 0x4000000;
    public static final int CONVERSATION_ACTION_DELETE = 0x8000000;

    /**
     * Returns true only if every bit of action is set. For example, FILE_ACTION_READ |
     * FILE_ACTION_WRITE (0x180) needs both bits. An action of 0 always returns true.
     */
    public static boolean isAllowed(int allowedActions, int action) {
        return (allowedActions & action) == action;
    }

}
