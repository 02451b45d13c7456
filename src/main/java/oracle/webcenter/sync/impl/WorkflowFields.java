/*
 * Names the workflow result sets, columns and request parameters that the workflow code reads from
 * or sends to the content server, grouped by the result set they belong to, along with
 * electronic-signature result set and field names. Its enums provide a two-state workflow status
 * parsed from server text, a three-state step status and a list of workflow action kinds.
 */
package oracle.webcenter.sync.impl;

import org.apache.commons.lang.StringUtils;

public final class WorkflowFields {

    //String constants
    public static final String WfTypeCriteria = "Criteria";
    public static final String WfTypeBasic = "Basic";
    //WorkflowInfo service Result set
    public static final String WorkflowInfoRS = "WorkflowInfo";
    /**
     * Column names of the WorkflowInfo result set; each constant's value equals its own name, so
     * it can be used directly as a lookup key.
     */
    public static final String dWfType = "dWfType";
    public static final String dWfID = "dWfID";
    public static final String dWfName = "dWfName";
    public static final String dWfDescription = "dWfDescription";
    public static final String dWfStatus = "dWfStatus";
    public static final String dWorkflowState = "dWorkflowState";
    public static final String dWfCriteriaName = "dWfCriteriaName";
    public static final String dWfCriteriaOperator = "dWfCriteriaOperator";
    public static final String dWfCriteriaValue = "dWfCriteriaValue";

    //WorkflowStepRS Result Set.
    public static final String WorkflowStepRS = "WorkflowStep";
    /**
     * Step user columns: the service reads dUsers as a space-separated list of user names and
     * passes dAliases and dUsers together when building a step.
     */
    public static final String dUsers = "dUsers";
    public static final String dAliases = "dAliases";

    //WorkFlowSteps RS
    public static final String WorkflowStepsRS = "WorkflowSteps";
    //In addition to dWfID, dWfName, dWfDescription) in WorkflowInfo
    public static final String dWfStepID = "dWfStepID";
    /**
     * Step definition columns; the flag columns dWfStepIsAll and dWfStepIsSignature count as true
     * only when they hold "1", and dWfStepWeight is kept as text.
     */
    public static final String dWfStepName = "dWfStepName";
    public static final String dWfStepDescription = "dWfStepDescription";
    public static final String dWfStepType = "dWfStepType";
    public static final String dWfStepIsAll = "dWfStepIsAll";
    public static final String dWfStepIsSignature = "dWfStepIsSignature";
    public static final String dWfStepWeight = "dWfStepWeight";
    public static final String dWfAutoContributeStepType = "dWfAutoContributeStepType";

    //WorkflowState RS
    public static final String WorkflowStateRS = "WorkflowState";

    //WorkflowActionHistory RS
    public static final String WorkflowActionHistoryRS = "WorkflowActionHistory";
    /**
     * Action history columns, read together with the matching wf* names below when an action row
     * is parsed.
     */
    public static final String dAction = "dAction";
    public static final String dActionDate = "dActionDate";
    public static final String dCompletionDate = "dCompletionDate";

    //esig result sets
    public static final String ESigViewSignaturesResultSet = "ESigViewSignaturesResultSet";
    /**
     * Result set and field names for signature data, each stored as its own name.
     */
    public static final String ESigGetSignaturesAllRevisions = "ESigGetSignaturesAllRevisions";
    public static final String ESigSignContentPassword = "ESigSignContentPassword";
    public static final String ESigSignContentDocName = "ESigSignContentDocName";
    public static final String ESigSignContentDocID = "ESigSignContentDocID";
    public static final String ESigSignContentDocRevisionID = "ESigSignContentDocRevisionID";
    public static final String esigStatus = "esigStatus";
    public static final String esigRevision = "esigRevision";
    public static final String esigWorkflowStepName = "esigWorkflowStepName";
    public static final String esigWorkflow = "esigWorkflow";
    public static final String esigSignerFullName = "esigSignerFullName";
    public static final String esigSignDate = "esigSignDate";
    public static final String esigReleaseDate = "esigReleaseDate";

    //Params for wf actions.
    public static final String wfAction = "wfAction";
    /**
     * wfAction and wfActionTs are passed alongside dAction and dActionDate to get an action's name
     * and time.
     */
    public static final String wfActionTs = "wfActionTs";

    /**
     * wfRejectMessage carries the reason on a reject request, while wfMessage is read back from
     * action history rows.
     */
    public static final String wfRejectMessage = "wfRejectMessage";
    public static final String wfMessage = "wfMessage";

    /**
     * Users attached to an action history row, kept as one raw string.
     */
    public static final String wfUsers = "wfUsers";

    /**
     * Server status text mapped to an enum whose stringValue matches the constant name.
     */
    public enum WorkflowStatusEnum {
        INPROGRESS("INPROGRESS"), COMPLETED("COMPLETED");
        public final String stringValue;

        private WorkflowStatusEnum(String stringValue) {
            this.stringValue = stringValue;
        }

        public String getStringValue() {
            return this.stringValue;
        }

        /**
         * Anything other than exactly "INPROGRESS", including null or lower case, maps to
         * COMPLETED.
         */
        public static WorkflowStatusEnum getWorkFlowStatusEnum(String statusString) {
            return StringUtils.equals(statusString, INPROGRESS.getStringValue()) ? INPROGRESS : COMPLETED;
        }
    }

    /**
     * Step outcome states, separate from the Status type that the workflow service assigns to step
     * details.
     */
    public enum WorkflowStepStatusEnum {
        INPROGRESS, COMPLETED, REJECTED
    }

    /**
     * Action kinds, separate from the WorkflowActionEnum used when history rows are parsed.
     */
    public enum Action {
        WORK_NOTIFICATION, CHECKIN, CHECKOUT, UNDO_CHECKOUT, EDIT, APPROVE, REJECT, EXIT
    }
}
