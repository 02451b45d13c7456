package oracle.webcenter.sync.data;

/**
 * <p>This service DTO represents details about a workflow step.  Note this is not a complete definition of a step.</p>
 */
public class WorkflowStep extends SyncDTO {
    private static final long serialVersionUID = 1L;

    /**
     * Workflow name
     */
    private String wfName;

    /**
     * Identification String of the WF step (dWfStepID)
     */
    private String id;

    /**
     * Name of the WF step (dWfStepName)
     */
    private String name;

    /**
     * Description of WF step (dWfStepDescription)
     */
    private String description;

    // flag whether there is any information about the approvers
    private boolean hasApproversInfo;

    /**
     * Flag to indicate if all Reviewers are required.
     *
     */
    private boolean isAllReviewers;

    /**
     * number of minimum required Reviewers for a review step
     *
     */
    private String minReviewersRequired;

    private boolean isSignature;

    /**
     * stepType : corresponds to the field dWfStepType
     */
    private WorkflowStepTypeEnum stepType;

    /**
     * the list of approvers
     */
    private String[] users;



    /**
     * Constructor to create minimum info required for a WF step instance, just name
     *
     * @param wfStepName
     * @param wfName
     */
    public WorkflowStep (String wfStepName, String wfName) {
        // This constructor leaves id, description and users null and isSignature false, so
        // toString prints "null" for those fields.
        this.name = wfStepName;
        this.wfName = wfName;
        this.stepType = WorkflowStepTypeEnum.NOT_SPECIFIED;

    }


    public WorkflowStep(String wfName, String id, String name, String description, boolean hasApproversInfo,
                         boolean isAllReviewers, String minReviewersRequired, boolean isSignature,
                         WorkflowStepTypeEnum stepType, String[] users) {
        // This default is overwritten by the stepType argument below, so passing null leaves
        // stepType null rather than NOT_SPECIFIED.
        this.stepType = WorkflowStepTypeEnum.NOT_SPECIFIED;
        this.wfName = wfName;
        this.id = id;
        this.name = name;
        this.description =  description;
        this.hasApproversInfo = hasApproversInfo;
        this.isAllReviewers = isAllReviewers;
        this.minReviewersRequired = minReviewersRequired;
        this.isSignature = isSignature;
        this.stepType = stepType;
        // The array is stored as given, so later changes the caller makes to it show through
        // getUsers and toString.
        this.users = users;
    }



    public String getWfName() {
        return wfName;
    }

    public void setWfName(String wfName) {
        this.wfName = wfName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getHasApproversInfo() {
        return hasApproversInfo;
    }

    public void setHasApproversInfo(boolean hasApproversInfo) {
        this.hasApproversInfo = hasApproversInfo;
    }

    public boolean isAllReviewers() {
        return isAllReviewers;
    }

    public void setAllReviewers(boolean allReviewers) {
        isAllReviewers = allReviewers;
    }

    /**
     * The minimum is kept as a String and never parsed here; toString prints it under the
     * dWfStepWeight label.
     */
    public String getMinRequiredReviewers() {
        return minReviewersRequired;
    }

    public void setMinRequiredReviewers(String minRequiredReviewers) {
        this.minReviewersRequired = minRequiredReviewers;
    }

    public WorkflowStepTypeEnum getStepType() {
        return stepType;
    }

    public void setStepType(WorkflowStepTypeEnum stepType) {
        this.stepType = stepType;
    }

    public boolean getIsSignature() {
        return isSignature;
    }

    public void setSignature(boolean signature) {
        isSignature = signature;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getUsers() {
        return users;
    }

    public void setUsers(String[] users) {
        this.users = users;
    }
    /**
     * formats the field values
     */

    public String toString () {
        // One labelled line per field, using the dWf field names. Users are listed one per line
        // only when the array is not null.
        StringBuilder sb = new StringBuilder("\n" + "  Step :");
        sb.append("\n    wfName             = " + this.wfName);
        sb.append("\n    dWfStepID          = " + this.id);
        sb.append("\n    dWfStepName        = " + this.name);
        sb.append("\n    dWfStepDescription = " + this.description);
        sb.append("\n    dWfStepIsAll       = " + this.isAllReviewers);
        sb.append("\n    dWfStepWeight      = " + this.minReviewersRequired);
        sb.append("\n    dWfStepType        = " + this.stepType);
        sb.append("\n    dWfStepIsSignature = " + this.isSignature);
        sb.append("\n");

        if (users != null) {
            sb.append("    dUsers:" + "\n");
            for (String user : users) {
                sb.append("    " + user + "\n");
            }
        }
        return sb.toString();
    }
}
