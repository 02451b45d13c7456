package oracle.webcenter.sync.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Class to capture details of a Workflow step. This is a composite DTO class that includes:
 * 	- the definition of the step,
 *  - the status of the step (i.e. in-progress, completed, rejected),
 *  - for each step, the start timestamp,
 *  - for a completed step, the end timestamp
 *  - for each step, a list of the associated actions
 */

public class WorkflowStepDetail extends SyncDTO {
    private static final long serialVersionUID = 1L;

    /**
     * Flag to indicate if the current content item is assigned to me, the current user.
     */
    boolean isAssignedToMe;

    /**
     * Indicates the Status of the step (current,completed, rejected)
     */
    Status status;

    /**
     * Number of approvals received for the step.
     */
    int receivedApprovalsCount;

    /**
     * The step business details
     */
    WorkflowStep  step;

    /**
     * The list of all actions pertaining to the Step.
     */
    List<WorkflowAction> actions;


    /**
     * ctor
     * @param step
     * @param actions
     * @param status
     */
    public WorkflowStepDetail(WorkflowStep step, List<WorkflowAction> actions, Status status) {
        this.step = step;
        this.actions = actions;
        this.status = status;
    }

    /**
     * This also overwrites the status given to the constructor, so passing IN_PROGRESS makes
     * isCurrentStep true from then on.
     */
    public void setCurrentStepDetails(int receivedApprovalsCount, boolean isAssignedToMe, Status status){
        this.receivedApprovalsCount = receivedApprovalsCount;
        this.isAssignedToMe = isAssignedToMe;
        this.status = status;
    }

    public void setStep(WorkflowStep step) {
        this.step = step;
    }

    public enum Status {
        COMPLETED,
        REJECTED,
        IN_PROGRESS;
    }

    public WorkflowStep getStep() {
        return step;
    }

    public int getReceivedApprovalsCount() {
        return receivedApprovalsCount;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Only IN_PROGRESS counts as current. COMPLETED, REJECTED and a null status are not current,
     * so getEndTimestamp can return a value for them.
     */
    public boolean isCurrentStep() { return this.getStatus()==Status.IN_PROGRESS; }

    /**
     * Flag to indicate if this step is currently assigned to the current user
     *
     * @return
     */
    public boolean isAssignedToMe() {
        return isAssignedToMe;
    }


    public List<WorkflowAction> getActions() {
        return actions;
    }

    /**
     * Returns the timestamp of the first action for this Workflow step
     * NB If the step has no recorded actions, returning null for the start time.
     * @return The start timestamp of this Workflow step.
     */
    public Calendar getStartTimestamp() {
        List<WorkflowAction> actions = this.getActions();
        // List order is taken as time order: the first element is the start. A null or empty list
        // gives null.
        return (actions !=null && actions.size()>0) ? actions.get(0).getActionTs() :  null;
    }

    /**
     * Returns the timestamp of the last action for this Workflow step (which is not the current step)
     *
     * @return The end timestamp of this Workflow step, or null if it is the current step or has no actions.
     */
    public Calendar getEndTimestamp() {
        // A current step has no end yet, so this returns null even when it has actions.
        if (! isCurrentStep()) {
            List<WorkflowAction> actions = this.getActions();
            if (actions != null && actions.size() > 0) {
                return actions.get(actions.size() - 1).getActionTs();
            }
        }
        return null;
    }

    /**
     * Returns the last action of this Workflow step. If there are no actions,
     * this method returns null.
     *
     * @return The last action of this Workflow step, or null if not available.
     */
    public WorkflowActionEnum  getLastAction() {
        List<WorkflowAction> actions = this.getActions();
        // The last element in list order, matching getEndTimestamp. Unlike that method, this does
        // not depend on the status.
        return actions !=null && actions.size()>0 ? actions.get(actions.size()-1).getAction(): null;
    }

    /**
     * Print all the workflow step data - Sync-side details, basic definition, and the list of actions.
     */
    public String toString() {
        // A new instance per call, because SimpleDateFormat is not thread-safe and must not be
        // shared. Times are formatted in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String  startTime = getStartTimestamp()!=null ? df.format(getStartTimestamp().getTime()):null;
        String  endTime = getEndTimestamp()!=null ? df.format(getEndTimestamp().getTime()):null;


        StringBuilder sb = new StringBuilder();
        sb.append("  WFName       = " + step.getWfName());
        sb.append("\n  StepName     = " + step.getName());
        // step must be set before printing. For NOT_SPECIFIED the code after the dash prints as
        // "null".
        sb.append("\n  Type of Step = " + step.getStepType() + " - "+ step.getStepType().getStringValue());
        sb.append("\n");
        if (isCurrentStep()) {
            sb.append("\n  CurrentStep :");
            sb.append("\n    isAssignedToMe     = " + isAssignedToMe);
            sb.append("\n    Approvals Received = " + receivedApprovalsCount);
            sb.append("\n");
            // The approval requirement is printed only for the current step, and only when the
            // step carries approver info.
            if (step.getHasApproversInfo()) {
                if (step.isAllReviewers())
                    sb.append("    All Approvals Required");
                else {
                    sb.append("    Approvals Required = " + step.getMinRequiredReviewers());
                }
                sb.append("\n");
            }
        }
        else{
            // Non-current steps print neither the assignment flag nor the approval count.
            sb.append("  Not the current step" + "\n");
        }
        sb.append(step.toString());
        sb.append("\n  Actions:");
        if (actions != null && actions.size() >0){
            for (WorkflowAction wfa : actions) {
                sb.append(wfa.toString());
            }
            sb.append("\n");
        }
        else{
            sb.append("    no actions"+"\n");
        }
        sb.append("\n");
        sb.append("  Last Action : " + this.getLastAction() +"\n");
        sb.append("  Status      : " + this.status +"\n");
        sb.append("  Start time  : " + startTime +"\n");
        sb.append("  End time    : " + endTime);
        return sb.toString();
    }
}
