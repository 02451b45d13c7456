/*
 * Base fragment for a folder's child list that adds a floating add button and turns its actions
 * into uploads and new folders. FABHandler expands the add button into smaller buttons for taking
 * a photo and creating a folder, and animates them in and out. Its clicks call handleActionUpload,
 * handleActionTakePhoto or createAndShowNewFolderDialog. Picked files and captured photos return
 * through onActivityResult: several picked files go straight to UploadService, while a single file
 * or a photo first passes the storage permission check and then opens the upload dialog.
 * Subclasses decide what may be created and which folder receives it.
 */
package com.oracle.content.mobile.android.folder;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.item.FolderItemListManager;
import com.oracle.content.mobile.android.item.ItemListFragment;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.android.search.SearchActivity;
import com.oracle.content.mobile.android.upload.UploadFileData;
import com.oracle.content.mobile.android.upload.UploadService;
import com.oracle.mobile.android.ui.CheckableFloatingActionButton;
import com.oracle.mobile.android.ui.FloatingActionButton;
import com.oracle.mobile.android.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;

import oracle.webcenter.sync.data.Folder;

/**
 * Folder content fragment
 */
public abstract class ChildItemsFragment extends ItemListFragment
{

    /**
     * Request code for the content chooser, matched against the request code in onActivityResult.
     */
    private static final int PICK_FILE_REQUEST_CODE = 1;

    /**
     * Request code for the camera, matched against the request code in onActivityResult.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE  = 2;

    /**
     * Code passed to requestPermissions and checked in onRequestPermissionsResult; permission
     * answers arrive through that callback, not through onActivityResult.
     */
    protected int PICTURE_STORAGE_CODE = 2;

    /**
     * Bundle key holding the absolute path of the pending camera target file.
     */
    private static final String STATE_IMG_CAPTURE_TARGET = "imageCaptureTarget";

    /**
     * File the camera writes into. It is set when a photo is requested, cleared once the result is
     * handled, and carried across recreation through the saved state.
     */
    private File m_imageCaptureTarget;

    /**
     * An upload waiting for the answer to the storage permission request.
     */
    private UploadFileData m_pendingUpload;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_IMG_CAPTURE_TARGET))
        {
            // Rebuilds the camera target from its saved path, so a photo result that arrives after
            // the fragment was recreated still finds its file.
            m_imageCaptureTarget = new File(savedInstanceState.getString(STATE_IMG_CAPTURE_TARGET));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only written while a capture is outstanding, so a missing key means there is nothing to
        // restore.
        if (m_imageCaptureTarget != null)
        {
            outState.putString(STATE_IMG_CAPTURE_TARGET, m_imageCaptureTarget.getAbsolutePath());
        }
    }

    @Override
    public ItemListManager onCreateItemListManager()
    {
        // Lists the children of getParentResourceId and shares this fragment's request context.
        FolderItemListManager manager = new FolderItemListManager(getActivity(), getParentResourceId());

        manager.setRequestContext(requestContext);

        return manager;
    }

    /**
     * Decides whether the create-folder button is offered, and by default also whether file
     * actions are.
     */
    protected abstract boolean canCreateFolder();

    /**
     * Returns the same answer as canCreateFolder unless overridden; separating the two changes how
     * updateActionsVisibility arranges the buttons.
     */
    protected boolean canCreateFile()
    {
        return canCreateFolder();
    }

    /**
     * Folder that receives uploads; its resource id is set on every file handed to the upload
     * dialog.
     */
    protected abstract Folder getCreateTargetFolder();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A fresh handler inflates the stub in each new view; onCreateOptionsMenu relies on it
        // already existing.
        m_fabHandler = new FABHandler((ViewStub) view.findViewById(R.id.fab_stub));
    }

    /**
     * Null until onViewCreated runs.
     */
    protected FABHandler m_fabHandler;

    /**
     * Listens to the add button's checked state, to clicks on all three buttons and the background
     * layout, and to its own AnimatorSet, keeping at most one animation in m_animator.
     */
    protected final class FABHandler
            extends AnimatorListenerAdapter
            implements CheckableFloatingActionButton.OnCheckedChangeListener,
                       View.OnClickListener
    {

        private final CheckableFloatingActionButton  fabAdd;

        private final FloatingActionButton           fabCreateFolder;

        private final FloatingActionButton           fabTakePhoto;

        private final View                           fabLayout;

        private final int spacing;

        private final int fabSize;

        private final int miniFabSize;

        private final int duration;

        /**
         * Cached copies refreshed only by updateActionsVisibility; the animations and their end
         * handler read these copies.
         */
        private boolean  canCreateFolder;

        private boolean  canCreateFile;

        /**
         * The running expand or collapse animation, or null when idle.
         */
        private AnimatorSet  m_animator = null;

        private FABHandler( ViewStub fabStub )
        {
            // Configure the add / upload button & related fab's:
            fabStub.setLayoutResource(R.layout.item_list_fab);
            // A ViewStub can be inflated only once; inflate returns the layout that replaces it.
            fabLayout = fabStub.inflate();
            fabAdd = (CheckableFloatingActionButton) fabLayout.findViewById(R.id.athena_id_action_add);
            fabCreateFolder = (FloatingActionButton) fabLayout.findViewById(R.id.athena_id_action_create_folder);
            fabTakePhoto = (FloatingActionButton) fabLayout.findViewById(R.id.athena_id_action_take_photo);

            fabAdd.setOnClickListener(this);
            fabAdd.setOnCheckedChangeListener(this);
            fabCreateFolder.setOnClickListener(this);
            fabTakePhoto.setOnClickListener(this);

            // Get sizing / timing information:
            Resources resources = getResources();

            // Pixel sizes used to work out where the small buttons start when the menu expands.
            spacing = resources.getDimensionPixelSize(R.dimen.md_fab_spacing);
            fabSize = resources.getDimensionPixelSize(R.dimen.md_fab_size);
            miniFabSize = resources.getDimensionPixelSize(R.dimen.md_mini_fab_size);
            // The platform's short animation time in milliseconds.
            duration = resources.getInteger(android.R.integer.config_shortAnimTime);
        }

        public CheckableFloatingActionButton getFAB()
        {
            return fabAdd;
        }

        /**
         * Rereads the permissions, collapses the menu and sets which buttons show. With files
         * allowed, only the add button shows; with folders only, the folder button stands alone in
         * its place; with neither, both are hidden.
         */
        private void updateActionsVisibility()
        {
            canCreateFolder = ChildItemsFragment.this.canCreateFolder();
            canCreateFile = ChildItemsFragment.this.canCreateFile();

            fabAdd.setChecked(false);

            // Ends any running animation now, so its end handler cannot later undo the visibility
            // set below.
            endCurrentAnimator();

            ViewUtil.setVisible(fabAdd, canCreateFile);
            ViewUtil.setVisible(fabCreateFolder, canCreateFolder && !canCreateFile);
        }

        /**
         * When the add button's checked state changes, perform open/close animation.
         */
        @Override
        public void onCheckedChanged(CheckableFloatingActionButton fab, boolean checked)
        {
            fab.setImageResource(checked ? R.drawable.actionbar_upload : R.drawable.actionbar_add);
            fab.setContentDescription(getString(checked ? R.string.action_upload : R.string.action_add));

            // Finishes the previous animation first; otherwise its onAnimationEnd would fire
            // later, clear the new m_animator and reset visibility mid-animation.
            endCurrentAnimator();

            m_animator = new AnimatorSet();
            // The handler itself receives onAnimationEnd.
            m_animator.addListener(this);
            m_animator.setDuration(duration);

            if (checked)
            {
                ViewUtil.setVisible(fabCreateFolder, canCreateFolder);
                ViewUtil.setVisible(fabTakePhoto, true);

                // Start offset of the nearest small button. With, say, spacing 16, mini size 40
                // and size 56: 16 + (40 + 56) * 0.5 = 64 pixels below its rest position.
                float offset = spacing + (miniFabSize + fabSize) * 0.5f;
                // Each small button animates from its start offset back to its layout position at
                // 0; the folder button joins the same set.
                AnimatorSet.Builder builder = m_animator.play(ObjectAnimator.ofFloat(fabTakePhoto, "translationY", 0));

                if (canCreateFolder)
                {
                    builder.with(ObjectAnimator.ofFloat(fabCreateFolder, "translationY", 0));
                    // The folder button sits nearest the add button, so the photo button is pushed
                    // one slot further: 64 + 16 + 40 = 120 in the example.
                    fabCreateFolder.setTranslationY(offset);
                    offset += spacing + miniFabSize;
                }

                fabTakePhoto.setTranslationY(offset);
            }
            else
            {
                // Collapsing slides each small button until its centre meets the add button's
                // centre; onAnimationEnd then hides it and clears the translation. E.g. add centre
                // 300 and photo centre 180 give a translation of 120.
                float dy = centerY(fabAdd);
                AnimatorSet.Builder builder = m_animator.play(ObjectAnimator.ofFloat(fabTakePhoto,     "translationY",
                                                                                     dy - centerY(fabTakePhoto)));
                if (canCreateFolder)
                {
                    builder.with(ObjectAnimator.ofFloat(fabCreateFolder, "translationY",
                                                        dy - centerY(fabCreateFolder)));
                }
            }

            m_animator.start();

            // The background catches taps only while the menu is open; such a tap matches no
            // button in onClick and just toggles the menu closed.
            fabLayout.setOnClickListener(checked ? this : null);
            fabLayout.setClickable(checked);
        }

        private float centerY( View view )
        {
            // Centre in parent coordinates from the layout bounds, ignoring translation: top 200
            // and bottom 256 give 228.
            return (view.getTop() + view.getBottom()) * 0.5f;
        }

        /**
         * Runs the action of the clicked FAB, then toggles the add button if it is visible.
         */
        @Override
        public void onClick(View clicked)
        {
            // A tap on the add button while collapsed skips every branch and only expands through
            // the toggle below; while expanded it opens the chooser.
            if (clicked == fabAdd && fabAdd.isChecked())
            {
                handleActionUpload();
            }
            else if (clicked == fabCreateFolder)
            {
                createAndShowNewFolderDialog();
            }
            else if (clicked == fabTakePhoto )
            {
                handleActionTakePhoto();
            }

            // Toggling collapses the menu after any action and expands it from a collapsed add
            // button. When the add button is hidden, the folder button works alone and nothing
            // toggles.
            if (fabAdd.getVisibility() == View.VISIBLE)
            {
                fabAdd.toggle();
            }
        }

        private void endCurrentAnimator()
        {
            if (m_animator != null)
            {
                // end() jumps to the final values and delivers onAnimationEnd before the reference
                // is dropped.
                m_animator.end();
            }

            m_animator = null;
        }

        /**
         * When an animation completes, reset translations and show the secondary FABs only while expanded.
         */
        @Override
        public void onAnimationEnd( Animator animator )
        {
            // Clears translations so the buttons rest at their layout positions; visibility alone
            // then decides whether they show.
            fabTakePhoto.setTranslationY(0);

            fabCreateFolder.setTranslationY(0);

            boolean checked = fabAdd.isChecked();

            // After a collapse the small buttons are hidden; after an expansion they stay shown.
            ViewUtil.setVisible(fabCreateFolder,   checked && canCreateFolder);
            ViewUtil.setVisible(fabTakePhoto, checked);

            m_animator = null;
        }

    };

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater )
    {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.folder_children_menu, menu);

        // Needs m_fabHandler, which onViewCreated creates.
        m_fabHandler.updateActionsVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == R.id.action_search)
        {
            // Search opens SearchActivity and consumes the menu event.
            Context content = getActivity();
            Intent searchActivity = new Intent(content, SearchActivity.class);
            content.startActivity(searchActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void handleActionUpload()
    {
        final FragmentActivity activity = getActivity();

        // The chosen content comes back to onActivityResult under PICK_FILE_REQUEST_CODE.
        Intent uploadIntent = IntentGenerator.buildChooseContentIntent(true);
        // The security manager is told before the external activity takes over.
        com.oracle.content.mobile.android.session.SecurityManager.instance().onExternalResult(activity);
        startActivityForResult(uploadIntent, PICK_FILE_REQUEST_CODE);
    }

    public void handleActionTakePhoto()
    {
        final FragmentActivity activity = getActivity();
        // Each request makes a new temporary file, replacing any earlier target, and hands its
        // path to the camera intent.
        m_imageCaptureTarget = IntentGenerator.newImageCaptureTmpFile();
        Intent takePhotoIntent = IntentGenerator.buildImageCaptureIntent(m_imageCaptureTarget);
        com.oracle.content.mobile.android.session.SecurityManager.instance().onExternalResult(activity);
        startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The target folder is fetched for every result, including ones ignored below.
        final Folder targetFolder = getCreateTargetFolder();

        if (requestCode == PICK_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            final FragmentActivity activity = getActivity();
            // Several picked files arrive as clip data; null here means there were none.
            ArrayList<UploadFileData> uploadFiles = getUploadDataMultiple(data, targetFolder);
            if (uploadFiles != null) {
                // Multiple files skip the permission check and the upload dialog.
                UploadService.startUpload(activity, uploadFiles, requestContext);
            }
            else if( data.getData() != null )
            {
                // A single picked URI keeps the intent's MIME type; with neither clip items nor a
                // URI, nothing happens.
                showUploadWhenPermitted(new UploadFileData(data.getData(), data.getType()));
            }
        }
        else if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            showUploadWhenPermitted(new UploadFileData(m_imageCaptureTarget));
            // Cleared so a handled capture is not saved or reused.
            m_imageCaptureTarget = null;
        }
    }

    /**
     * Opens the upload dialog at once if permitted; otherwise keeps the file until the permission
     * answer. Only one file waits, so a later one replaces an earlier one.
     */
    private void showUploadWhenPermitted(UploadFileData fileData)
    {
        if (isStoragePermissionGranted())
        {
            createAndShowFileUploadDialog(fileData);
        }
        else
        {
            m_pendingUpload = fileData;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers that arrive with no upload waiting are ignored.
        if (requestCode == PICTURE_STORAGE_CODE && m_pendingUpload != null)
        {
            UploadFileData fileData = m_pendingUpload;
            // Cleared before the grant is checked, so a denial drops the upload instead of leaving
            // it for a later answer.
            m_pendingUpload = null;
            // An empty result array, as from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                createAndShowFileUploadDialog(fileData);
            }
        }
    }

    /**
     * On Android 13 (API 33) and later it returns true without checking. Earlier versions check
     * write-external-storage; if missing, it starts a permission request and returns false, and
     * the answer later reaches onRequestPermissionsResult with PICTURE_STORAGE_CODE.
     */
    public boolean isStoragePermissionGranted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        else if (this.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                     == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                               PICTURE_STORAGE_CODE);
            return false;
        }
    }

    /**
     * Builds one UploadFileData per clip item with a null MIME type and the target folder's
     * resource id. It returns null when there is no clip data or it holds no items, so the caller
     * falls back to the single URI.
     */
    private ArrayList<UploadFileData> getUploadDataMultiple(Intent intent, Folder targetFolder)
    {
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() >= 1)
        {
            ArrayList<UploadFileData> uploadFiles = new ArrayList<UploadFileData>(clipData.getItemCount());
            for (int i = 0; i < clipData.getItemCount(); i++)
            {
                ClipData.Item item = clipData.getItemAt(i);
                UploadFileData uploadFileData = new UploadFileData(item.getUri(), null);
                uploadFileData.setParentResourceId(targetFolder.getResourceId());
                uploadFiles.add(uploadFileData);
            }
            return uploadFiles;
        }
        return null;
    }

    /**
     * Sets the target folder's id on the file, then passes it to the app's item actions with the
     * request context.
     */
    protected void createAndShowFileUploadDialog(UploadFileData fileData)
    {
        final FragmentActivity activity = getActivity();
        final Folder targetFolder = getCreateTargetFolder();
        fileData.setParentResourceId(targetFolder.getResourceId());
        ContentApplication.appCtx().getItemActions()
                .handleFileUpload(activity, fileData, targetFolder, requestContext);
    }

    protected void createAndShowNewFolderDialog()
    {
        final FragmentActivity activity = getActivity();
        // The new folder's parent is getParentResourceId, not getCreateTargetFolder.
        CreateFolderDialogFragment.showNewFolderDialog(activity, getParentResourceId(), requestContext);
    }
}
