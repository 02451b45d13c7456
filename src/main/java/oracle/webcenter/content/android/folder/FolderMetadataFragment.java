package oracle.webcenter.content.android.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.content.mobile.api.SyncLoader;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.oracle.mobile.android.ui.form.FormAdapter;
import com.oracle.mobile.android.ui.form.FormView;
import com.oracle.webcenter.content.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.content.android.form.FormLoader;
import oracle.webcenter.content.android.form.MetadataFormAdapter;
import oracle.webcenter.sync.client.FormService;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.form.Form;

/**
 * Shows metadata information in the folder properties screen.  For folders,
 * this is about default properties for metadata, rather than the folder's
 * own metadata.
 */
public final class FolderMetadataFragment extends BaseFragment {
    private CheckBox checkPromptForMeta;
    private CheckBox checkInhibitPropagation;
    private View inhibitPropagationLayout;
    private View metaDivider;
    private FormView table;
    private BoilerplateView boilerplateView;
    private Folder folder;
    private ResourceId folderResourceId;
    private Form defaultMetadata;
    private BoilerplateView.SimpleBoilerplateViewData boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();

    public static FolderMetadataFragment newInstance(ResourceId folderId) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putSerializable("oracle.wcc.intent.extra.ITEM_ID", folderId);
        FolderMetadataFragment result = new FolderMetadataFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers so that onItemsRetrieved receives item updates.
        scopedBus.register(this);
        folderResourceId = (ResourceId) getArguments().getSerializable("oracle.wcc.intent.extra.ITEM_ID");
        // loaderCallbacks is a field initializer, so it is already set when this runs.
        getLoaderManager().initLoader(10, null, loaderCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.folder_metadata, container, false);
        checkPromptForMeta = (CheckBox) v.findViewById(R.id.check_fPromptForMetadata);
        checkInhibitPropagation = (CheckBox) v.findViewById(R.id.check_fInhibitPropagation);
        inhibitPropagationLayout = v.findViewById(R.id.layout_fInhibitPropagation);
        metaDivider = v.findViewById(R.id.folder_meta_options_divider);
        table = ((FormView) v.findViewById(R.id.metadata_table));
        boilerplateView = (BoilerplateView) v.findViewById(android.R.id.empty);
        boilerplateData.setBoilerplateContent(R.drawable.watermark_error,
                getString(R.string.metadata_boilerplate_issue));
        boilerplateView.setData(boilerplateData);
        // Both populate calls check for missing data. Whichever comes last, view creation or data
        // arrival, fills the screen.
        populateCheckboxes();
        populateDefaultMetadataTable();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In this scenario, the folder details are captured by the folder
        // details screen and passed as an extra.  This extra will not be
        // updated unless the ItemCache is polled and there's any change.
        // Just request a sync from the server but ignore the result; that
        // way, if there's a folder details screen, we will get updates.
        ItemCache.instance().getItemAsync(folderResourceId, 0, 7);
    }

    /**
     * Sets up the checkboxes for the display.
     */
    private void populateCheckboxes() {
        // checkPromptForMeta is null until the view exists. folder is set only in
        // onItemsRetrieved, so the checkboxes stay unset until a folder update arrives.
        if ((checkPromptForMeta != null) && (folder != null)) {
            checkPromptForMeta.setChecked(folder.isPromptForMetadata());
            checkInhibitPropagation.setChecked(folder.isInhibitPropagation());

            // Library folders hide the inhibit-propagation row together with its divider.
            int inhibitVisibility = folder.isLibrary() ? View.GONE : View.VISIBLE;
            inhibitPropagationLayout.setVisibility(inhibitVisibility);
            metaDivider.setVisibility(inhibitVisibility);
        }
    }

    /**
     * Sets up the metadata table.
     */
    private void populateDefaultMetadataTable() {
        // Called from both onCreateView and onLoadFinished; it only takes effect once both the
        // form and the view exist.
        if ((defaultMetadata != null) && (table != null)) {
            FormAdapter adapter = new MetadataFormAdapter(getActivity(), defaultMetadata, true);
            table.setAdapter(adapter);
        }
    }

    /**
     * Check to see if the folder record needs updating.
     *
     * @param cbr contains information about the recently retrieved item
     */
    @Subscribe
    public void onItemsRetrieved(ItemsRetrievedCallback cbr) {
        // Try and find the folder in the set of retrieved items.  Only do
        // anything if the folder metadata changed.
        for (Item i : cbr.items) {
            if (i.isFolder()) {
                // The folder is replaced only when updateDisplayedMetadata reports a change. The
                // first such folder ends the loop.
                if (updateDisplayedMetadata(folder, i)) {
                    folder = (Folder) i;
                    populateCheckboxes();
                    break;
                }
            }
        }
    }


    private final SyncLoader.Callbacks<Form> loaderCallbacks = new SyncLoader.Callbacks<Form>() {

        @Override
        public FormLoader onCreateLoader(int id, Bundle args) {
            return new FormLoader(FolderMetadataFragment.this.getActivity(), FolderMetadataFragment.this.getAccountId()) {
                @Override
                protected Form loadInBackground(FormService service) {
                    // Fetches the defaults form for items in this folder, not the folder's own
                    // metadata.
                    return service.getDisplayFolderMetadataDefaultsForm(folderResourceId.id);
                }

            };
        }

        @Override
        public void onLoadFinished(SyncLoader.Result<Form> result) {
            // A successful result with null data is treated as a failure and shows the error
            // boilerplate.
            if (result.isSuccess() && (result.data != null)) {
                defaultMetadata = result.data;
                boilerplateView.setVisibility(View.GONE);
                table.asView().setVisibility(View.VISIBLE);
                populateDefaultMetadataTable();
            } else {
                table.asView().setVisibility(View.GONE);
                boilerplateView.setVisibility(View.VISIBLE);
            }
        }

    };

}
