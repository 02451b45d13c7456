package oracle.webcenter.sync.data;

import java.util.Calendar;
import java.util.List;

/**
 * The progress of a single revision of a document through a workflow,
 * consisting of details about each step.
 */
public final class WorkflowDetail extends SyncDTO {

    private static final long serialVersionUID = 1L;

    private final String docName;
    private final int revisionNumber;
    private final Workflow workflow;
    private final List<WorkflowStepDetail> stepDetails;

    /**
     * Constructor for WorkflowDetail.
     *
     * @param docName Name of document this workflow details are for
     * @param revisionNumber Revision of the document
     * @param workflow the workflow this detail is for
     * @param stepDetails list of details for each step the document revision has passed through
     */
    public WorkflowDetail(String docName, int revisionNumber, Workflow workflow,
            List<WorkflowStepDetail> stepDetails) {
        this.docName = docName;
        this.revisionNumber = revisionNumber;
        this.workflow = workflow;
        // The list is stored as given, and its order matters: the first entry is read as the
        // workflow entry, the last as the latest step.
        this.stepDetails = stepDetails;
    }

    /**
     * @return the workflow this detail is for
     */
    public Workflow getWorkflow() {
        return workflow;
    }

    /**
     * @return name of document this workflow details are for
     */
    public String getdDocName() {
        return docName;
    }

    /**
     * @return document revision this detail is for
     */
    public int getRevisionNumber() {
        return revisionNumber;
    }

    /**
     * @return most recently entered the workflow, or null if there are no step details.
     *
     * @see #getExitedTimestamp()
     */
    public Calendar getEnteredTimestamp() {
        // The entry time is taken as the end timestamp of the first recorded step.
        if (stepDetails != null && stepDetails.size() > 0) {
            WorkflowStepDetail step = stepDetails.get(0);
            return step.getEndTimestamp();
        } else {
            return null;
        }
    }

    /**
     * @return most recently exited the workflow, or null if in workflow.
     *
     * @see #getEnteredTimestamp()
     */
    public Calendar getExitedTimestamp() {
        // Only a final step whose last action is EXIT counts as exited; any other last action
        // means still in the workflow.
        if (stepDetails != null && stepDetails.size() > 0) {
            WorkflowStepDetail step = stepDetails.get(stepDetails.size() - 1);
            if (WorkflowActionEnum.EXIT == step.getLastAction()) {
                return step.getEndTimestamp();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @return true if currently in a workflow
     */
    public boolean isInProgress() {
        if (stepDetails != null && stepDetails.size() > 0) {
            WorkflowStepDetail step = stepDetails.get(stepDetails.size() - 1);
            return step.getLastAction() != WorkflowActionEnum.EXIT;
        } else {
            // With no step details, the revision counts as still in progress, which matches
            // getExitedTimestamp returning null.
            return true;
        }
    }

    /**
     * @return list containing details relating to each step the document has passed through
     */
    public List<WorkflowStepDetail> getStepDetails() {
        return stepDetails;
    }

    /**
     * @return details for the step currently being processed, or null if not being processed or workflow is
     *         completed.
     *
     * @see #getExitedTimestamp()
     * @see #isInProgress()
     */
    public WorkflowStepDetail getCurrentStepDetail() {
        if (stepDetails != null && stepDetails.size() > 0) {
            WorkflowStepDetail step = stepDetails.get(stepDetails.size() - 1);
            // A final step with any other status yields null, even while isInProgress is true.
            if (step.getStatus() == WorkflowStepDetail.Status.IN_PROGRESS) {
                return step;
            }
        }
        return null;
    }

}
