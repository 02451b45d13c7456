package oracle.webcenter.sync.data;

/**
 * Actions that can be performed on workflow revisions
 *
 * @see WorkflowAction
 */
public enum WorkflowActionEnum {

    START_WORKFLOW, WORK_NOTIFICATION, MAIL_NOTIFICATION,

    APPROVE, REJECT, CHECKIN, CHECKOUT, UNDO_CHECKOUT, META_UPDATE, DELETE_REV, STEP_EDIT, CONVERSION,
    TIMED_UPDATE,

    RESUBMIT,

    /** Workflow exit - does not always mean 'approve' */
    EXIT,

    /** Unknown action */
    UNKNOWN;

    /**
     * Get WorkflowActionEnum from String value
     *
     * @param s the string to convert
     * @return enum value
     */
    public static WorkflowActionEnum getWorkflowActionEnum(String s) {
        if (s != null) {
            for (WorkflowActionEnum wae : WorkflowActionEnum.values()) {
                // Matches the exact constant name, case-sensitively: "APPROVE" matches but
                // "approve" does not. Null or unknown strings give UNKNOWN.
                if (s.equals(wae.toString())) {
                    return wae;
                }
            }
        }
        return WorkflowActionEnum.UNKNOWN;
    }
}
