/*
 * Runs one dialog that either renames a file or names a file before upload, chosen by a kind flag
 * stored in the fragment arguments. The static factories fill those arguments, and onCreate reads
 * them back. For rename it splits the item's name into base name and extension at once. For upload
 * it starts a loader that reads the pending file's name and splits it when done. onViewCreated
 * binds the fields and fills them through updateFileName. The positive button validates the base
 * name, then either starts a rename task or fills the upload data and starts the upload service,
 * and finally dismisses the dialog.
 */
package com.oracle.content.mobile.android.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDialogFragment;
import com.oracle.content.mobile.android.file.RenameFileTask;
import com.oracle.content.mobile.android.item.ItemNameValidator;
import com.oracle.mobile.android.async.AsyncTaskLoader;
import com.oracle.mobile.android.ui.LabelFocusListener;
import com.oracle.mobile.android.ui.OnEditorActionListeners;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Dialog to manage the name and description of a file being renamed or uploaded.
 */
final public class FileNameSelectDialog extends BaseDialogFragment {

    /**
     * Attached to the base-name field in onViewCreated; doOk asks it to validate before any rename
     * or upload starts.
     */
    private ItemNameValidator fileNameValidator;

    private EditText fileNameField;
    private TextView fileExtField;
    private EditText descriptionField;
    private File item;

    /**
     * The arguments hold one of these kinds; it picks the title, the positive button text and what
     * doOk does. Any other value only sets the cancel button, and OK then just validates and
     * dismisses.
     */
    private static final int DIALOG_KIND_RENAME = 1;
    private static final int DIALOG_KIND_UPLOAD = 2;
    private int dialogKind;

    /* Common data*/
    private RequestContext requestContext;

    /* Data for uploading a file*/
    protected UploadFileData uploadFileData;

    /* File name parts shown in the dialog*/
    private String fileName;
    /**
     * Holds the extension with a leading dot, or empty if there is none. getFullFileName appends
     * it unchanged, so the user can only edit the base name. For example, "report.pdf" splits into
     * fileName "report" and fileExt ".pdf".
     */
    private String fileExt;

    /**
     * Creates dialog to rename a file
     *
     * @param item
     *            item that must be renamed
     * @return newly created dialog.
     */
    public static FileNameSelectDialog createRenameDialog(File item, RequestContext requestContext) {
        FileNameSelectDialog dialog = new FileNameSelectDialog();
        // These argument keys must match the keys onCreate reads; the arguments are kept when the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putInt("dialogKind", DIALOG_KIND_RENAME);
        args.putSerializable("item", item);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Creates dialog to upload a file
     *
     * @param fileData
     *            info of the file being uploaded
     *
     * @param requestContext {@link RequestContext}
     * @return newly created dialog.
     */
    public static FileNameSelectDialog createUploadDialog(UploadFileData fileData, RequestContext requestContext) {
        FileNameSelectDialog dialog = new FileNameSelectDialog();
        Bundle args = new Bundle();
        args.putInt("dialogKind", DIALOG_KIND_UPLOAD);
        // Only the upload kind stores pending data; the rename kind stores the item instead, so
        // each kind leaves the other's field null.
        args.putParcelable("pendingFile", fileData);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        dialogKind = bundle.getInt("dialogKind");

        requestContext = (RequestContext) bundle.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

        if (dialogKind == DIALOG_KIND_UPLOAD) {
            // fileName and fileExt stay null until the loader finishes, so the fields can show
            // empty text at first.
            uploadFileData = bundle.getParcelable("pendingFile");

            LoaderManager loaderManager = getLoaderManager();
            // Loader id 0; initLoader reuses an existing loader with that id instead of creating a
            // new one.
            loaderManager.initLoader(0, null, new FileNameLoaderCallbacks());
            setTitle(R.string.upload_file_to_application_title);
            setPositiveButton(R.string.button_upload_file);

        } else if (dialogKind == DIALOG_KIND_RENAME) {
            item = (File) bundle.getSerializable("item");

            // Rename dialog is for processing file extension, as well.
            fileName = FilenameUtils.getBaseName(item.getName());
            fileExt = FilenameUtils.getExtension(item.getName());
            // Ensure that there is a "." in front of the non-empty file extension here:
            if (StringUtils.isNotEmpty(fileExt) && fileExt.charAt(0) != '.') {
                fileExt = "." + fileExt;
            }
            setTitle(R.string.edit_file);
            setPositiveButton(R.string.button_ok);
        }

        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_rename_file_dialog, container, false);

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fileNameField = (EditText) view.findViewById(R.id.upload_rename_file_dialog_baseFileName);
        fileNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    // While the base-name field has focus, the soft keyboard is kept visible.
                    getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        fileExtField = (TextView) view.findViewById(R.id.upload_rename_file_dialog_file_extension);

        fileNameValidator = ItemNameValidator.attach(fileNameField, false);

        // Must run after both name fields are bound, because it writes into them.
        updateFileName();

        descriptionField = (EditText) view.findViewById(R.id.upload_rename_file_dialog_description);

        fileNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        descriptionField.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);

        // The description's editor action uses the shared helper to submit this dialog.
        descriptionField.setOnEditorActionListener(OnEditorActionListeners.onDoneSubmitDialog(getDialog(), this));
        // Only rename has an item, so an upload starts with an empty description.
        if (item != null) {
            descriptionField.setText(item.getDescription());
        }

        // Enable label focus listeners on edit text fields.
        LabelFocusListener.installWithLabel(fileNameField, view.findViewById(R.id.file_name_label));
        LabelFocusListener.install(descriptionField);

    }

    private void updateFileName() {
        fileNameField.setText(fileName);
        fileExtField.setText(fileExt);
        fileExtField.setContentDescription(getString(R.string.screen_reader_file_extension_content_desc, fileExt));
    }

    @Override
    public void onClick(final DialogInterface di, final int which) {
        // Only the positive button runs doOk; other buttons go to the base dialog handling.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            doOk();
        } else {
            super.onClick(di, which);
        }
    }

    private void doOk() {
        // If validation fails, return before anything starts, so the dialog stays open for the
        // user to correct the name.
        if (!fileNameValidator.validate(true)) {
            return;
        }

        String description = descriptionField.getText().toString();
        if (dialogKind == DIALOG_KIND_RENAME) {
            RenameFileTask.rename(item, getFullFileName(), description, requestContext);
        } else if (dialogKind == DIALOG_KIND_UPLOAD) {
            // The combined name and the description are written into the upload data before the
            // service receives it.
            uploadFileData.setFileName(getFullFileName());
            uploadFileData.setDescription(description);
            UploadService.startUpload(getActivity(), uploadFileData,requestContext);
        }
        // Dismiss only after the rename or upload has been started.
        dismiss();
    }

    private String getFullFileName() {
        // Joins the typed base name with the stored extension, for example "report" and ".pdf".
        return UploadFileData.makeFileName(fileNameField.getText(), fileExt);
    }
    
    /**
     * Returns the pending file's name from the upload data, running off the main thread.
     */
    private final static class FileNameLoader extends AsyncTaskLoader<String> {
        private final UploadFileData m_uploadFileData;

        /* Class constructor */
        FileNameLoader(final Context context, final UploadFileData pendingFileData) {
            super(context);
            m_uploadFileData = pendingFileData;
        }

        @Override
        public String loadInBackground() {
            final String fileName = m_uploadFileData.getFileName();
            return fileName;
        }
    }

    private final class FileNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<String> {
        @Override
        public Loader<String> onCreateLoader(final int id, final Bundle args) {
            return new FileNameLoader(getActivity(), uploadFileData);
        }

        @Override
        public void onLoadFinished(final Loader<String> loader, final String fileNameWithExt) {
            // Splits the name the same way the rename path does, so both kinds show the extension
            // with a leading dot.
            fileName = FilenameUtils.getBaseName(fileNameWithExt);
            fileExt = FilenameUtils.getExtension(fileNameWithExt);
            // Ensure that there is a "." in front of the non-empty file extension here:
            if (StringUtils.isNotEmpty(fileExt) && fileExt.charAt(0) != '.') {
                fileExt = "." + fileExt;
            }
            // Refreshes the fields, which may already be showing the empty values set before the
            // loader finished.
            updateFileName();
        }

        @Override
        public void onLoaderReset(final Loader<String> loader) {
        }
    }
}
