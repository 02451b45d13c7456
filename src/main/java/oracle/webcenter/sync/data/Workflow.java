package oracle.webcenter.sync.data;

import java.util.Map;

/**
 * A workflow as the server describes it (dWfID, dWfName, dWfDescription, dWfStatus, dWfType),
 * with its current step and, once fetched, the definitions of its steps keyed by step name.
 */
public class Workflow extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String description;
    private final String status;
    private final String type;

    private WorkflowStep currentWorkflowStep;

    /**
     * Null until setStepDefinitions is called.
     */
    private Map<String, WorkflowStep> stepDefinitions;

    public Workflow(String id, String name, String description, String status, String type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.status = status;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public WorkflowStep getCurrentWorkflowStep() {
        return currentWorkflowStep;
    }

    public void setCurrentWorkflowStep(WorkflowStep currentWorkflowStep) {
        this.currentWorkflowStep = currentWorkflowStep;
    }

    public Map<String, WorkflowStep> getStepDefinitions() {
        return stepDefinitions;
    }

    public void setStepDefinitions(Map<String, WorkflowStep> stepDefinitions) {
        this.stepDefinitions = stepDefinitions;
    }
}
