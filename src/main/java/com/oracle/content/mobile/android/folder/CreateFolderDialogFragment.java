/*
 * Dialog that collects a name and description and creates a folder under a given parent.
 * showNewFolderDialog packs the parent id and request context into the arguments and shows it;
 * onCreate reads the parent back, and editFolder hands the entered values to CreateFolderTask.
 */
package com.oracle.content.mobile.android.folder;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.folder.async.CreateFolderTask;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ResourceId;

public final class CreateFolderDialogFragment extends BaseEditFolderDialogFragment
{

    /**
     * Read from the arguments in onCreate, so it comes back when the fragment is recreated.
     */
    private ResourceId parentResourceId;

    public static void showNewFolderDialog(
            FragmentActivity activity, ResourceId parentResourceId, RequestContext requestContext)
    {
        CreateFolderDialogFragment createFolderDialog = new CreateFolderDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("parentId", parentResourceId);
        bundle.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        createFolderDialog.setArguments(bundle);

        // Shown through the activity's support fragment manager under a fixed tag.
        createFolderDialog.show(activity.getSupportFragmentManager(), "new_folder_dialog_fragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Extract the ResourceId of the parent folder
        Object param1 = getArguments().getSerializable("parentId");
        parentResourceId = (ResourceId)param1;

        setTitle(R.string.create_new_folder);
    }

    @Override
    protected void editFolder(String folderName, String folderDescription)
    {
        // Receives the entered name and description and creates the folder under the stored parent
        // with this dialog's request context.
        CreateFolderTask.createFolder(folderName, folderDescription, parentResourceId, requestContext);
    }

}
