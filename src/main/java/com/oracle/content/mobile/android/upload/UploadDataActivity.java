package com.oracle.content.mobile.android.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragmentActivity;
import com.oracle.content.mobile.android.application.AccountAdapter;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.folder.FolderPickerDialog;
import com.oracle.content.mobile.android.item.ItemNameValidator;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.LoginActivity;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.AsyncTaskLoader;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.ui.LabelFocusListener;
import com.oracle.mobile.android.ui.dialog.DialogLayout;
import com.oracle.mobile.android.util.ConnectivityUtils;
import com.oracle.mobile.android.util.FormatUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * An activity which shows a dialog to upload a single or multiple files to Cloud service
 * A file is uploaded by creating an intent with Intent.ACTION_SEND. A list of files is uploaded
 * by creating an intent with Intent.ACTION_SEND_MULTIPLE.
 *
 */
public final class UploadDataActivity extends BaseFragmentActivity implements
        FolderPickerDialog.Callback, View.OnClickListener,
        com.oracle.content.mobile.android.session.SecurityManager.PasscodeVerifiedCallback {

    private static final Logger LOG = LogUtil.getLogger(UploadDataActivity.class);

    private static final String EXTRA_SELECTED_FOLDER = "athena.intent.folder_selected";

    private Button destinationFolder;

    private FolderPickerDialog.FolderSelector destinationSelector;

    private EditText fileName;

    private ItemNameValidator fileNameValidator;

    private TextView fileExt;

    private EditText descriptionField;

    private TextView dialogMessage;

    private ArrayList<UploadFileData> uploadDataList;

    private DialogLayout dialogLayout;

    /**
     * Indicates whether Athena Login activity has been started by this activity
     */
    private boolean loginInvoked = false;

    /**
     * The incoming intent is read before any view is built, because initContentView sizes the
     * layout from uploadDataList. When processIncomingData has already called finish(), setup
     * stops here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.log(Level.FINE, "Started UploadDataActivity");
        processIncomingData(getIntent());
        // Nothing to upload; the activity is already finishing
        if (isFinishing()) {
            return;
        }
        // The folder and account are restored before initContentView, which builds a top-level
        // selector only when destinationSelector is still null. This order keeps the user's choice
        // across recreation.
        if (savedInstanceState != null) {
            destinationSelector = (FolderPickerDialog.FolderSelector) savedInstanceState.getSerializable(EXTRA_SELECTED_FOLDER);
            setAccountId(savedInstanceState.getString("oracle.wcc.intent.extra.ACCOUNT_ID"));
        }
        initContentView();
        setTitle(R.string.upload_file_to_application_title);
        // The loader builds the file name or the multi-file summary off the main thread, because
        // names and sizes may need content provider queries.
        getSupportLoaderManager().initLoader(0, null, new UploadDataLoaderCallbacks());
    }

    /**
     * Saves the chosen folder and account under the same keys onCreate reads, so recreation keeps
     * the user's choice.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_SELECTED_FOLDER, destinationSelector);
        outState.putString("oracle.wcc.intent.extra.ACCOUNT_ID", getAccountId());
    }

    /**
     * loginInvoked limits this to one login request per activity instance. No login is started
     * while the activity is finishing.
     */
    @Override
    public void onPasscodeVerified() {
        // Login needed
        if (!SyncClientManager.isInitialized() && !loginInvoked && !isFinishing()) {
            LOG.log(Level.INFO, "Application is not connected; starting a Login activity for result");
            IntentGenerator.invokeLogin(this, true);
            loginInvoked = true;
        }
    }

    /**
     * Requires uploadDataList to be set by processIncomingData first.
     */
    private void initContentView() {
        setContentView(R.layout.file_upload_dialog);
        dialogLayout = new DialogLayout(findViewById(android.R.id.content));
        dialogLayout.setTitle(R.string.upload_file_to_application_title);
        dialogLayout.setPositiveButton(R.string.button_upload_file, this);
        dialogLayout.setNegativeButton(R.string.button_cancel, this);

        dialogMessage = (TextView) findViewById(R.id.dialog_message);
        View fileNameLayout = findViewById(R.id.file_name_layout);
        fileName = (EditText) findViewById(R.id.upload_rename_file_dialog_baseFileName);
        fileExt = (TextView) findViewById(R.id.upload_rename_file_dialog_file_extension);

        fileNameValidator = ItemNameValidator.attach(fileName, false);
        descriptionField = (EditText) findViewById(R.id.upload_rename_file_dialog_description);

        LabelFocusListener.installWithLabel(fileName, findViewById(R.id.file_name_label));
        LabelFocusListener.install(fileName, descriptionField);

        destinationFolder = (Button) findViewById(R.id.upload_file_folder_name);
        destinationFolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSelectFolder(view);
            }
        });

        // With several files there is no single name to edit, so the name field is hidden and the
        // summary message is shown instead.
        if (uploadDataList.size() > 1) {
            dialogMessage.setVisibility(View.VISIBLE);
            fileNameLayout.setVisibility(View.GONE);
        }
        if (destinationSelector == null) {
            destinationSelector = FolderPickerDialog.createTopLevelFolderSelector(
                    this,
                    getAccountId(),
                    ContentApplication.appCtx().isCloud());
        }
        populateFolderToUploadTo();
        // Upload stays disabled until the chosen folder is writable. onFolderSelected applies the
        // same rule after each pick.
        dialogLayout.setPositiveButtonEnabled(destinationSelector.isSelectedFolderWritable());

        initAccountSpinner();
    }

    private void initAccountSpinner() {
        // Without an initialized account store the spinner is left unset. onActivityResult calls
        // this again after a successful login.
        if (!AccountDAO.isInitialized()) {
            return;
        }
        LOG.log(Level.FINE, "Initialize account spinner");
        Spinner spinner = (Spinner) findViewById(R.id.account_spinner);
        final AccountAdapter adapter = new AccountAdapter(this, AccountDAO.getAccounts());
        spinner.setAdapter(adapter);
        // setSelection below also fires onItemSelected. The account-id check stops that first call
        // from resetting the restored folder.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ConnectionProfile profile = (ConnectionProfile) parent.getItemAtPosition(position);
                // Do not re-initialize the account if the same is selected
                if (!StringUtils.equals(profile.getAccountId(), getAccountId())) {
                    setAccountId(profile.getAccountId());
                    // The destination is reset to the new account's top level because the previous
                    // selection was made under the other account.
                    destinationSelector = FolderPickerDialog.createTopLevelFolderSelector(
                            UploadDataActivity.this,
                            getAccountId(),
                            ContentApplication.appCtx().isCloud());
                    populateFolderToUploadTo();

                    // Login needed
                    if (!SyncClientManager.isInitialized(profile.getAccountId())) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("oracle.wcc.intent.extra.ACCOUNT", profile);
                        extras.putBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", false);
                        IntentGenerator.invokeLogin(UploadDataActivity.this, true, extras);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected there is no destination until another account is picked.
                destinationSelector = null;
            }
        });
        spinner.setSelection(adapter.getPosition(getAccountId()));
    }

    /**
     * A folder that is not writable is shown as blank italic text with no icon. This matches the
     * disabled upload button.
     */
    private void populateFolderToUploadTo() {
        if (destinationSelector.isSelectedFolderWritable()) {
            destinationFolder.setCompoundDrawablesWithIntrinsicBounds(
                    destinationSelector.getSelectedFolderIcon(), 0, 0, 0);
            destinationFolder.setText(destinationSelector.getSelectedFolderName());
            destinationFolder.setContentDescription(getString(
                    R.string.screen_reader_upload_file_to_folder_button_content_desc,
                    destinationSelector.getSelectedFolderName()));
            destinationFolder.setTypeface(null,Typeface.NORMAL);
        } else {
            destinationFolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            destinationFolder.setTypeface(null,Typeface.ITALIC);
            destinationFolder.setText(null);
        }
    }

    /**
     * Only request code 47335 is handled here. Any result other than RESULT_OK, including a
     * cancel, shows a toast and ends the activity without uploading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.log(Level.FINE, "requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == LoginActivity.REQUEST_LOGIN_RESULT) {
            if (resultCode == RESULT_OK) {
                // check for offline mode
                if (data.getBooleanExtra("oracle.wcc.intent.extra.OFFLINE_MODE", false)) {
                    showOfflineMsgAndFinish();
                } else {
                    // After a successful login the account store may now be ready, so the spinner
                    // is set up again.
                    initAccountSpinner();
                }
            } else {
                Toast.makeText(this, R.string.upload_cannot_connect_to_server, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void showOfflineMsgAndFinish() {
        Toast.makeText(this, R.string.upload_offline_mode, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Initializes upload data from the intent
     *
     * @param intent intent contaning the upload data
     */
    private void processIncomingData(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (StringUtils.equals(action, Intent.ACTION_SEND)) {
            // The intent's data Uri takes precedence over EXTRA_STREAM.
            Uri uri = intent.getData();
            if (uri == null) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            UploadFileData uploadData = null;
            if (uri != null && isPrivateUri(uri)) {
                LOG.log(Level.SEVERE, "Refusing to upload application private data: uri = " + uri);
                Toast.makeText(this, R.string.send_failed_cannot_open_file,
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (uri != null) {
                LOG.log(Level.INFO, "Uploading data: uri = " + uri.toString() + ";mimeType = " + type);
                uploadData = new UploadFileData(uri, type);
            } else {
                // No stream but there may be a string content
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String dataString = intent.getStringExtra(Intent.EXTRA_TEXT);

                if (!StringUtils.isEmpty(dataString)) {
                    LOG.log(Level.INFO, "Upload data: filename = " + subject
                            + ";mimeType = " + type);
                    // A text share becomes a text upload named after EXTRA_SUBJECT.
                    uploadData = new UploadFileData(subject, dataString, type);
                } else {
                    LOG.log(Level.INFO, "Intent does not have a serializable data. Mime type:" + type);
                    Toast.makeText(this, R.string.send_failed_cannot_open_file,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            uploadDataList = new ArrayList<UploadFileData>(1);
            uploadDataList.add(uploadData);
        } else if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            List<Parcelable> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if ((uriList == null) || (uriList.size() == 0)) {
                LOG.log(Level.SEVERE, "Null or empty EXTRA_STREAM for ACTION_SEND_MULTIPLE");
                Toast.makeText(this, R.string.send_failed_cannot_open_file,
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // All entries are checked before any is added, so a single null or private Uri rejects
            // the whole batch.
            for (Parcelable uri : uriList) {
                if (uri == null || isPrivateUri((Uri) uri)) {
                    LOG.log(Level.SEVERE, "Refusing to upload application private data: uri = " + uri);
                    Toast.makeText(this, R.string.send_failed_cannot_open_file,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            uploadDataList = new ArrayList<UploadFileData>(uriList.size());
            for (Parcelable uri : uriList) {
                uploadDataList.add(new UploadFileData((Uri) uri, type));
            }
            LOG.log(Level.INFO, "Uploading multiple files: count = " + uriList.size()
                    + ";mimeType = " + type);
        } else {
            LOG.log(Level.SEVERE, "Invalid action {0}", action);
            throw new IllegalArgumentException("Invalid action " + action);
        }
    }

    /**
     * Checks whether the Uri points to the application's own data directory or content providers
     *
     * @param uri uri to check
     * @return true if the Uri refers to application private data
     */
    private boolean isPrivateUri(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            if (path == null) {
                return true;
            }
            try {
                // Canonical paths resolve symbolic links and ".." segments, so a path that only
                // looks external but lands inside the data directory is still caught.
                String filePath = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                // The separator is appended so that a sibling directory whose name merely begins
                // with the data directory path is not counted as inside it.
                return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                // A path that cannot be resolved is treated as private, so the upload is refused.
                return true;
            }
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()) && uri.getAuthority() != null) {
            // A content Uri is private only when its provider belongs to this package. An
            // authority that does not resolve counts as not private.
            ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            return info != null && getPackageName().equals(info.packageName);
        }
        return false;
    }

    /**
     * Show the Menu when user picks the folder button
     *
     * @param view view that triggered the call
     */
    public void onSelectFolder(View view) {
        // The picker starts from the current selector. Its result comes back through
        // onFolderSelected.
        FolderPickerDialog.createInstance(destinationSelector).show(getSupportFragmentManager(),
                FolderPickerDialog.getDialogTag());
    }

    @Override
    public void onFolderSelected(FolderPickerDialog dialog, FolderPickerDialog.FolderSelector destinationSelector, Serializable tag, RequestContext context) {
        this.destinationSelector = destinationSelector;
        populateFolderToUploadTo();
        dialogLayout.setPositiveButtonEnabled(this.destinationSelector.isSelectedFolderWritable());
    }

    /**
     * The network check comes first, so offline the activity ends without uploading. Name
     * validation applies only to a single file, because the name field is hidden for several.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.oracle_button_ok) {
            if (!ConnectivityUtils.isNetworkConnected(this)) {
                showOfflineMsgAndFinish();
            } else if (uploadDataList.size() > 1 || fileNameValidator.validate(true)) {
                submit();
            }
        } else if (id == R.id.oracle_button_cancel) {
            finish();
        }
    }

    /**
     * With several files every item gets the same parent folder and keeps the name from its
     * source. The activity finishes as soon as the work is handed to UploadService.
     */
    private void submit() {
        if (uploadDataList.size() > 1) {
            for (UploadFileData uploadData : uploadDataList) {
                uploadData.setParentResourceId(destinationSelector.getSelectedFolderId());
            }
            UploadService.startUpload(this, uploadDataList);
        } else {
            UploadFileData uploadData = uploadDataList.get(0);
            // The single file's name is rebuilt from the edited base name and the shown extension.
            String uploadFileName = UploadFileData.makeFileName(
                    fileName.getText(), fileExt.getText());
            uploadData.setFileName(uploadFileName);
            // The description is set only when it is not blank, but it is stored as typed, without
            // stripping.
            if (StringUtils.stripToNull(descriptionField.getText().toString()) != null) {
                uploadData.setDescription(descriptionField.getText().toString());
            }
            uploadData.setParentResourceId(destinationSelector.getSelectedFolderId());
            UploadService.startUpload(this, uploadData);
        }
        this.finish();
    }

    /**
     * Produces the text for the dialog: a count summary for several files, or the single file's
     * name.
     */
    private static final class UploadDataLoader extends AsyncTaskLoader<String> {
        private final List<UploadFileData> uploadDataList;

        UploadDataLoader(Context context, List<UploadFileData> uploadDataList) {
            super(context);
            this.uploadDataList = uploadDataList;
        }

        @Override
        public String loadInBackground() {
            if (uploadDataList.size()> 1) {
                long size = 0;
                for (UploadFileData data: uploadDataList) {
                    // -1 marks a size that could not be determined. One unknown size drops the
                    // total and shows only the count.
                    if (data.getDataSize() == -1) {
                        // One of the size in unknown
                        return getContext().getString(R.string.upload_confirmation_multiple,
                                uploadDataList.size());
                    }
                    // For example, sizes 1000 and 2500 give a total of 3500 bytes, which is then
                    // formatted.
                    size += data.getDataSize();
                }
                return getContext().getString(R.string.upload_confirmation_multiple_with_size,
                        uploadDataList.size(), FormatUtil.formatBytes(getContext(), size));
            }
            return uploadDataList.get(0).getFileName();
        }
    }

    private final class UploadDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<String> {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new UploadDataLoader(UploadDataActivity.this, uploadDataList);
        }

        @Override
        public void onLoadFinished(Loader<String> loader,
                String fileNamePrototype) {
            // getExtension returns the extension without its dot, for example "report.pdf" gives
            // "report" and "pdf". The dot is added for display, so the field shows ".pdf". A name
            // with no extension leaves the extension field empty.
            if (uploadDataList.size()> 1) {
                dialogMessage.setText(fileNamePrototype);
            } else {
                fileName.setText(FilenameUtils.getBaseName(fileNamePrototype));

                String fileExtension = FilenameUtils.getExtension(fileNamePrototype);
                if (StringUtils.isNotEmpty(fileExtension) && fileExtension.charAt(0) != '.') {
                    fileExtension = "." + fileExtension;
                }
                fileExt.setText(fileExtension);
                fileExt.setContentDescription(getString(
                        R.string.screen_reader_file_extension_content_desc, fileExtension));
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    }
}
