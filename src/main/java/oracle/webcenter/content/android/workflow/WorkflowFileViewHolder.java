/*
 * Binds a file that carries workflow data to a list row. `from` reuses the holder already stored
 * as the view's tag, or builds a new one. The constructor looks up the three workflow text views,
 * and `setItem` fills them after the base class has bound the common item fields. The status text
 * maps the current step's type to a short localized label, and a null or unmatched type shows the
 * unknown label.
 */
package oracle.webcenter.content.android.workflow;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.android.item.IItemListAdapter;
import com.oracle.content.mobile.android.item.ItemViewHolder;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Workflow;
import oracle.webcenter.sync.data.WorkflowStepTypeEnum;

import org.apache.commons.lang.StringUtils;

public class WorkflowFileViewHolder extends ItemViewHolder {

    public final TextView wfName;
    public final TextView wfStepName;
    public final TextView wfStatus;

    /**
     * The tag is cast without a check, so a tag of another type throws ClassCastException. A null
     * tag builds a new holder, which requires the view to be a ViewGroup.
     */
    public static WorkflowFileViewHolder from(View view) {
        WorkflowFileViewHolder holder = (WorkflowFileViewHolder) view.getTag();

        if (holder == null) {
            holder = new WorkflowFileViewHolder((ViewGroup) view);
        }

        return  holder;
    }

    /**
     * The row layout must contain all three workflow ids, or `findViewById` yields null and
     * `setItem` fails when it sets the text.
     */
    public WorkflowFileViewHolder(ViewGroup listItem) {
        super(listItem);
        wfName = (TextView) listItem.findViewById(R.id.item_list_row_workflow_name_value);
        wfStepName = (TextView) listItem.findViewById(R.id.item_list_row_workflow_step_name_value);
        wfStatus = (TextView) listItem.findViewById(R.id.item_list_row_workflow_status_value);
    }

    @Override
    public void setItem(final IItemListAdapter listAdapter, final Item item, final Drawable dummyDrawable) {
        // The base binding runs first, so the name fallback below overrides whatever name the base
        // class wrote.
        super.setItem(listAdapter, item, dummyDrawable);

        // Only File items can be bound here; any other Item subtype throws ClassCastException.
        File file = (File) item;

        // `stripToNull` turns a null, empty or whitespace-only name such as "  " into null, and
        // the row then shows the document's dDocName instead.
        if (StringUtils.stripToNull(file.getName()) == null) {
            name.setText(file.getDocumentMetadata().getdDocName());
        }

        // The metadata, its workflow and the current step are dereferenced without checks, so each
        // must be present for a row in this list.
        Workflow workflow = file.getDocumentMetadata().getWorkflow();
        wfName.setText(workflow.getName());

        wfStepName.setText(workflow.getCurrentWorkflowStep().getName());
        wfStatus.setText(getStepTypeString(workflow.getCurrentWorkflowStep().getStepType()));
    }

    /**
     * Null is tested before the switch because switching on a null enum throws
     * NullPointerException. The default branch covers any constant not listed, so both paths give
     * the unknown label.
     */
    private String getStepTypeString(WorkflowStepTypeEnum wste) {
        Resources r = view.getContext().getResources();

        if (wste != null) {
            switch (wste) {
                case REVIEW:
                    return r.getString(R.string.wf_step_type_short_review);
                case REVIEW_EDIT_REVISION:
                    return r.getString(R.string.wf_step_type_short_review_edit_rev);
                case REVIEW_NEW_REVISION:
                    return r.getString(R.string.wf_step_type_short_review_new_rev);
                case CONTRIBUTION_EDIT_REVISION:
                    return r.getString(R.string.wf_step_type_short_contrib_initial_edit);
                case CONTRIBUTION_NEW_REVISION:
                    return r.getString(R.string.wf_step_type_short_contrib_initial_new);
                case CRITERIA_CONTRIBUTION_EDIT_REVISION:
                    return r.getString(R.string.wf_step_type_short_contrib_edit);
                case CRITERIA_CONTRIBUTION_NEW_REVISION:
                    return r.getString(R.string.wf_step_type_short_contrib_new);
                default:
                    return r.getString(R.string.wf_step_type_unknown);
            }
        }

        return r.getString(R.string.wf_step_type_unknown);
    }
}
