/*
 * Shows a file's workflow summary and its step history, with Approve and Reject buttons for review
 * steps assigned to the user. On each resume it posts a WorkflowDetailRequest on the scoped bus
 * and asks ItemCache for the file; the WorkflowDetail and the retrieved items come back through
 * the two @Subscribe methods. Rendering needs both the detail and the inflated views, so
 * populateWorkflowDetails runs from setWorkflowDetail and from onCreateView and acts only once
 * both exist. The steps' expanded flags survive recreation through the saved-instance bundle.
 */
package oracle.webcenter.content.android.workflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.webcenter.content.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.WorkflowDetail;
import oracle.webcenter.sync.data.WorkflowStepTypeEnum;
import oracle.webcenter.sync.impl.IdMapper;

public final class WorkflowDetailFragment extends BaseFragment {
    private static final String STEPS_EXPANDED_STATE = "workflow_stepdetails_expanded_states";
    private WorkflowDetail workflowDetail = null;
    private LinearLayout detailView;
    private LinearLayout stepsListLayout;
    private LinearLayout progressBar;
    private WorkflowDetailsStepAdapter stepsAdapter = null;
    /**
     * Flags saved by an earlier instance; read only when the step adapter is first built, and null
     * on a fresh start.
     */
    private boolean[] initialStepsExpandedState = null;
    private ResourceId fileResourceId;
    /**
     * Stays null until onItemsRetrieved accepts a retrieved item; until then the Approve and
     * Reject buttons do nothing.
     */
    private File file;
    private LayoutInflater inflater;

    public static WorkflowDetailFragment newInstance(ResourceId itemId) {
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.ITEM_ID", itemId);
        WorkflowDetailFragment fragment = new WorkflowDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registering here lets setWorkflowDetail receive details even before onCreateView;
     * populateWorkflowDetails then waits until detailView exists.
     */
    public WorkflowDetailFragment() {
        // Each Fragment is required to have a no-arg constructor
        scopedBus.register(this);
    }

    /**
     * Add workflow details and workflow steps if they are not added.
     */
    @Subscribe
    public void setWorkflowDetail(WorkflowDetail workflowDetail) {
        this.workflowDetail = workflowDetail;
        populateWorkflowDetails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter exists only after details have been rendered once; otherwise nothing is
        // saved and the next instance expands the current step by default.
        if (null != stepsAdapter) {
            outState.putBooleanArray(STEPS_EXPANDED_STATE, stepsAdapter.getStepsExpandedState());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        fileResourceId = (ResourceId) args.getSerializable("oracle.wcc.intent.extra.ITEM_ID");
        if (savedInstanceState != null) {
            initialStepsExpandedState = savedInstanceState.getBooleanArray(STEPS_EXPANDED_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.wf_detail, container, false);
        detailView = (LinearLayout) rootView.findViewById(R.id.workflow_details_layout);
        stepsListLayout = (LinearLayout) rootView.findViewById(R.id.workflow_steps_list);
        progressBar = (LinearLayout) rootView.findViewById(R.id.workflow_details_progressbar);

        populateWorkflowDetails();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail request uses the dDocName mapped from the item id, while the cached file
        // lookup uses the ResourceId itself.
        String dDocName = IdMapper.todDocName(fileResourceId.id);
        WorkflowDetailRequest request = new WorkflowDetailRequest(dDocName);
        scopedBus.post(request);
        ItemCache.instance().getItemAsync(fileResourceId, 1, 48);
    }

    private void populateWorkflowDetails() {
        if (null != workflowDetail && null != detailView) {
            // The adapter is built once so its expanded flags persist across detail refreshes;
            // later refreshes only swap in the new step list.
            if (null == stepsAdapter) {
                stepsAdapter = new WorkflowDetailsStepAdapter(getActivity(), inflater, workflowDetail.getStepDetails(), initialStepsExpandedState);
            } else {
                stepsAdapter.setStepDetails(workflowDetail.getStepDetails());
            }

            populateWorkflowDetailsSummary();
            populateWorkflowDetailsSteps();

            detailView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void populateWorkflowDetailsSummary() {
        Button approveButton = (Button) detailView.findViewById(R.id.file_properties_workflow_approve_btn);
        Button rejectButton = (Button) detailView.findViewById(R.id.file_properties_workflow_reject_btn);

        WorkflowSummary.displayWorkflowSummary(getActivity(), workflowDetail, detailView);

        // Decide whether to display the Approve/Reject buttons
        // Display those buttons only for a step which is a Review.
        // In addition, only display the Approve/Reject buttons if the user is a reviewer.
        WorkflowStepTypeEnum stepType = workflowDetail.getCurrentStepDetail().getStep().getStepType();
        // Buttons show only when the current step is one of the three review types and is assigned
        // to the user; every other case hides both, so a refresh can also hide buttons shown
        // earlier.
        if ((stepType == WorkflowStepTypeEnum.REVIEW
                || stepType == WorkflowStepTypeEnum.REVIEW_EDIT_REVISION
                || stepType == WorkflowStepTypeEnum.REVIEW_NEW_REVISION)) {
            if (workflowDetail.getCurrentStepDetail().isAssignedToMe()) {
                approveButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                approveButton.setOnClickListener(approveRejectBtnsActionListener);
                rejectButton.setOnClickListener(approveRejectBtnsActionListener);
            } else {
                approveButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
            }
        } else {
            approveButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        }
    }


    private void populateWorkflowDetailsSteps() {
        // Clearing first keeps repeated refreshes from stacking duplicate step rows.
        stepsListLayout.removeAllViews();
        /*
         * Add the Steps View to dialog
         */
        int stepsListCount = stepsAdapter.getCount();
        // Rows are added from the last index to the first, so three steps appear as step 2, then
        // 1, then 0; each row still uses its adapter index, which keys the expanded flags.
        for (int i = stepsListCount - 1; i >= 0; i--) {
            View stepView = stepsAdapter.getView(i, stepsListLayout);
            stepsListLayout.addView(stepView);
        }
    }

    @Subscribe
    public void onItemsRetrieved(ItemsRetrievedCallback result) {
        // Takes the first retrieved item that updateDisplayedMetadata accepts against the current
        // file and stops there; the cast requires that item to be a File.
        for (Item retrievedItem : result.items) {
            if (updateDisplayedMetadata(file, retrievedItem)) {
                file = (File) retrievedItem;
                break;
            }
        }
    }

    private final View.OnClickListener approveRejectBtnsActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that arrive before the file has been retrieved are ignored.
            if (file == null) {
                return;
            }
            if (view.getId() == R.id.file_properties_workflow_approve_btn) {
                WorkflowApproveTask.showConfirmDialog(getActivity(), file, workflowDetail);
            } else if (view.getId() == R.id.file_properties_workflow_reject_btn) {
                WorkflowRejectTask.showConfirmDialog(getActivity(), file, workflowDetail);
            }
        }
    };
}
