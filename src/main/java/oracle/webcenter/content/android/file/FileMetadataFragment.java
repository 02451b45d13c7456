/*
 * Shows a file's metadata as a read-only form, loaded from the server. The fragment is built with
 * a ResourceId and registers on the scoped event bus. Each onResume asks ItemCache for the item,
 * and the reply arrives as an ItemsRetrievedCallback event. When a file item updates the display,
 * it becomes the current file and loader 10 restarts. That loader fetches the display-properties
 * form in the background and hides the security fields. onLoadFinished shows the form table on
 * success and the error boilerplate on failure. populateProfileMetadataTable runs both after
 * loading and after the view is created, so the table is filled whichever happens first.
 */
package oracle.webcenter.content.android.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.content.mobile.api.SyncLoader;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.oracle.mobile.android.ui.form.FormView;
import com.oracle.webcenter.content.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.content.android.form.FormLoader;
import oracle.webcenter.content.android.form.MetadataFormAdapter;
import oracle.webcenter.sync.client.FormService;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.form.Form;

public final class FileMetadataFragment extends BaseFragment {
  private static final String ITEM_ID = "oracle.wcc.intent.extra.ITEM_ID";

  private final BoilerplateView.SimpleBoilerplateViewData boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
  /**
   * Loader callbacks for id 10, restarted from onItemsRetrieved each time the file changes.
   */
  private final SyncLoader.Callbacks<Form> loaderCallbacks = new SyncLoader.Callbacks<Form>() {
    @Override
    public FormLoader onCreateLoader(int i, Bundle bundle) {
        // Copies the field into a final local, so the loader keeps the file as it was when the
        // loader was created, even if the field changes later.
        final File file1 = file;
        return new FormLoader(getActivity(), getAccountId()) {

            @Override
            protected Form loadInBackground(FormService service) {
                Form profile = service.getDisplayPropertiesForm(file1, false);
                profile.hideDocumentSecurityFields();
                return profile;
            }
        };
    }

    @Override
    public void onLoadFinished(SyncLoader.Result<Form> result) {
        // A failed result or null data hides the scroll view and shows the error boilerplate
        // instead.
        if (result.isSuccess() && result.data != null) {
            // Kept in a field so a view created later can still be filled by onCreateView.
            profileMetadata = result.data;
            boilerplateView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            populateProfileMetadataTable();
        } else {
            scrollView.setVisibility(View.GONE);
            boilerplateView.setVisibility(View.VISIBLE);
        }
    }
  };

  private ScrollView scrollView;
  private BoilerplateView boilerplateView;
  private FormView table;

  private ResourceId fileResourceId;
  private File file;
  private Form profileMetadata;

  public FileMetadataFragment() {
    super();
  }

  public static FileMetadataFragment newInstance(ResourceId resourceId) {
    Bundle args = new Bundle();
    args.putSerializable(ITEM_ID, resourceId);

    FileMetadataFragment fragment = new FileMetadataFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this registration, onItemsRetrieved would never receive ItemCache events.
    scopedBus.register(this);

    fileResourceId = (ResourceId) getArguments().getSerializable(ITEM_ID);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.file_metadata, container, false);

    scrollView = (ScrollView) view.findViewById(R.id.file_metadata_scrollview);
    boilerplateView = (BoilerplateView) view.findViewById(android.R.id.empty);
    boilerplateData.setBoilerplateContent(R.drawable.watermark_error,
        getString(R.string.metadata_boilerplate_issue));
    boilerplateView.setData(boilerplateData);
    table = (FormView) view.findViewById(R.id.metadata_table);

    // Fills the table at once if the form loaded before this view existed; otherwise the guard
    // skips it and onLoadFinished fills it.
    populateProfileMetadataTable();

    return view;
  }

    private void populateProfileMetadataTable() {
        if (profileMetadata != null && table != null) {
            table.setAdapter(new MetadataFormAdapter(getActivity(), profileMetadata, true));
        }
    }

    @Override
  public void onResume() {
    super.onResume();

    ItemCache cache = ItemCache.instance();
    // Asked again on every resume; the reply comes back through the bus, not as a return value.
    cache.getItemAsync(fileResourceId, 1, 7);
  }

  @Subscribe
  public void onItemsRetrieved(ItemsRetrievedCallback event) {
    // search for the associated item
    for (Item item : event.items) {
      if (item.isFile()) {
        // Non-file items are skipped, and the first file for which updateDisplayedMetadata returns
        // true replaces the field; file is still null on the first event.
        boolean updated = updateDisplayedMetadata(file, item);
        if (updated) {
          file = (File) item;

          // restartLoader drops any earlier load, so the form is rebuilt from the newly stored
          // file.
          getLoaderManager().restartLoader(10, null,
              loaderCallbacks);

          break;
        }
      }
    }
  }
}
