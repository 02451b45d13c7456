/*
 * Supplies the tabs of a file's details pager and keeps them in step with the file. The tabs array
 * maps each page position to a tab id. setFile rebuilds it when the file is first set or its
 * workflow status changes, adding a workflow tab and starting a loader for workflow details.
 * Loaded details are kept and posted on the event bus, and posted again for any
 * WorkflowDetailRequest with a matching document name. Retrieved or updated items that replace the
 * shown file go through setFile.
 */
package oracle.webcenter.content.android.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.BaseFragmentActivity;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.file.VersionHistoryFragment;
import com.oracle.content.mobile.android.item.ItemDetailsPagerAdapter;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncLoader;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.webcenter.content.android.R;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import oracle.webcenter.content.android.SecurityFragment;
import oracle.webcenter.content.android.workflow.WorkflowDetailFragment;
import oracle.webcenter.content.android.workflow.WorkflowDetailLoader;
import oracle.webcenter.content.android.workflow.WorkflowDetailRequest;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.WorkflowDetail;

import org.apache.commons.lang.StringUtils;

public final class ContentFileDetailsPagerAdapter extends ItemDetailsPagerAdapter 
{	
	/**
	 * These are the tab ids stored in tabs; the switches in getPageTitle and getItem turn each id
	 * into a title or a fragment.
	 */
	public static final int SUMMARY = 0,
							METADATA = 1,
							SECURITY = 2,
							VERSION_HISTORY = 3,
							WORKFLOW = 4;
	
	private final FragmentActivity activity;
	private File file;
	private WorkflowDetail workflowDetails; 
	public ContentFileDetailsPagerAdapter(FragmentActivity activity, FragmentManager fm, File file)
	{
		super(fm);
		this.activity = activity;

		((BaseFragmentActivity) activity).scopedBus.register(this);

		// The array is sized for all five tab ids; slots past tabCount hold -1.
		tabs = new int[5];
		setFile(file);
	}
	
	private void setFile(File file)
	{
		File previousFile = this.file;
		this.file = file;

		// Example: a file that was not in a workflow and now is counts as new, so tabs become
		// SUMMARY through WORKFLOW with tabCount 5; a file with unchanged workflow status keeps
		// the same layout.
		boolean newFile = previousFile == null || previousFile.isInWorkflow() != file.isInWorkflow();
		if (newFile) {
			Arrays.fill(tabs, -1);
			
			tabs[0] = SUMMARY;
			tabs[1] = METADATA;
			tabs[2] = SECURITY;
			tabs[3] = VERSION_HISTORY;

			if(file.isInWorkflow()) {
				tabs[4] = WORKFLOW;	
				tabCount = 5;
				// Loader id 0 is the same id restarted below, so a later, fresher copy of the file
				// reloads this same workflow loader.
				activity.getSupportLoaderManager().initLoader(0, null, workflowDetailLoaderHandler);
			}
			else
				tabCount = 4;
		} else if (previousFile.getRetrievedTime() < file.getRetrievedTime() && file.isInWorkflow()) {
			// Only a copy retrieved later than the current one, for a file still in a workflow,
			// reloads the workflow details.
			activity.getSupportLoaderManager().restartLoader(0, null, workflowDetailLoaderHandler);
		}

		notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		// A position whose slot holds -1 or an unknown id throws IllegalArgumentException.
		switch(tabs[position])
		{
		case SUMMARY :
			return ContentApplication.appCtx().getString(com.oracle.content.mobile.R.string.item_properties_summary_tab);
		case METADATA:
			return ContentApplication.appCtx().getString(R.string.item_properties_metadata_tab);
		case SECURITY :
			return ContentApplication.appCtx().getString(R.string.item_properties_security_tab);
		case VERSION_HISTORY:
			return ContentApplication.appCtx().getString(com.oracle.content.mobile.R.string.item_properties_vh_tab_wcc);
		case WORKFLOW:
			return ContentApplication.appCtx().getString(R.string.item_properties_workflow_tab);
		default :
			throw new IllegalArgumentException();			
		}
	}

	@Override
    public Fragment getItem(int position) 
	{
		ResourceId resId = file.getResolvedResourceId();
		switch(tabs[position])
		{
		case SUMMARY :
			return ContentFileDetailsFragment.newInstance(this.file);
		case METADATA:
			return FileMetadataFragment.newInstance(resId);
		case SECURITY :
			return SecurityFragment.newInstance(resId, true);
		case VERSION_HISTORY:
			return VersionHistoryFragment.newInstance(resId);
		case WORKFLOW:
			return WorkflowDetailFragment.newInstance(resId);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Subscribe
	public void onWorkflowDetailRequest(WorkflowDetailRequest request)
	{
		// The adapter replies only when cached details exist for the same document name; otherwise
		// the request is dropped.
		if (workflowDetails != null && StringUtils.equals(request.dDocName, workflowDetails.getdDocName()))
			BusProvider.eventBus().post(workflowDetails);
	}
	
	@Subscribe
	public void onItemsRetrieved(ItemsRetrievedCallback itemsRetrieved)
	{
		for(Item item : itemsRetrieved.items)
		{
			// Only the first item that updateDisplayedMetadata accepts replaces the shown file.
			if(BaseFragment.updateDisplayedMetadata(this.file, item))
			{
				setFile((File) item);
				break;
			}
		}
	}
	
	@Subscribe
	public void onItemsUpdatedEvent(ItemsUpdatedEvent itemsUpdated)
	{
		for(Item item : itemsUpdated.items)
		{
			if(BaseFragment.updateDisplayedMetadata(this.file, item))
			{
				setFile((File) item);
				break;
			}
		}
	}
	
	/**
	 * onCreateLoader reads the file field when the loader is created, so a restarted loader uses
	 * the newest file set by setFile.
	 */
	private final SyncLoader.Callbacks<WorkflowDetail> workflowDetailLoaderHandler = new SyncLoader.SimpleCallbacks<WorkflowDetail>() {

		@Override
		public WorkflowDetailLoader onCreateLoader(int id, Bundle args) {
			return new WorkflowDetailLoader(activity, file);
	}

		@Override
		public void onLoadSuccess(WorkflowDetail result) {
			workflowDetails = result;
			BusProvider.eventBus().post(workflowDetails);
	}
	};
}
