package oracle.webcenter.sync.data;

/**
 * Workflow state of an item. Following distinct values:
 * W : reviewer and contributor step
 * E : contributor step
 * R : reviewer step
 * P : pending step
 */
public enum WorkflowStateEnum {

    /**
     * BLANK has a null code, so the loop below never matches it; it is returned only for a null
     * input.
     */
    BLANK(null),
    /**
     * 'W' : reviewer and contributor step
     */
    REVIEWER_CONTRIBUTOR_STEP("W"),
    /**
     * 'E' : contributor step
     */
    CONTRIBUTOR_STEP("E"),
    /**
     * 'R' : reviewer step
     */
    REVIEWER_STEP("R"),
    /**
     * 'P' : pending step
     */
    PENDING_STEP("P");

    public String stringValue;

    WorkflowStateEnum(String value) {
        this.stringValue = value;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * Helper utility to translate workflow state string to enum.
     * Returns BLANK for null and null for an unknown value.
     */
    public static WorkflowStateEnum getWorkflowStateEnum(String stringValue) {
        if (stringValue == null) {
            return BLANK;
        }

        WorkflowStateEnum[] states = WorkflowStateEnum.values();
        for (WorkflowStateEnum state : states) {
            if (stringValue.equals(state.getStringValue())) {
                return state;
            }
        }
        // Matching is exact and case-sensitive, so "w" or "W " gives null here, unlike a null
        // input, which gives BLANK.
        return null;
    }
}
