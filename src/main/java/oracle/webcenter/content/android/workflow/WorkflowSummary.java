/*
 * Fills the workflow section of a file properties view. The header shows the workflow name alone,
 * or the name and description together. The info line shows an assignment summary chosen by the
 * current step's type when that step is assigned to the user, and is hidden when it is not. The
 * class has only static methods, and the caller supplies the inflated view that contains both ids.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.WorkflowDetail;
import oracle.webcenter.sync.data.WorkflowStepTypeEnum;

import org.apache.commons.lang.StringUtils;

public final class WorkflowSummary {
    public static void displayWorkflowSummary(final Context context, final WorkflowDetail workflowDetail, final View dialogView) {
        TextView wfNameAndDecsView = (TextView) dialogView.findViewById(R.id.file_properties_workflow_name_and_desc);
        TextView wfInfoView = (TextView) dialogView.findViewById(R.id.file_properties_workflow_info);

        // `stripToNull` treats a null, empty or whitespace-only description as absent, so only the
        // name is shown; otherwise both go through the name-and-description format string.
        if (StringUtils.stripToNull(workflowDetail.getWorkflow().getDescription()) == null){
            wfNameAndDecsView.setText(workflowDetail.getWorkflow().getName());
        } else {
            wfNameAndDecsView.setText(context.getString(R.string.workflow_name_and_desc,
                                                        workflowDetail.getWorkflow().getName(),
                                                        workflowDetail.getWorkflow().getDescription()));
        }

        // When the step is assigned to the user but the step type has no summary, the info view's
        // text and visibility are left unchanged.
        if (workflowDetail.getCurrentStepDetail().isAssignedToMe()) {
            String workflowAssignmentSummary = getWorkflowAssignmentSummary(context,
                                                                            workflowDetail.getCurrentStepDetail().getStep().getStepType());
            if (workflowAssignmentSummary != null) {
                wfInfoView.setText(workflowAssignmentSummary);
                wfInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            wfInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The step type must be non-null, because switching on a null enum throws
     * NullPointerException. The three contribution types share one summary string, each review
     * type has its own, and any other constant returns null.
     */
    private static String getWorkflowAssignmentSummary(Context context, WorkflowStepTypeEnum wste) {
        switch (wste) {
            case REVIEW:
                return context.getString(R.string.workflow_assignment_summary_review);
            case REVIEW_EDIT_REVISION:
                return context.getString(R.string.workflow_assignment_summary_review_edit_rev);
            case REVIEW_NEW_REVISION:
                return context.getString(R.string.workflow_assignment_summary_review_new_rev);
            case CONTRIBUTION_EDIT_REVISION:
                return context.getString(R.string.workflow_assignment_summary_initial_edit);
            case CONTRIBUTION_NEW_REVISION:
                return context.getString(R.string.workflow_assignment_summary_contrib);
            case CRITERIA_CONTRIBUTION_EDIT_REVISION:
                return context.getString(R.string.workflow_assignment_summary_contrib);
            case CRITERIA_CONTRIBUTION_NEW_REVISION:
                return context.getString(R.string.workflow_assignment_summary_contrib);
            default:
                return null;

        }
    }
}
