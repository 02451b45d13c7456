package oracle.webcenter.sync.data;

import org.apache.commons.lang.StringUtils;

/**
 * Workflow step types:
 * ":R:" - review
 * ":C:CA:CN:" ,":C:CA:CE:"  - criteria contribution
 * ":C:CN:", ":C:CE:" - contribution
 *
 */

public enum  WorkflowStepTypeEnum {
    REVIEW(":R:"),
    REVIEW_EDIT_REVISION(":R:C:CE:" ),
    REVIEW_NEW_REVISION(":R:C:CN:"),

    CONTRIBUTION_EDIT_REVISION(":C:CE:"),
    CONTRIBUTION_NEW_REVISION(":C:CN:"),

    CRITERIA_CONTRIBUTION_EDIT_REVISION(":C:CA:CE:"),
    CRITERIA_CONTRIBUTION_NEW_REVISION(":C:CA:CN:"),
    /**
     * The null code is never matched by the lookup loop; this value is reached only through the
     * fallbacks.
     */
    NOT_SPECIFIED(null);

    public String stringValue;

    WorkflowStepTypeEnum(String value){
        this.stringValue = value;
    }

    public String getStringValue(){
        return stringValue;
    }

    /**
     * Helper utility to translate workflow type string to enum.
     * Returns NOT_SPECIFIED for a blank or unknown value.
     */
    public static WorkflowStepTypeEnum getWorkflowStep(String stringValue) {
        // stripToNull returns null for null, empty or whitespace-only input, so all of these map
        // to NOT_SPECIFIED.
        if (StringUtils.stripToNull(stringValue) == null) {
            return NOT_SPECIFIED;
        }

        WorkflowStepTypeEnum[] states = WorkflowStepTypeEnum.values();
        for (WorkflowStepTypeEnum state : states) {
            // The comparison uses the untrimmed input, so " :R: " with spaces falls through to
            // NOT_SPECIFIED.
            if (stringValue.equals(state.getStringValue())) {
                return state;
            }
        }

        return NOT_SPECIFIED;
    }
}
