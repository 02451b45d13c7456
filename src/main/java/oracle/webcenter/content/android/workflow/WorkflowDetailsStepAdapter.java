/*
 * Builds one view per workflow step for the detail fragment, which adds the views to a plain
 * LinearLayout. Each row shows the workflow and step name, an optional description, status text
 * and icon, and an expandable section with the step type, approval counts for the current step and
 * a table of the step's actions. Tapping a row's header toggles that section and records the new
 * state in a map keyed by step position. getStepsExpandedState exports the map as an array for
 * saving, and the constructor accepts such an array back.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.oracle.content.mobile.android.util.DateUtil;
import com.oracle.webcenter.content.android.R;

import java.util.List;

import oracle.webcenter.sync.data.WorkflowAction;
import oracle.webcenter.sync.data.WorkflowStep;
import oracle.webcenter.sync.data.WorkflowStepDetail;
import oracle.webcenter.sync.data.WorkflowStepTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter for a list of workflow steps.
 */
public final class WorkflowDetailsStepAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holds only positions that were expanded at some point; a missing key reads as false, and
     * collapsing stores false instead of removing the key.
     */
    private final SparseBooleanArray stepsExpandedState = new SparseBooleanArray();
    private List<WorkflowStepDetail> stepDetails;
    /**
     * The clicked view is the row's header container, whose parent must be the LinearLayout row
     * root that carries the position tag read in toggleExpandedDataVisibility.
     */
    private final View.OnClickListener expandCollapseStepDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LinearLayout stepDetailView = (LinearLayout) view.getParent();
            toggleExpandedDataVisibility(stepDetailView);
        }
    };

    WorkflowDetailsStepAdapter(final Context context, LayoutInflater inflater, final List<WorkflowStepDetail> stepDetails, boolean[] initialStepsExpandedState) {
        this.stepDetails = stepDetails;
        this.context = context;
        this.inflater = inflater;
        // A saved array restores only its true entries, so an index beyond the current step count
        // is stored but never read by getStepsExpandedState. With no saved array, each step
        // flagged as current starts expanded, e.g. the current step at index 2 of 4 gives {2:
        // true}.
        if (initialStepsExpandedState != null) {
            for (int detailIndex = 0; detailIndex < initialStepsExpandedState.length; detailIndex++) {
                if (initialStepsExpandedState[detailIndex]) {
                    stepsExpandedState.put(detailIndex, true);
                }
            }
        } else {
            // default to "expanded" state for current step on initial load
            for (int detailIndex = 0; detailIndex < stepDetails.size(); detailIndex++) {
                if (stepDetails.get(detailIndex).isCurrentStep()) {
                    stepsExpandedState.put(detailIndex, true);
                }
            }
        }
    }

    public List<WorkflowStepDetail> getStepDetails() {
        return stepDetails;
    }

    /**
     * Replaces the list without touching the expanded flags, which belong to positions, not to
     * steps; if the order changes, the same positions stay expanded.
     */
    public void setStepDetails(List<WorkflowStepDetail> stepDetails) {
        this.stepDetails = stepDetails;
    }

    /**
     * Turns the sparse map into a dense array, e.g. three steps with only position 1 expanded give
     * [false, true, false]; a null or empty step list gives an empty array.
     */
    public boolean[] getStepsExpandedState() {
        int numSteps = this.getCount();
        boolean[] stepsExpandedState = new boolean[numSteps];
        for (int stepIndex = 0; stepIndex < numSteps; stepIndex++) {
            stepsExpandedState[stepIndex] = this.stepsExpandedState.get(stepIndex);
        }
        return stepsExpandedState;
    }

    public int getCount() {
        return (null == stepDetails ? 0 : stepDetails.size());
    }

    /**
     * Inflates a new row on every call with no view reuse; the position is stored as the row's tag
     * so the toggle can record state against it.
     */
    public View getView(int position, ViewGroup parent) {
        WorkflowStepDetail stepDetail = stepDetails.get(position);
        View rowView = inflater.inflate(R.layout.wf_detail_step_info, parent, false);
        rowView.setTag(position);

        TextView nameTextView = (TextView) rowView.findViewById(R.id.workflow_name_step_name);
        String workflowName = stepDetail.getStep().getWfName();
        String stepName = stepDetail.getStep().getName();
        nameTextView.setText(context.getString(R.string.workflow_name_step_name, workflowName, stepName));

        TextView descriptionText = (TextView) rowView.findViewById(R.id.workflow_description);
        // stripToNull turns a null, empty or whitespace-only description into null, so the
        // description view becomes visible only when there is visible text; otherwise it keeps the
        // layout's own visibility.
        String description = StringUtils.stripToNull(stepDetail.getStep().getDescription());
        if (description != null) {
            descriptionText.setText(stepDetail.getStep().getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        }

        TextView statusText = (TextView) rowView.findViewById(R.id.workflow_step_status);
        int stepIconResourceId;

        // Completed and rejected steps show their end timestamp, formatted according to the
        // friendly-date setting; any other status gets the in-progress text and the active icon.
        switch (stepDetail.getStatus()) {
            case COMPLETED:
                String stepCompletedTimestamp = DateUtil.getDateMetadataString(context,
                        R.bool.properties_show_friendly_date, stepDetail.getEndTimestamp());
                statusText.setText(context.getString(R.string.workflow_step_status_completed, stepCompletedTimestamp));
                stepIconResourceId = R.drawable.workflow_completed;
                break;
            case REJECTED:
                String stepRejectedTimestamp = DateUtil.getDateMetadataString(context,
                        R.bool.properties_show_friendly_date, stepDetail.getEndTimestamp());
                statusText.setText(context.getString(R.string.workflow_step_status_rejected, stepRejectedTimestamp));
                stepIconResourceId = R.drawable.workflow_rejected;
                break;
            default:
                statusText.setText(context.getString(R.string.workflow_step_status_in_progress));
                stepIconResourceId = R.drawable.workflow_active;
                break;
        }

        ImageView stepIcon = (ImageView) rowView.findViewById(R.id.step_type_icon);
        stepIcon.setImageResource(stepIconResourceId);

        RelativeLayout detailHeaderContainer = (RelativeLayout) rowView.findViewById(R.id.workflow_detail_step_container);
        detailHeaderContainer.setOnClickListener(expandCollapseStepDetailsListener);

        // Expanded content is filled for every row, including collapsed ones, so toggling needs no
        // further binding.
        populateStepDetailExpandedView(rowView, stepDetail);

        if (stepDetail.isCurrentStep()) {
            rowView.setBackgroundResource(R.drawable.workflow_current_step_border);
        }

        // restore expanded state of the step for original display order
        if (stepsExpandedState.get(position)) {
            // callOnClick runs the header's listener, which flips the section from its current
            // visibility; this ends expanded only if the layout starts with the extra data hidden,
            // and it writes true again for this position.
            detailHeaderContainer.callOnClick();
        }
        return rowView;
    }

    private void populateStepDetailExpandedView(View expandedStepDetails, WorkflowStepDetail stepDetail) {
        TextView stepTypeTextValue = (TextView) expandedStepDetails.findViewById(R.id.workflow_step_type_value);
        stepTypeTextValue.setText(getStepTypeDisplayString(stepDetail.getStep().getStepType(), true));

        // Approval counts apply only to the current step; for other steps the two rows keep their
        // layout visibility.
        if (stepDetail.isCurrentStep()) {
            TextView numApprovalRequiredText = (TextView) expandedStepDetails.findViewById(R.id.workflow_num_approvals_required_value);
            // When every reviewer must approve, a fixed text takes the place of the
            // minimum-reviewer value.
            if (stepDetail.getStep().isAllReviewers()) {
                numApprovalRequiredText.setText(context.getString(R.string.workflow_num_approvals_received_value_all));
            } else {
                numApprovalRequiredText.setText(stepDetail.getStep().getMinRequiredReviewers());
            }

            TextView numApprovalReceivedText = (TextView) expandedStepDetails.findViewById(R.id.workflow_num_approvals_received_value);
            numApprovalReceivedText.setText(Integer.toString(stepDetail.getReceivedApprovalsCount()));

            expandedStepDetails.findViewById(R.id.workflow_num_approvals_required_row).setVisibility(View.VISIBLE);
            expandedStepDetails.findViewById(R.id.workflow_num_approvals_received_row).setVisibility(View.VISIBLE);

        }

        TableLayout actionsTable = (TableLayout) expandedStepDetails.findViewById(R.id.workflow_actions_table);
        List<WorkflowAction> workflowActions = stepDetail.getActions();
        // Each action gets its own table row, in the order the step's action list returns them.
        for (WorkflowAction wca : workflowActions) {
            addActionToTable(actionsTable, stepDetail.getStep(), wca);
        }
    }

    /**
     * Adds the row to the table before filling it; the date uses the same friendly-date setting as
     * the step status, and users are joined with a bare comma, e.g. [a, b] becomes "a,b".
     */
    protected void addActionToTable(TableLayout tableToAddTo, WorkflowStep wcs, WorkflowAction wca) {
        TableRow actionRow = (TableRow) inflater.inflate(
                R.layout.wf_detail_step_action_table_row, tableToAddTo, false);
        tableToAddTo.addView(actionRow);

        String timestamp = DateUtil.getDateMetadataString(context, R.bool.properties_show_friendly_date, wca.getActionTs());
        ((TextView) actionRow.findViewById(R.id.workflow_action_row_date)).setText(timestamp);

        String users = StringUtils.join(wca.getUsers(), ",");
        String actionDetails = getActionDisplayString(wcs, wca, users);
        ((TextView) actionRow.findViewById(R.id.workflow_action_row_details)).setText(actionDetails);
    }

    /**
     * Takes the new state from the section's current visibility, not from the stored flag, then
     * sets the section and both icons so that exactly one icon shows: expanding shows the collapse
     * icon and hides the expand icon, and collapsing does the reverse.
     */
    public void toggleExpandedDataVisibility(View stepDetailView) {
        LinearLayout stepExtraDetails = (LinearLayout) stepDetailView.findViewById(R.id.workflow_step_extra_data);

        ImageView iconExpand = (ImageView) stepDetailView.findViewById(R.id.step_details_icon_expand);
        ImageView iconCollapse = (ImageView) stepDetailView.findViewById(R.id.step_details_icon_collapse);

        boolean previousExpandedState = stepExtraDetails.getVisibility() == View.VISIBLE;

        int extraDetailsVisibility = !previousExpandedState ? View.VISIBLE : View.GONE;
        stepExtraDetails.setVisibility(extraDetailsVisibility);

        int expandIconVisibility = !previousExpandedState ? View.GONE : View.VISIBLE;
        iconExpand.setVisibility(expandIconVisibility);

        int collapseIconVisibility = !previousExpandedState ? View.VISIBLE : View.GONE;
        iconCollapse.setVisibility(collapseIconVisibility);

        // The tag is the row position set in getView; a view without an Integer tag would fail at
        // this cast.
        int tagValue = (Integer) stepDetailView.getTag();

        stepsExpandedState.put(tagValue, !previousExpandedState);
    }

    /**
     * Maps each of the seven listed step types to a long or short label; any other type yields
     * null.
     */
    private String getStepTypeDisplayString(WorkflowStepTypeEnum stepType, boolean longForm) {
        switch (stepType) {
            case REVIEW:
                return longForm ? context.getString(R.string.wf_step_type_long_review)
                        : context.getString(R.string.wf_step_type_short_review);
            case REVIEW_EDIT_REVISION:
                return longForm ? context.getString(R.string.wf_step_type_long_review_edit_rev)
                        : context.getString(R.string.wf_step_type_short_review_edit_rev);
            case REVIEW_NEW_REVISION:
                return longForm ? context.getString(R.string.wf_step_type_long_review_new_rev)
                        : context.getString(R.string.wf_step_type_short_review_new_rev);
            case CONTRIBUTION_EDIT_REVISION:
                return longForm ? context.getString(R.string.wf_step_type_long_contrib_initial_edit)
                        : context.getString(R.string.wf_step_type_short_contrib_initial_edit);
            case CONTRIBUTION_NEW_REVISION:
                return longForm ? context.getString(R.string.wf_step_type_long_contrib_initial_new)
                        : context.getString(R.string.wf_step_type_short_contrib_initial_new);
            case CRITERIA_CONTRIBUTION_EDIT_REVISION:
                return longForm ? context.getString(R.string.wf_step_type_long_contrib_edit)
                        : context.getString(R.string.wf_step_type_short_contrib_edit);
            case CRITERIA_CONTRIBUTION_NEW_REVISION:
                return longForm ? context.getString(R.string.wf_step_type_long_contrib_new)
                        : context.getString(R.string.wf_step_type_short_contrib_new);
            default:
                return null;
        }
    }

    /**
     * Most actions map to one fixed message with the users filled in, and both notification kinds
     * share a message. APPROVE depends on the step and checks signature first: a signature step
     * reads as signed and approved even if it is named "contribution", a step named exactly
     * "contribution" reads as submitted, and any other reads as plain approved. Unlisted actions
     * fall back to the action's own string.
     */
    private String getActionDisplayString(WorkflowStep workflowStep, WorkflowAction workflowAction, String users) {
        switch (workflowAction.getAction()) {
            case START_WORKFLOW:
                return context.getString(R.string.workflow_action_started, users);
            case WORK_NOTIFICATION:
                return context.getString(R.string.workflow_action_notification, users);
            case MAIL_NOTIFICATION:
                return context.getString(R.string.workflow_action_notification, users);
            case APPROVE:
                if (workflowStep.getIsSignature()) {
                    return context.getString(R.string.workflow_action_signed_approved, users);
                }
                if (StringUtils.equals(workflowStep.getName(), "contribution")) {
                    return context.getString(R.string.workflow_action_review_submitted, users);
                }
                return context.getString(R.string.workflow_action_approved, users);
            case REJECT:
                return context.getString(R.string.workflow_action_rejected, users);
            case CHECKIN:
                return context.getString(R.string.workflow_action_checked_in, users);
            case CHECKOUT:
                return context.getString(R.string.workflow_action_checked_out, users);
            case UNDO_CHECKOUT:
                return context.getString(R.string.workflow_action_checkout_cancelled, users);
            case META_UPDATE:
                return context.getString(R.string.workflow_action_metadata_updated, users);
            case DELETE_REV:
                return context.getString(R.string.workflow_action_revision_deleted, users);
            case STEP_EDIT:
                return context.getString(R.string.workflow_action_step_edit, users);
            case TIMED_UPDATE:
                return context.getString(R.string.workflow_action_timed_update, users);
            case RESUBMIT:
                return context.getString(R.string.workflow_action_resubmit, users);
            case CONVERSION:
                return context.getString(R.string.workflow_action_conversion, users);
            default:
                return workflowAction.getActionString();
        }
    }

}
