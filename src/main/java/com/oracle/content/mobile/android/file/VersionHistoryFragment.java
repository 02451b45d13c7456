/*
 * Shows the revision history of one item, identified by the ResourceId in the fragment arguments,
 * in a list backed by VersionHistoryAdapter, with a BoilerplateView as the empty view. Each resume
 * asks ItemCache for the item. When the ItemsRetrievedCallback on the scoped bus contains it, or
 * when promote and delete events match it, the loader is restarted and its result is handed to the
 * adapter. An attached activity that implements OnFragmentChangedListener is told when the item
 * itself changes. Tapping a row opens a preview of that revision.
 */
package com.oracle.content.mobile.android.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.content.mobile.api.SyncLoader;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.squareup.otto.Subscribe;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

public class VersionHistoryFragment extends BaseFragment {

    /**
     * Identifies this loader in the fragment's LoaderManager; restarting with the same id replaces
     * the earlier load.
     */
    private static final int VH_LOADER_ID = 45;

    /**
     * Stays null unless the arguments contain the request context key.
     */
    protected RequestContext requestContext = null;

    /**
     * Set only while attached, and only when the activity implements the interface; refresh checks
     * for null before using it.
     */
    protected OnFragmentChangedListener fragmentChangedListener = null;

    private ResourceId resourceId;

    private VersionHistoryAdapter adapter;


    private ListView listView;



    /**
     * The argument key must match the one read in onCreate, because onCreate takes the resource id
     * only from the arguments.
     */
    public static VersionHistoryFragment newInstance(ResourceId resourceId) {
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.ITEM_ID", resourceId);

        VersionHistoryFragment fragment = new VersionHistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /*--------------------------------------------------
     * Fragment Lifecycle Methods
     *-------------------------------------------------*/

    @Override
    public void onAttach(Activity activiy) {
        super.onAttach(activiy);
        if (activiy instanceof OnFragmentChangedListener) {
            fragmentChangedListener = (OnFragmentChangedListener) activiy;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentChangedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here lets the methods marked Subscribe receive item, promote and delete
        // events.
        scopedBus.register(this);

        // Expects the arguments set by newInstance; without them getArguments returns null and
        // this fails.
        resourceId = (ResourceId) getArguments().getSerializable("oracle.wcc.intent.extra.ITEM_ID");
        // The adapter is created before onCreateView, which binds it to both the list and the
        // empty view.
        adapter = new VersionHistoryAdapter(getActivity());

        Bundle args = getArguments();
        if (args.containsKey("oracle.wcc.intent.extra.REQUEST_CONTEXT")) {
            requestContext = (RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View version_history_view = inflater.inflate(R.layout.version_history, container, false);

        BoilerplateView emptyView = (BoilerplateView) version_history_view.findViewById(android.R.id.empty);
        // The empty view reads its image and text from the adapter, so whatever state
        // setVersionsFromLoadResults last set shows up here.
        emptyView.setData(adapter);

        listView = (ListView) version_history_view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // lets focusable views inside the rows, such as the actions button, take focus
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(rowClickListener);

        return version_history_view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The reply arrives as an ItemsRetrievedCallback. When it contains this item,
        // onItemsRetrieved reloads the history, so each resume can trigger a reload.
        ItemCache.instance().getItemAsync(resourceId, 1, 48);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.version_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh: {
                // Passing null switches the empty-view text back to the loading message before the
                // new load starts.
                adapter.setVersionsFromLoadResults(null);
                refreshVersionHistory();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }

    /**
     * Reloads the version history and notifies the listener that the item changed.
     */
    private void refresh(Item item) {
        refreshVersionHistory();
        if (fragmentChangedListener != null) {
            fragmentChangedListener.onFragmentItemChanged(item);
        }
    }

    private void refreshVersionHistory() {
        // restartLoader is used instead of initLoader so that a fresh load runs even after an
        // earlier one has finished.
        getLoaderManager().restartLoader(VH_LOADER_ID, null, vhLoaderCallbacks);
    }

    @Subscribe
    public void onItemsRetrieved(ItemsRetrievedCallback callback) {
        // A callback can carry several items; only the first one whose resolved id matches this
        // resource causes a refresh.
        for (Item item : callback.items) {
            if (item.getResolvedId().equals(resourceId.id)) {
                refresh(item);
                break;
            }
        }
    }

    @Subscribe
    public void onVersionPromotedEvent(VersionPromotedEvent event) {
        // Promoting a revision changes the item itself, so the listener is told as well as the
        // history being reloaded.
        if (event.updatedFile.getResolvedId().equals(resourceId.id)) {
            refresh(event.updatedFile);
        }
    }

    @Subscribe
    public void onVersionDeleted(VersionDeletedEvent event) {
        if (event.version.getResolvedId().equals(resourceId.id)) {
            // Deleting a revision only reloads the history; the listener is not notified.
            refreshVersionHistory();
        }
    }


    /*--------------------------------------------------
     * Private OnItemClickListener Methods
     *-------------------------------------------------*/

    private final AdapterView.OnItemClickListener rowClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FileVersion version = (FileVersion)((ListView)adapterView).getItemAtPosition(position);
                    Context context = VersionHistoryFragment.this.getActivity();
                    // Builds the preview for this particular revision id, not for the item's
                    // current version.
                    final Intent intent = IntentGenerator.buildPreviewIntent(context, version.getResourceId(), version.getRevisionId(), null);
                    context.startActivity(intent);

                }
            };


    /**
     * Loader callbacks for fetching the version history.
     */
    private final SyncLoader.Callbacks<List<FileVersion>> vhLoaderCallbacks =
            new SyncLoader.Callbacks<List<FileVersion>>() {

                @Override
                public VersionHistoryLoader
                onCreateLoader(int id, Bundle args){
                    // Always loads history for the fragment's own resourceId; the id and args
                    // parameters are ignored.
                    return new VersionHistoryLoader(getActivity(), resourceId);
                }

                @Override
                public void onLoadFinished(SyncLoader.Result<List<FileVersion>> loadResult) {
                    adapter.setVersionsFromLoadResults(loadResult);
                    // The options menu is rebuilt after every load, whether it succeeded or
                    // failed.
                    invalidateOptionsMenu();
                }
            };

}
