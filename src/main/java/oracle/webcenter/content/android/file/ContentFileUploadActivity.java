/*
 * Collects a name and check-in metadata for a pending upload, then hands the data to the upload
 * service. Three loaders feed the screen. One fills the name and extension fields from the pending
 * file. One lists the account's check-in profiles into a spinner, alongside a local standard
 * check-in profile. One loads the metadata form for the chosen profile. On done, the validated
 * name and each non-empty form field are written into the upload data, the upload starts and the
 * screen closes.
 */
package oracle.webcenter.content.android.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oracle.content.mobile.android.DoneDiscardActivity;
import com.oracle.content.mobile.android.item.ItemNameValidator;
import com.oracle.content.mobile.android.upload.UploadFileData;
import com.oracle.content.mobile.android.upload.UploadService;
import com.oracle.content.mobile.api.SyncLoader;
import com.oracle.mobile.android.async.AsyncTaskLoader;
import com.oracle.mobile.android.ui.form.LinearFormLayout;
import com.oracle.webcenter.content.android.R;

import java.util.HashMap;
import java.util.List;

import oracle.webcenter.content.android.form.FormLoader;
import oracle.webcenter.content.android.form.FormWidget;
import oracle.webcenter.content.android.form.MetadataFormAdapter;
import oracle.webcenter.sync.client.FormService;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.form.Form;
import oracle.webcenter.sync.data.form.MetadataProfile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public final class ContentFileUploadActivity extends DoneDiscardActivity 
{
	/**
	 * This is the intent extra key under which showFileUploadActivity stores the pending upload
	 * and onCreate reads it back.
	 */
	private static final String EXTRA_PENDING_FILE = UploadFileData.class.getName();
	
	private ItemNameValidator fileNameValidator; 
	private EditText fileName;
	private TextView fileExt;
	private Form form;
	private LinearFormLayout formContainer;
	private ProfilesAdapter profilesAdapter;
	private MetadataProfile selectedProfile;
	
	private UploadFileData uploadFileData;
	
	public static void showFileUploadActivity(Context context, UploadFileData fileData)
	{
		Intent intent = new Intent(context, ContentFileUploadActivity.class);
		intent.putExtra(ContentFileUploadActivity.EXTRA_PENDING_FILE, fileData);
		context.startActivity(intent);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The starting intent must carry the upload data extra; showFileUploadActivity puts it
		// there.
		uploadFileData = getIntent().getExtras().getParcelable(EXTRA_PENDING_FILE);

		// Object to represent "Standard Checkin".
		MetadataProfile stdCheckin = new MetadataProfile();
		stdCheckin.setTriggerValue("");
		stdCheckin.setLabel(getString(R.string.content_profile_std_checkin));
		stdCheckin.setDescription(getString(R.string.content_profile_std_checkin_desc));
		// The adapter is built before setContentView because setContentView triggers
		// onContentChanged, which attaches this adapter to the spinner.
		profilesAdapter = new ProfilesAdapter(this, stdCheckin);

		setContentView(R.layout.upload_meta_form);

		// Initialize the loaders
		LoaderManager uploadLoaderManager = LoaderManager.getInstance(this);
		if (uploadLoaderManager != null) {
			// The name loader makes no server call; it just hands the pending file name to the UI
			// thread in onLoadFinished.
			uploadLoaderManager.initLoader(UPLOAD_DATA_LOADER, null, new UploadDataLoaderCallbacks());
			uploadLoaderManager.initLoader(PROFILE_LOADER, null, new SyncLoader.SimpleCallbacks<List<MetadataProfile>>(){
				@Override
				public CheckinProfilesLoader onCreateLoader(int id, Bundle args)
				{
					return new CheckinProfilesLoader(ContentFileUploadActivity.this, ContentFileUploadActivity.this.getAccountId());
				}			
				@Override
				public void onLoadSuccess(List<MetadataProfile> profiles) {
					profilesAdapter.setProfiles(profiles);
				}
			});
		} else {
			Log.e("ContentFileUploadActivity", "LoaderManager.getInstance() returned null");
		}
	}
	
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		fileName = (EditText) findViewById(R.id.upload_rename_file_dialog_baseFileName);
		fileExt = (TextView) findViewById(R.id.upload_rename_file_dialog_file_extension);
		fileNameValidator = ItemNameValidator.attach(fileName, false);

		formContainer = (LinearFormLayout) findViewById(R.id.meta_profile_form_container);
		formContainer.setVisibility(View.GONE); 
		
		Spinner spinner = ((Spinner)findViewById(R.id.meta_profile_spinner));
		spinner.setAdapter(profilesAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MetadataProfile profile = (MetadataProfile) parent.getItemAtPosition(position);
				setSelectedProfile(profile);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				setSelectedProfile(null);				
			}
		});
	}
	
	private void setSelectedProfile(MetadataProfile profile)
	{
		Log.i("WCCProfiles", "Selected profile: " + profile);
		// Selecting the same profile object again skips reloading the form.
		if (this.selectedProfile == profile) return;
		
		this.selectedProfile = profile;
		formContainer.setVisibility(View.VISIBLE);
		// This clears the previous form and shows a loading view until onLoadSuccess sets a new
		// adapter.
		formContainer.setAdapter(null);
		getLayoutInflater().inflate(com.oracle.content.mobile.R.layout.loading, formContainer, true);
		Bundle args = new Bundle();
		args.putSerializable("profile", profile);

		// restartLoader is used rather than initLoader, so choosing a new profile discards the
		// form loaded for the old one.
		LoaderManager loaderManager = LoaderManager.getInstance(this);
		if (loaderManager != null)
			loaderManager.restartLoader(FORM_LOADER, args, m_formLoaderCallbacks);
	}
	
	
	private final SyncLoader.Callbacks<Form> m_formLoaderCallbacks = new SyncLoader.SimpleCallbacks<Form>()
	{
		@Override
		public FormLoader onCreateLoader(int id, Bundle args) 
		{
			// The form is requested for the chosen profile and for the folder given by the
			// upload's parent resource id.
			final ResourceId parentResourceId = ContentFileUploadActivity.this.uploadFileData.getParentResourceId();
			final MetadataProfile profile = (MetadataProfile) args.getSerializable("profile");
			String accountId = getAccountId();
			return new FormLoader(ContentFileUploadActivity.this, accountId) {
				@Override
				protected Form loadInBackground(FormService formService)
				{
					return formService.getUploadForm(profile, new Folder(parentResourceId.serverAccountId, parentResourceId.id, false));
				}
			};
		}

		@Override
		public void onLoadSuccess(Form form)
		{
			Log.i("WCCProfiles", "Check-in form loaded");
			ContentFileUploadActivity.this.form = form;
			ContentFileUploadActivity.this.formContainer.setAdapter(new MetadataFormAdapter(ContentFileUploadActivity.this, ContentFileUploadActivity.this.form, false));
		}
	};
	
	@Override
	public void onDone()
	{
		// When the name fails validation, the screen stays open and nothing is uploaded.
		if(fileNameValidator.validate(true))
		{
			uploadFileData.setFileName(UploadFileData.makeFileName(fileName.getText(), fileExt.getText()));
			HashMap<String, String> map = new HashMap<String, String>();
			uploadFileData.setMetaData(map);
			// Views that FormWidget.from cannot map return null and are skipped.
			for(View child : formContainer.getViewsForFields())
			{
				FormWidget widget = FormWidget.from(child);
				if(widget != null)
				{
					String value = widget.getFieldValue();
					String name = widget.getFieldName();
					// Fields with empty or null values are left out of the metadata map.
					if(StringUtils.isNotEmpty(value))
					{
						map.put(name, value);
					}
				}
			}
			
			// The upload itself runs in UploadService; this screen finishes right after starting
			// it.
			UploadService.startUpload(this, uploadFileData);			
			finish();
		}
	}
	
	/**
	 * These ids keep the three LoaderManager loaders apart; FORM_LOADER is restarted on each new
	 * profile selection.
	 */
	private static final int UPLOAD_DATA_LOADER = 0,
							 PROFILE_LOADER = 1,
							 FORM_LOADER = 2;
	
	/**
	 * Returns the pending file's stored name off the UI thread, with no server access.
	 */
	private static final class UploadDataLoader extends AsyncTaskLoader<String>
	{
			private final UploadFileData m_uploadData;
			
			UploadDataLoader(Context context, UploadFileData uploadData)
			{
				super(context);
				
				m_uploadData = uploadData;
			}

			@Override
			public String loadInBackground()
			{				
				return m_uploadData.getFileName();
			}
	}

	private final class UploadDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<String>
	{
		@Override
		public Loader<String> onCreateLoader(int id, Bundle args)
		{
			return new UploadDataLoader(ContentFileUploadActivity.this, uploadFileData);
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String name)
		{
			// Example: report.final.pdf gives the base name report.final and the extension pdf,
			// shown as .pdf; a name with no extension leaves the extension field empty.
			fileName.setText(FilenameUtils.getBaseName(name));

			String ext = FilenameUtils.getExtension(name);
			if(StringUtils.isNotEmpty(ext))
			{
				if(ext.charAt(0) != '.')
				{
					ext = "." + ext;
				}
			}
			fileExt.setText(ext);
			// Screen readers get a description built from the same extension string that is shown.
			fileExt.setContentDescription(getString(R.string.screen_reader_file_extension_content_desc, ext));
		}

		@Override
		public void onLoaderReset(Loader<String> loader)
		{//no-op
		}
	}
	
}
