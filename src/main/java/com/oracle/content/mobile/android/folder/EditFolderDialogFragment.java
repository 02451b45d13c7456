/*
 * Dialog that edits an existing folder's name and description. newInstance stores the folder and
 * request context in the arguments but does not show the dialog, leaving that to the caller.
 * onCreate reads the folder back, onCreateView fills the fields with its current values, and
 * editFolder sends the original and the changed values to EditFolderTask.
 */
package com.oracle.content.mobile.android.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.folder.async.EditFolderTask;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

public final class EditFolderDialogFragment extends BaseEditFolderDialogFragment
{

    /**
     * The folder being edited, read from the arguments; null until onCreate.
     */
    private Folder folder;


    public static EditFolderDialogFragment newInstance( Folder folder,
                                                        RequestContext requestContext )
    {
        EditFolderDialogFragment editFolderDialog = new EditFolderDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("folder", folder);
        bundle.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);

        editFolderDialog.setArguments(bundle);

        return editFolderDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        folder = (Folder)getArguments().getSerializable("folder");

        setTitle(R.string.edit_folder);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The inherited fields exist only after super.onCreateView, so they are filled afterwards.
        name.setText(folder.getName());
        description.setText(folder.getDescription());

        return rootView;
    }

    @Override
    protected void editFolder( String newName, String newDescription )
    {
        // The new Folder carries only the new name and description; the original folder identifies
        // which one to change.
        Folder newFolder = new Folder();

        newFolder.setName(newName);
        newFolder.setDescription(newDescription);

        EditFolderTask.editFolder(folder, newFolder, requestContext);
    }

}
