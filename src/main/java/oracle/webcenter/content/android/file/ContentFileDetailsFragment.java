/*
 * Shows a content file's summary tab and, when the file is in a workflow, a banner with its
 * workflow state. A nested handler on the scoped bus receives WorkflowDetail objects. It stores
 * each non-null one, shows it in the banner, and refreshes metadata when the workflow's revision
 * is newer than the file's. onResume posts a WorkflowDetailRequest so that a holder of already
 * loaded details can post them again. The inline menu shows checkout or cancel-checkout according
 * to the file's capabilities.
 */
package oracle.webcenter.content.android.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.file.FileDetailsFragment;
import com.oracle.content.mobile.android.item.ItemDetailsTabbedFragment;
import com.squareup.otto.Subscribe;

import oracle.webcenter.content.android.workflow.WorkflowDetailRequest;
import oracle.webcenter.content.android.workflow.WorkflowSummary;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.WorkflowDetail;

public class ContentFileDetailsFragment extends FileDetailsFragment {
	/* Workflow information display */
	private View workflowInfoBanner = null;
	/**
	 * Holds the last workflow details received from the bus; it stays null until one arrives, and
	 * while it is null the banner stays hidden.
	 */
	private WorkflowDetail workflowDetail = null;

	public static ContentFileDetailsFragment newInstance(File contentItem)
	{
		Bundle args = new Bundle();
		args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", contentItem);
		ContentFileDetailsFragment fragment = new ContentFileDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public ContentFileDetailsFragment()
	{
		// The handler is registered in the constructor, so events posted before onCreateView can
		// still set workflowDetail; the banner is drawn later, once it exists.
		scopedBus.register(new ContentFilesEventHandler());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The banner is inflated into the stub only for files in a workflow; for other files
		// workflowInfoBanner stays null.
		if ((getFile()).isInWorkflow()) {
			ViewStub stub = (ViewStub) view.findViewById(R.id.item_detail_view_stub);
			stub.setLayoutResource(com.oracle.webcenter.content.android.R.layout.wf_file_properties);
			this.workflowInfoBanner = stub.inflate();
		}
		showHideWorkflowInfoBanner();
		return view;
	}
	
	private void showHideWorkflowInfoBanner()
	{
		if ((getFile()).isInWorkflow()) {
			displayWorkflowInformation();
		} else if (workflowInfoBanner != null) {
			workflowInfoBanner.setVisibility(View.GONE);
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();

		// Request the workflow details in case they're still active
		scopedBus.post(new WorkflowDetailRequest((getFile()).getDocumentMetadata().getdDocName()));
	}

	@Override
	public void onCreateInlineMenu(Menu menu, MenuInflater inflater) {
		super.onCreateInlineMenu(menu, inflater);
		inflater.inflate(R.menu.file_detail_menu, menu);
		inflater.inflate(com.oracle.webcenter.content.android.R.menu.file_detail_checkout_menu, menu);

		// The checkout and cancel-checkout items follow the capability flags that CheckoutFileTask
		// and CancelCheckoutFileTask toggle.
		menu.findItem(R.id.athena_id_action_download).setVisible(this.offlineUseAllowed());
		menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_checkout).setVisible(item.getCapability(CapabilityEnum.CAN_CHECK_OUT));
		menu.findItem(com.oracle.webcenter.content.android.R.id.athena_id_action_cancel_checkout).setVisible(item.getCapability(CapabilityEnum.CAN_CANCEL_CHECK_OUT));
	}

	@Override
	protected FileSummaryAdapter getSummaryAdapter()
	{
		FileSummaryAdapter summaryInfo = new FileSummaryAdapter(getActivity(), getFile());
		summaryInfo.setShowCheckedOut(showCheckedOutUser());

		return summaryInfo;
	}

	@Override
	protected void refreshMetadata()
	{
		// Expired files keep the metadata already shown; only files that have not expired are
		// refreshed by the parent class.
		if(!getFile().isExpired())
		{
			super.refreshMetadata();
		}
	}
	
	@Override
	protected void displayItemProperties()
	{
		super.displayItemProperties();
        showHideWorkflowInfoBanner();
	}

	private void displayWorkflowInformation(){
		// This is called both from the bus handler and from onCreateView. When details arrive
		// before the view exists, it returns early here, and showHideWorkflowInfoBanner repeats
		// the call after inflation.
		if (this.workflowInfoBanner == null) return;  // can't display yet
		if (workflowDetail == null) {
			this.workflowInfoBanner.setVisibility(View.GONE);
			return;
		}
		WorkflowSummary.displayWorkflowSummary(getActivity(), workflowDetail, this.workflowInfoBanner);
		Fragment parentFragment = getParentFragment();
		// Tapping the banner switches to the workflow tab only when the fragment is hosted in an
		// ItemDetailsTabbedFragment; in any other host no listener is set here.
		if(parentFragment != null && parentFragment instanceof ItemDetailsTabbedFragment)
		{
			final Fragment parent = parentFragment;
			this.workflowInfoBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ItemDetailsTabbedFragment)parent).goToTab(ContentFileDetailsPagerAdapter.WORKFLOW);
				}
			});
		}
		
		workflowInfoBanner.setVisibility(View.VISIBLE);
	}

	/**
	 * Subclasses can override this to hide the checked-out user in the summary.
	 */
	protected boolean showCheckedOutUser()
	{
		return true;
	}
	
	/**
	 * Class with event bus event handlers defined.
	 */
	private final class ContentFilesEventHandler {

		@Subscribe
		public void setWorkflowDetail(WorkflowDetail workflowDetail) {
			// Null details are ignored, so a previously received detail stays displayed.
			if(workflowDetail != null) {
				ContentFileDetailsFragment.this.workflowDetail = workflowDetail;
				ContentFileDetailsFragment.this.displayWorkflowInformation();
				
				/* If the workflow's revision number is ahead of the document's, the displayed metadata is stale,
				 * so refresh it.
				 */
				if (workflowDetail.getRevisionNumber() > ContentFileDetailsFragment.this.getFile().getRevisionNumber()) {
					ContentFileDetailsFragment.this.refreshMetadata(true);
				}
			}
		}
	}
}
