package com.oracle.content.mobile.android;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.oracle.mobile.android.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;

/**
 * Generic base class for list fragments
 */
public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Instance state extra for keeping sort order
     */
    private static final String EXTRA_SORT_ORDER = "extra.sort_order";

    /**
     * List view
     */
    protected ListView listView = null;

    /**
     * Swipe refresh layout
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Current sort order
     */
    protected OrderByParam sort;

    /**
     * Placeholder registered for lists
     */
    protected BoilerplateView boilerplateView;

    /**
     * The sort is saved as its string form so onCreate can rebuild it with OrderByParam.valueOf. A
     * null sort is saved as null.
     */
    @Override // Fragment
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(BaseListFragment.EXTRA_SORT_ORDER,
                           (this.sort != null) ?
                                   this.sort.toString() :
                                   null);
    }

    @Override // Fragment
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A sort order stored in the session preferences wins. The saved instance state is read
        // only when no stored order was loaded.
        boolean lastSortOrderLoaded = reloadSortPreference();

        if (!lastSortOrderLoaded && null != savedInstanceState)
        {
            // The value read here is the string that onSaveInstanceState wrote under
            // EXTRA_SORT_ORDER.
            this.sort = OrderByParam.valueOf(savedInstanceState.getString(BaseListFragment.EXTRA_SORT_ORDER));
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // The view is not attached to the container here, because the fragment manager attaches
        // the returned view itself.
        final View view = inflater.inflate(R.layout.generic_list,
                                           container,
                                           false);

        return view;
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState)
    {
        super.onViewCreated(view,
                            savedInstanceState);

        // swipe refresh layout

        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // list view

        this.listView = (ListView) view.findViewById(android.R.id.list);

        // This fragment is its own item click listener, so subclasses receive clicks through
        // onItemClick.
        this.listView.setOnItemClickListener(this);

        // allow focus
        this.listView.setItemsCanFocus(true);

        // optional header

        onAddListHeaderView(this.listView,
                            savedInstanceState);

        // set adapter

        setListsAdapter();

        // placeholder

        this.boilerplateView = (BoilerplateView) view.findViewById(android.R.id.empty);
        // The layout must contain a BoilerplateView with id android.R.id.empty, or the cast or
        // setData fails. The header and adapter have already been set above, in the order the
        // onAddListHeaderView contract asks for.
        this.boilerplateView.setData(getBoilerplateViewData());

        // The list hides itself and shows the placeholder whenever its adapter is empty.
        this.listView.setEmptyView(this.boilerplateView);
    }

    /**
     * Called once to add a header view. Must be called before setListAdapter().
     *
     * @param listView
     * @param savedInstanceState
     */
    protected void onAddListHeaderView(
            final ListView listView,
            final Bundle savedInstanceState)
    {
        // nothing by default
    }

    /**
     * Called by {@link #onViewCreated(View, Bundle)} to set list views adapter after internal
     * initialization.
     */
    protected abstract void setListsAdapter();

    /**
     * Called by {@link #onViewCreated(View, Bundle)} to obtain boilerplate view data for list's
     * placeholder.
     *
     * @return boilerplate view data for list's placeholder
     */
    protected abstract BoilerplateView.BoilerplateViewData getBoilerplateViewData();

    /**
     * Only the sort action is handled here. Any other item goes to the superclass, and its result
     * is returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int itemId = item.getItemId();

        boolean handled = true;

        switch (itemId)
        {
            case R.id.action_sortby:
                createAndShowSortDialog();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Initialize sort fields with default values.
     *
     * @param fields object to hold sort fields.
     * @param labels object to hold sort labels.
     */
    protected void initSortFields(
            int sortFieldsResId,
            int sortLabelsResId,
            List<OrderByParam> fields,
            List<String> labels)
    {
        // The two array resources are parallel: entry i of the fields array is parsed into an
        // OrderByParam and paired with label i.
        final Resources resources = getResources();
        final String[] sortFields =
                resources.getStringArray(sortFieldsResId);

        final String[] sortLabels =
                resources.getStringArray(sortLabelsResId);

        // Throws IllegalArgumentException when the arrays differ in length, before anything is
        // added to the lists.
        Validate.isTrue(sortFields.length == sortLabels.length);

        for (int i = 0;
             i < sortFields.length;
             ++i)
        {
            // Values are appended, so the caller's lists should start empty if they are to line up
            // with the resource arrays.
            fields.add(OrderByParam.valueOf(sortFields[i]));
            labels.add(sortLabels[i]);
        }
    }

    /**
     * Default implementation of {@link #initSortFields(int, int, List, List)}. Call can be
     * overridden if needed.
     *
     * @param fields
     * @param labels
     */
    protected void initSortFields(
            List<OrderByParam> fields,
            List<String> labels)
    {
        // The default uses R.array.sort_fields and R.array.sort_labels. Subclasses override this
        // method to offer other sort choices.
        BaseListFragment.this.initSortFields(R.array.sort_fields,
                                             R.array.sort_labels,
                                             fields,
                                             labels);
    }

    /**
     * Obtain sort preference key used to load/persist sort order from/to session preferences.
     *
     * @return optional sort preference key
     */
    protected String getSortPreferenceKey()
    {
        // A null key turns persistence off: reloadSortPreference loads nothing and setSort writes
        // nothing.
        return null;
    }

    /**
     * Reloads last sort order from saved session preferences.
     *
     * @return true if last sort order was loaded successfully.
     */
    protected boolean reloadSortPreference()
    {
        // Returns true only when a key exists and the stored value yields a non-null order.
        // Otherwise this.sort is left as it was.
        boolean orderChanged = false;

        final String key = getSortPreferenceKey();
        if (null != key)
        {
            // Called from onCreate, so the session preferences are reached through the attached
            // activity.
            OrderByParam order =
                    OrderByParam.valueOf(PreferenceKeys.getSessionPreferences(getActivity()).getString(key,
                                                                                                       null));
            if (null != order)
            {
                orderChanged = true;
                this.sort = order;
            }
        }

        return orderChanged;
    }

    /**
     * Obtain OrderByParam.
     *
     * @return sort order for content
     */
    public final OrderByParam getSort()
    {
        return this.sort;
    }

    /**
     * Sets the sort order, persists it and notifies the listener if it changed.
     */
    public final void setSort(final OrderByParam sort)
    {
        // process only if sort really changed
        if (!ObjectUtils.equals(this.sort,
                                sort))
        {
            // ObjectUtils.equals treats two nulls as equal, so setting the same order twice
            // neither persists it nor notifies the listener.
            this.sort = sort;

            // 2. persist sort order

            final String key = getSortPreferenceKey();
            if (null != key)
            {
                // When a key is present, sort must be non-null here because toString is called on
                // it. The application context is used, so the write does not depend on an attached
                // activity. apply() writes asynchronously.
                PreferenceKeys.getSessionPreferences(ContentApplication.appCtx())
                              .edit()
                              .putString(key,
                                         sort.toString())
                              .apply();
            }

            // 3. notify listener

            onSortChanged(sort);
        }
    }

    /**
     * Called when the sort order changed.
     *
     * @param sort
     */
    protected void onSortChanged(final OrderByParam sort)
    {
        // empty
    }

    /**
     * Creates and display sort dialog.
     */
    protected void createAndShowSortDialog()
    {
        // 1. get sort fields and labels

        final List<OrderByParam> sorts = new ArrayList<>();
        final List<String> labels = new ArrayList<>();

        // The lists are filled by the overridable two-argument initSortFields. The size check
        // below therefore guards overrides as well.
        BaseListFragment.this.initSortFields(sorts,
                                             labels);

        Validate.isTrue(sorts.size() == labels.size());

        // 2. prepare adapter

        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getActivity(),
                                   R.layout.sort_dialog_list_item,
                                   R.id.dialog_list_item,
                                   labels);

        // 3. set sort selection

        final int sortIdx = sorts.indexOf(getSort());

        // 4. build and show dialog

        final DialogInterface.OnClickListener sortDialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int which)
            {
                // The dialog is dismissed before setSort. A pick that matches the current order
                // only closes the dialog.
                dialog.dismiss();

                // which indexes sorts directly, because the adapter holds the labels in the same
                // order.
                BaseListFragment.this.setSort(sorts.get(which));
            }
        };

        // sortIdx is -1 when the current sort is null or is not among the offered fields.
        AlertDialog.builder(this.getActivity())
                .setTitle(R.string.sort_dialog_title)
                .setSingleChoiceItems(adapter,
                                      sortIdx,
                                      sortDialogClickListener)
                .show();
    }
}
