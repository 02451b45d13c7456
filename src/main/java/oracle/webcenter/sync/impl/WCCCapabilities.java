/*
 * Holds server capability names as string constants, plus two comma-joined lists built from them
 * that can be sent as single parameter values.
 */
package oracle.webcenter.sync.impl;

public final class WCCCapabilities {

    public static final String RESTORE_REVISION = "RESTORE_REVISION";
    public static final String DELETE_REVISION = "DELETE_REVISION";
    public static final String CAPABILITY_MOVE = "MOVE";
    public static final String CAPABILITY_COPY = "COPY";
    public static final String CAPABILITY_CANCEL_CHECK_OUT = "CANCEL_CHECK_OUT";
    public static final String CAPABILITY_CHECK_OUT = "CHECK_OUT";
    public static final String CAPABILITY_CREATE_CHILD_FOLDER = "CREATE_CHILD_FOLDER";
    public static final String CAPABILITY_CREATE_CHILD_DOCUMENT = "CREATE_CHILD_DOCUMENT";
    public static final String CAPABILITY_UPDATE_METADATA = "UPDATE_METADATA";
    public static final String CAPABILITY_DELETE = "DELETE";

    /**
     * Joined in this order, not declaration order:
     * "CREATE_CHILD_FOLDER,CREATE_CHILD_DOCUMENT,UPDATE_METADATA,DELETE,CHECK_OUT,CANCEL_CHECK_OUT,COPY,MOVE";
     * the revision capabilities are kept out of this list.
     */
    public static final String TESTED_CAPABILITIES_PARAMETER_VALUE =
            CAPABILITY_CREATE_CHILD_FOLDER + "," +
            CAPABILITY_CREATE_CHILD_DOCUMENT + "," +
            CAPABILITY_UPDATE_METADATA + "," +
            CAPABILITY_DELETE + "," +
            CAPABILITY_CHECK_OUT + "," +
            CAPABILITY_CANCEL_CHECK_OUT + "," +
            CAPABILITY_COPY + "," +
            CAPABILITY_MOVE;

    /**
     * Revision-level list, evaluating to "DELETE_REVISION,RESTORE_REVISION".
     */
    public static final String VERSIONS_TESTED_CAPABILITIES_PARAMETER_VALUE =
            DELETE_REVISION + "," +
            RESTORE_REVISION;
}
