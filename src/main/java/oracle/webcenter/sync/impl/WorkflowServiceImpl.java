/*
 * Runs content-server workflow calls: removing items from the assignment queue, approving or
 * rejecting a revision, and assembling a full WorkflowDetail for a content item.
 * getWorkflowDetails makes one GET_WORKFLOW_INFO_BYNAME request and reads several result sets from
 * it: the workflow, its current step and assigned users, every step definition, the state rows and
 * the action history. constructStepDetailList then groups the history rows into per-step details,
 * resolving each step through getCurrentStepInfo, which calls GET_WORKFLOW only for steps of other
 * workflows and keeps those definitions for the rest of that call. Static helpers turn single rows
 * into Workflow, WorkflowStep and WorkflowAction objects.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.WorkflowService;
import oracle.webcenter.sync.data.Workflow;
import oracle.webcenter.sync.data.WorkflowAction;
import oracle.webcenter.sync.data.WorkflowActionEnum;
import oracle.webcenter.sync.data.WorkflowDetail;
import oracle.webcenter.sync.data.WorkflowStep;
import oracle.webcenter.sync.data.WorkflowStepDetail;
import oracle.webcenter.sync.data.WorkflowStepDetail.Status;
import oracle.webcenter.sync.data.WorkflowStepTypeEnum;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang.StringUtils;

public class WorkflowServiceImpl extends BaseService implements WorkflowService {

    /**
     * This field hides any inherited field of the same name, so errors in this class are mapped by
     * a mapper built on exceptionFactory.
     */
    private final IdcExceptionMapper exceptionMapper = new IdcExceptionMapper(exceptionFactory);
    /**
     * Id mapper taken from the client, used to validate revision ids before they are sent.
     */
    private final IdMapper idMapper;

    public WorkflowServiceImpl(SyncClientImpl impl) {
        super(impl);
        this.idMapper = impl.idMapper;
    }

    @Override
    public void removeFromAssignments(List<String> contentIds) {
        try {
            // One POST per content id; the first failure stops the loop, leaving earlier removals
            // in place, and the error message lists the whole input list.
            for (String contentId : contentIds) {
                IdcRequestBuilder request = idcPOST("REMOVE_FROM_WORKFLOW_INQUEUE");
                request.param("dDocName", contentId);
                request.executeSimple();
            }
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error removing item, {0}, from workflow assignments", e, contentIds);
        }
    }

    @Override
    public void approveWorkflow(String revisionId) throws SyncException {
        // Validated before the try block, so a validation failure is not wrapped by this catch;
        // the validated value, not the raw argument, is sent as dID.
        String rev = idMapper.validateRevision(revisionId, false);
        try {
            IdcRequestBuilder request = idcPOST("WORKFLOW_APPROVE");
            request.param("dID", rev);
            request.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error approving the workflow for the file revision {0}", e, rev);
        }
    }

    @Override
    public void rejectWorkflow(String revisionId, String message) throws SyncException {
        String rev = idMapper.validateRevision(revisionId, false);
        try {
            IdcRequestBuilder request = idcPOST("WORKFLOW_REJECT");
            request.param("dID", rev);
            // The message travels in wfRejectMessage alongside the revision id.
            request.param(WorkflowFields.wfRejectMessage, message);
            request.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error rejecting the workflow for the file revision {0}", e, rev);
        }
    }

    @Override
    public WorkflowDetail getWorkflowDetails(String contentId) throws SyncException {
        // Whitespace-only ids become null here and are rejected just like null or empty ones.
        contentId = StringUtils.stripToNull(contentId);
        if (StringUtils.isEmpty(contentId)) {
            throw invalidRequest("Content item ID is invalid, it is null/empty :{0}", contentId);
        }
        try {
            IdcRequestBuilder request = idcPOST("GET_WORKFLOW_INFO_BYNAME");
            request.param("dDocName", contentId);
            DataBinder binder = request.executeSimple();
            //Get workflow info part.
            Workflow workflow =
                    workflowInfo(IdcDataObjectWrapper.createFromResultSetFirstRow(binder, WorkflowFields.WorkflowInfoRS));
            //use WorkflowStepRS info here.
            List<DataObject> workflowStepRows = IdcUtils.getResultSetRows(binder, WorkflowFields.WorkflowStepRS);
            // The first WorkflowStep row is the current step; it is named after the workflow just
            // read rather than after the row's own dWfName.
            WorkflowStep currentStep =
                    workflowStepInfo(
                            workflow.getName(),
                            IdcDataObjectWrapper.createFromResultSetFirstRow(binder, WorkflowFields.WorkflowStepRS));
            workflow.setCurrentWorkflowStep(currentStep);
            String currentStepID = currentStep.getId();
            Boolean isCurrentUserAssigned = false;
            // dUsers on that same first row is a space-separated list; a missing value becomes an
            // empty array, so nobody counts as assigned. Example: "user1 user2" with current id
            // "user2" sets the flag.
            String users = StringUtils.stripToNull(workflowStepRows.get(0).get(WorkflowFields.dUsers));
            // Matching uses the id from the user service and is an exact, case-sensitive
            // comparison.
            String currentUserName = syncClient.getUserService().getUserId();
            String[] userNames = StringUtils.split(StringUtils.defaultString(users), " ");
            for (String userName : userNames) {
                if (currentUserName.equals(userName)) {
                    isCurrentUserAssigned = true;
                    break;
                }
            }
            // WorkflowSteps RS contains all the currently defined steps in this workflow
            Iterable<IdcDataObjectWrapper> workflowSteps = IdcDataObjectWrapper.getResultSetRows(binder, WorkflowFields.WorkflowStepsRS);
            Map<String, WorkflowStep> workflowStepsMap = new HashMap<String, WorkflowStep>();
            //TODO - check if the current step here has the userids.
            for (IdcDataObjectWrapper row : workflowSteps) {
                WorkflowStep stepInfo = workflowStepInfo(workflow.getName(), row);
                // use the WorkflowStep object we already have since it has user info
                //this workflow step object gets re-used for the action history details Map,
                //Hence lets not re-create it.
                if(stepInfo.getId().equals(currentStepID)) {
                    stepInfo = currentStep;
                }
                workflowStepsMap.put(generateAllStepsKey(stepInfo.getWfName(),stepInfo.getName()), stepInfo);
            }
            // Only the number of state rows is kept; it is passed on to the last step detail.
            int stateCount = IdcUtils.getResultSetRows(binder, WorkflowFields.WorkflowStateRS).size();
            List<DataObject> allSteps = IdcUtils.getResultSetRows(binder, WorkflowFields.WorkflowActionHistoryRS);
            //Now construct workflowstepDetails List.
            List<WorkflowStepDetail> wfStepDetails = constructStepDetailList(allSteps , workflowStepsMap, isCurrentUserAssigned, stateCount,workflow.getName());
            //Get rev id for the content item
            IdcDataObjectWrapper docInfo = new IdcDataObjectWrapper(binder, "DOC_INFO");
            // Falls back to -1 when DOC_INFO has no dRevisionID.
            int revisionId = docInfo.getInteger("dRevisionID", -1);
            return new WorkflowDetail(contentId, revisionId, workflow, wfStepDetails);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting workflow information for the file {0}", e, contentId);
        }
    }

    private String generateAllStepsKey(String wfName, String stepName) {
        return wfName + "_" + stepName;
    }

    /**
     * Walks the action history rows in order and cuts them into runs of consecutive rows with the
     * same workflow and step name; each run becomes one WorkflowStepDetail whose status comes from
     * the run's last action. Example: rows A/s1 approve, A/s1 approve, A/s2 reject, A/s3 edit give
     * three details: s1 with two actions, COMPLETED; s2, REJECTED; and s3, closed after the loop.
     * A step that reappears later starts a new run. Expects at least one row, since the closing
     * step reads the last action.
     */
    private List<WorkflowStepDetail> constructStepDetailList(List<DataObject> actionRows,
                                                             Map<String, WorkflowStep> workflowStepsMap,
                                                             boolean isCurrentUserAssigned, int stateCount, String workflowName) {

        List<WorkflowStepDetail> stepDetails = new ArrayList<WorkflowStepDetail>();
        List<WorkflowAction> workflowActions = new ArrayList<WorkflowAction>();
        WorkflowStepDetail workflowStepDetailTobeAdded;
        // Definitions of other workflows, fetched at most once per call by getCurrentStepInfo.
        HashMap<String, Workflow> tempWfMap = new HashMap<String, Workflow>();
        String prevWfName = null;
        String prevStepName = null;
        WorkflowAction prevAction = null;
        WorkflowAction workflowAction;
        for (DataObject row : actionRows) {
            IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper(row);
            workflowAction = workflowActionInfo(wrapper); // This contains wfaction and wfactionTs details
            String currentStepName = workflowAction.getStepName();
            String currentWfName = workflowAction.getWfName();
            //Either first step or same step in the same workflow.
            if(prevStepName == null || (currentStepName.equals(prevStepName) && currentWfName.equals(prevWfName))){
                workflowActions.add(workflowAction);
            } else{
                // The step changed: close the previous run using the previous names and the
                // previous row's action, then start a fresh list with this row.
                WorkflowStep prevStepInfo = getCurrentStepInfo(prevWfName,prevStepName,workflowName,workflowStepsMap,tempWfMap);
                Status prevStepStatus = getStepStatusFromAction(prevAction);
                workflowStepDetailTobeAdded = new WorkflowStepDetail(prevStepInfo, workflowActions, prevStepStatus);
                stepDetails.add(workflowStepDetailTobeAdded);
                workflowActions = new ArrayList<WorkflowAction>();
                workflowActions.add(workflowAction);
            }
            // Remembered after either branch, so the next row and the closing step compare against
            // this row.
            prevAction = workflowAction;
            prevStepName = currentStepName;
            prevWfName = currentWfName;
        }

        WorkflowStep prevStepInfo = getCurrentStepInfo(prevWfName,prevStepName,workflowName,workflowStepsMap,tempWfMap);
        Status prevStepStatus = getStepStatusFromAction(prevAction);
        workflowStepDetailTobeAdded = new WorkflowStepDetail(prevStepInfo, workflowActions, prevStepStatus);
        // The final run is the only one given the state count, the assignment flag and IN_PROGRESS
        // through setCurrentStepDetails.
        workflowStepDetailTobeAdded.setCurrentStepDetails(stateCount, isCurrentUserAssigned, Status.IN_PROGRESS);
        stepDetails.add(workflowStepDetailTobeAdded);
        return stepDetails;
    }

    /**
     * Resolves a step in three tiers: the map built from the current response, then definitions
     * already fetched in this call, then a GET_WORKFLOW request whose result is cached in
     * tempWfMap. The lookups by step name return null when the definition has no such step.
     */
    private WorkflowStep getCurrentStepInfo(String wfName, String stepName, String currentWorkflowName,
                                            Map<String, WorkflowStep> workflowStepsMap, Map<String, Workflow> tempWfMap) {
        String key = generateAllStepsKey(wfName,stepName);
        if (workflowStepsMap.containsKey(key)){
            return workflowStepsMap.get(key);
        } else if (tempWfMap.containsKey(wfName)) {
            Map<String, WorkflowStep> stepDefinitions = tempWfMap.get(wfName).getStepDefinitions();
            return stepDefinitions.get(stepName);
        } else {
            Workflow wfDef = getWorkflowDefinition(wfName);
            tempWfMap.put(wfName , wfDef);
            Map<String, WorkflowStep> stepDefinitions = wfDef.getStepDefinitions();
            return stepDefinitions.get(stepName);
        }
    }

    /**
     * The first row of the Workflow result set gives the header, and each WorkflowSteps row
     * becomes a definition keyed by step name alone, so a later row replaces an earlier one with
     * the same name.
     */
    private Workflow getWorkflowDefinition(String workflowName) throws SyncException {
        try {
            IdcRequestBuilder idcPOST = idcPOST("GET_WORKFLOW");
            idcPOST.param(WorkflowFields.dWfName, workflowName);
            DataBinder binder = idcPOST.executeSimple();
            //Get workflow info part.
            Workflow workflow =
                    workflowInfo(IdcDataObjectWrapper.createFromResultSetFirstRow(binder, "Workflow"));
            //use WorkflowStepsRS info here.
            Iterable<IdcDataObjectWrapper> workflowSteps = IdcDataObjectWrapper.getResultSetRows(binder, WorkflowFields.WorkflowStepsRS);
            Map<String , WorkflowStep> stepDefinitions = new HashMap<String, WorkflowStep>();
            //populate step definition
            for(IdcDataObjectWrapper row : workflowSteps){
                WorkflowStep stepDefinition = workflowStepInfo(workflow.getName(), row);
                stepDefinitions.put(stepDefinition.getName(), stepDefinition);
            }
            workflow.setStepDefinitions(stepDefinitions);
            return workflow;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting information of the workflow {0}", e, workflowName);
        }
    }

    //TODO - Verify this method with different steps and actions.
    private Status getStepStatusFromAction(WorkflowAction action) {
        // Only REJECT yields REJECTED; any other action value counts as COMPLETED.
        if(WorkflowActionEnum.REJECT == action.getAction()){
            return Status.REJECTED;
        }else{
            return Status.COMPLETED;
        }
    }

    /**
     * Constructor arguments in order: id, name, description, status text and type.
     */
    public static Workflow workflowInfo(IdcDataObjectWrapper workflowInfo) {
        return new Workflow(workflowInfo.getString(WorkflowFields.dWfID),
                workflowInfo.getString(WorkflowFields.dWfName),
                workflowInfo.getString(WorkflowFields.dWfDescription),
                workflowInfo.getString(WorkflowFields.dWfStatus),
                workflowInfo.getString(WorkflowFields.dWfType));
    }

    public static WorkflowStep workflowStepInfo(IdcDataObjectWrapper stepInfo) {
        // Passing null makes the step take its workflow name from the row's dWfName.
        return workflowStepInfo(null, stepInfo);
    }

    public static WorkflowStep workflowStepInfo(String wfName, IdcDataObjectWrapper stepInfo) {
        String wfStepIsAllStr = stepInfo.getString(WorkflowFields.dWfStepIsAll);
        String wfStepIsSignatureStr = stepInfo.getString(WorkflowFields.dWfStepIsSignature);
        String wfStepWeight = stepInfo.getString(WorkflowFields.dWfStepWeight);
        // True when the dWfStepIsAll column is present, whatever its value, and the weight is not
        // blank; the is-all and signature flags below instead need exactly "1".
        boolean wfStepIsAllStepTypeSubscription = wfStepIsAllStr != null && StringUtils.stripToNull(wfStepWeight) != null;
        boolean wfStepIsAll = StringUtils.equals(wfStepIsAllStr, "1");
        boolean wfStepIsSignature = StringUtils.equals(wfStepIsSignatureStr, "1");
        WorkflowStepTypeEnum workflowStepType =
                WorkflowStepTypeEnum.getWorkflowStep(stepInfo.getString(WorkflowFields.dWfStepType));
        // Users are read with dAliases and dUsers through the wrapper's two-name getString and
        // split on spaces; StringUtils.split returns null for a null value.
        String[] users = StringUtils.split(stepInfo.getString(WorkflowFields.dAliases, WorkflowFields.dUsers), " ");
        WorkflowStep wfStep;
        // A blank or null wfName falls back to the row's dWfName.
        wfStep = new WorkflowStep(StringUtils.stripToNull(wfName) == null? stepInfo.getString(WorkflowFields.dWfName): wfName,
                stepInfo.getString(WorkflowFields.dWfStepID),
                stepInfo.getString(WorkflowFields.dWfStepName),
                stepInfo.getString(WorkflowFields.dWfStepDescription),
                wfStepIsAllStepTypeSubscription , wfStepIsAll,
                wfStepWeight, wfStepIsSignature,workflowStepType,users);
        return wfStep;
    }

    private static WorkflowAction workflowActionInfo(IdcDataObjectWrapper actionHistory) {
        // Name and time are each read with the wf* parameter name and the history column name
        // together; the raw action text is kept next to its parsed enum.
        String action = actionHistory.getString(WorkflowFields.wfAction, WorkflowFields.dAction);
        WorkflowActionEnum officialAction = WorkflowActionEnum.getWorkflowActionEnum(action);
        return new WorkflowAction(
                actionHistory.getString(WorkflowFields.dWfName),
                actionHistory.getString(WorkflowFields.dWfStepName),
                actionHistory.getCalendar(WorkflowFields.wfActionTs, WorkflowFields.dActionDate),
                action, officialAction, actionHistory.getString(WorkflowFields.wfMessage),
                actionHistory.getString(WorkflowFields.wfUsers));
    }
}
