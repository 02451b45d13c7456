/*
 * Lists the children of a top-level folder chosen by a filter in the action bar's list navigation,
 * and overlays coach marks that explain the screen. The subclass supplies the filter array. The
 * selected filter's folder alias is the source for the parent id, which getParentResourceId builds
 * and caches; choosing another filter clears that cache and rebuilds the item list. Coach marks
 * appear in two ways. After an ItemsRetrievedEvent arrives, they use the current row count and the
 * two preference toggles. On the first onResume after the activity is created, they use the flags
 * restored from saved state. onCoachMarksDismissed clears those flags so a later save stores
 * nothing as pending.
 */
package com.oracle.content.mobile.android.folder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.coachmark.ActionBarItemTarget;
import com.oracle.content.mobile.android.coachmark.CenterTarget;
import com.oracle.content.mobile.android.coachmark.CoachMarkManager;
import com.oracle.content.mobile.android.coachmark.CoachMarkSupportCallback;
import com.oracle.content.mobile.android.coachmark.ListViewTarget;
import com.oracle.content.mobile.android.coachmark.ScreenCornerTarget;
import com.oracle.content.mobile.android.coachmark.Target;
import com.oracle.content.mobile.android.coachmark.ViewTarget;
import com.oracle.content.mobile.android.item.async.ItemsRetrievedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;

public abstract class BrowseFragment extends ChildItemsFragment implements CoachMarkSupportCallback
{
    private static final String EXTRA_SELECTED_NAVIGATION_INDEX = "athena.browse.selectedNavigationIndex";

    private ResourceId parentResourceId;

    /**
     * Set at the end of onActivityCreated and cleared by the next onResume, so restored coach
     * marks are shown once per activity creation, not on every resume.
     */
    private boolean activityNewlyCreated = false;

    /**
     * Registered on scopedBus in the constructor; its only job is to rerun the coach mark logic
     * after items are retrieved.
     */
    private final Object eventHandler = new Object()
    {
        @Subscribe
        public void onItemRetrievedEvent(ItemsRetrievedEvent itemsRetrievedEvent)
        {
            displayCoachMarksAfterItemsRetrieved();
        }
    };

    private static final String EXTRA_DISPLAY_MAIN_COACH_MARKS = "athena.browse.display.main.coachMarks";
    private static final String EXTRA_DISPLAY_CONTENTS_COACH_MARKS = "athena.browse.display.contents.coachMarks";
    private static final String EXTRA_NUM_ROWS_COACH_MARKS = "athena.browse.coachMarks.numRows";

    /**
     * Pending coach mark state; it survives recreation through the saved-state bundle and is reset
     * to false, false and -1 when the user dismisses the marks.
     */
    private boolean showMainCoachMarks = false;
    private boolean showContentsCoachMarks = false;
    private int coachMarkNumRows;

    /**
     * Order matches the navigation list, so filters[i] is the filter at spinner position i.
     */
    protected final BrowseFilterAdapter.BrowseFilter[] filters;
    protected BrowseFilterAdapter.BrowseFilter filter;

    protected BrowseFragment(BrowseFilterAdapter.BrowseFilter[] filters)
    {
        super();
        this.filters = filters;
        // The first filter is the default, so an empty array fails here with
        // ArrayIndexOutOfBoundsException.
        this.filter = this.filters[0];
        scopedBus.register(eventHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setSubtitle(filter.getLabel());
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        ab.setListNavigationCallbacks(new BrowseFilterAdapter(ab.getThemedContext(), filters, getFilterHeading()),
                                      new FilterListener());

        if (null != savedInstanceState)
        {
            // Restores the previously selected position; FilterListener switches the filter only
            // if that position holds a different filter.
            ab.setSelectedNavigationItem(savedInstanceState.getInt(EXTRA_SELECTED_NAVIGATION_INDEX));
            showMainCoachMarks = savedInstanceState.getBoolean(EXTRA_DISPLAY_MAIN_COACH_MARKS);
            showContentsCoachMarks = savedInstanceState.getBoolean(EXTRA_DISPLAY_CONTENTS_COACH_MARKS);
            // These are the flags saved as still pending; onResume passes them to
            // displayCoachMarks.
            coachMarkNumRows = savedInstanceState.getInt(EXTRA_NUM_ROWS_COACH_MARKS);
        }

        activityNewlyCreated = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ( activityNewlyCreated )
        {
            displayCoachMarks(showMainCoachMarks, showContentsCoachMarks, coachMarkNumRows);
            activityNewlyCreated = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Insure that if the host activity goes to landscape then comes back, the same tab is shown
        FragmentActivity activity = getActivity();
        outState.putInt(EXTRA_SELECTED_NAVIGATION_INDEX, getSupportActionBar().getSelectedNavigationIndex());

        // Coach mark keys are written only while marks are pending; otherwise onActivityCreated
        // reads the Bundle defaults false, false and 0.
        if ( showMainCoachMarks || showContentsCoachMarks )
        {
            // Save whether coach marks are still pending according to the preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The saved flags come from the preferences rather than the fields, so a mark the user
            // has switched off since it was shown is not restored; a missing key counts as true.
            boolean showMainCoachMarksNew = preferences.getBoolean("pref_key_show_browse_main_coach_mark_toggle", true);
            boolean showContentsCoachMarksNew = preferences.getBoolean("pref_key_show_browse_contents_coach_mark_toggle", true);

            outState.putBoolean(EXTRA_DISPLAY_MAIN_COACH_MARKS, showMainCoachMarksNew);
            outState.putBoolean(EXTRA_DISPLAY_CONTENTS_COACH_MARKS, showContentsCoachMarksNew);
            outState.putInt(EXTRA_NUM_ROWS_COACH_MARKS, coachMarkNumRows);
        }
    }


    @Override
    protected ResourceId getParentResourceId()
    {
        // Built lazily from the account and the current filter's folder alias, then cached until
        // onFilterChanged clears it.
        if (null == parentResourceId)
        {
            parentResourceId = new ResourceId(getAccountId(), filter.getFolderAlias());
        }
        return parentResourceId;
    }

    protected void onFilterChanged(BrowseFilterAdapter.BrowseFilter filter)
    {
        // Cleared first, so every later step that asks for the parent id gets the new filter's
        // folder.
        parentResourceId = null;
        reloadSortPreference();
        getSupportActionBar().setSubtitle(filter.getLabel());
        invalidateOptionsMenu();
        recreateItemListManager();
    }

    @Override
    protected void showFolderFromList(Folder folder)
    {
        final ArrayList<Folder> breadcrumbs = new ArrayList<Folder>();
        // The breadcrumb trail starts with a root folder built from the browse parent's id and
        // titled with the Browse screen name.
        Folder topFolder = new Folder(getAccountId(), getParentResourceId().id, ContentApplication.appCtx().isCloud());
        topFolder.setName(getString(R.string.navigation_and_screen_title_browse));
        breadcrumbs.add(topFolder);

        startActivity(ContentApplication.appCtx().getIntentGenerator()
                .buildFolderChildrenIntent(getActivity(), folder, breadcrumbs, requestContext));
    }

    private void displayCoachMarksAfterItemsRetrieved()
    {
        // The row count is taken after retrieval; for example, 0 rows keeps the contents marks off
        // even when their preference is on.
        coachMarkNumRows = getItemListManager().size();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showMainCoachMarks = preferences.getBoolean("pref_key_show_browse_main_coach_mark_toggle", true);
        // Contents coach marks only make sense when there are rows
        showContentsCoachMarks = preferences.getBoolean("pref_key_show_browse_contents_coach_mark_toggle", true) && coachMarkNumRows > 0;

        displayCoachMarks(showMainCoachMarks, showContentsCoachMarks, coachMarkNumRows);
    }

    private void displayCoachMarks(boolean showMainCoachMarks, boolean showContentsCoachMarks, int coachMarkNumRows)
    {
        // Nothing is built unless the manager is enabled and at least one of the two sets is
        // wanted.
        if ( !CoachMarkManager.isDisabled() && (showMainCoachMarks || showContentsCoachMarks) )
        {
            int navbarHeight = CoachMarkManager.calculateNavBarHeight(getActivity());
            CoachMarkManager coachMarkManager = new CoachMarkManager(this,
                                                                     CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);

            // For Main coach marks
            List<Target> mainTargets = new ArrayList<Target>(2);
            if ( showMainCoachMarks )
            {
                FragmentActivity activity = getActivity();

                mainTargets.add(
                        new ActionBarItemTarget(getString(R.string.coach_marks_listing_nav_btn), activity,
                                                ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW));

                Target target;
                // When the user can add a folder or file, the mark points at the floating action
                // button; otherwise it points at the bottom-right corner, sized by the FAB
                // dimension rounded to whole pixels, with the "add icon missing" text.
                if ( canCreateFolder() || canCreateFile() )
                {
                    target = new ViewTarget(getString(R.string.coach_marks_listing_add_icon_visible),
                                            m_fabHandler.getFAB(), ViewTarget.CoachMarkLocationEnum.TOP_MIDDLE_OF_VIEW);
                }
                else
                {
                    float fabSize = getActivity().getResources().getDimension(R.dimen.md_fab_size);
                    target = new ScreenCornerTarget(getString(R.string.coach_marks_listing_add_icon_missing),
                                                    ScreenCornerTarget.ScreenLocationEnum.BOTTOM_RIGHT,
                                                    Math.round(fabSize));
                }

                mainTargets.add(target);
            }

            // For coach marks for Contents
            List<Target> contentsTargets = new ArrayList<Target>(3);
            if ( showContentsCoachMarks && this.coachMarkNumRows > 0 )
            {
                int row = 0;
                // One row puts the marks on row 0 below its items; two or more put them on row 1
                // above them, so 5 rows gives row 1 with TOP_LEFT and TOP_RIGHT.
                if ( coachMarkNumRows == 1 )
                {
                    row = 0;
                }
                else
                {
                    row = 1;
                }

                ViewTarget.CoachMarkLocationEnum itemLocation = coachMarkNumRows == 1 ?
                                                                ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW :
                                                                ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW;

                // Preview image
                ListViewTarget listViewTargetPreview = new ListViewTarget(
                        getString(R.string.coach_marks_listing_thumbnail), listView, row,
                        itemLocation);

                // Info icon
                itemLocation = coachMarkNumRows == 1 ?
                               ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW :
                               ViewTarget.CoachMarkLocationEnum.TOP_RIGHT_OF_VIEW;

                ListViewTarget listViewTargetInfo = new ListViewTarget(
                        getString(R.string.coach_marks_listing_info_icon), listView, row,
                        itemLocation);
                listViewTargetInfo.setClearTarget(true);

                // Row
                Target rowTarget = null;
                // A single row gets the general row message as a centred target instead of one
                // anchored below the row.
                if ( coachMarkNumRows > 1 )
                {
                    rowTarget = new ListViewTarget(getString(R.string.coach_marks_listing_row),
                                                   listView, row, ViewTarget.CoachMarkLocationEnum.BOTTOM_MIDDLE_OF_VIEW);
                }
                else
                {
                    rowTarget = new CenterTarget(getString(R.string.coach_marks_listing_row_general), 1.5f);
                }

                // Preview image
                contentsTargets.add(listViewTargetPreview);
                // Info icon
                contentsTargets.add(listViewTargetInfo);
                // Row
                contentsTargets.add(rowTarget);
            }

            // Navigation icon/switcher in ActionBar (for Main)
            if ( showMainCoachMarks )
            {
                int menuResource = 14;
                // Main marks sit on the bottom only when no contents marks are built: main alone
                // gives true, and both sets give false.
                boolean targetsOnBottom = !(showContentsCoachMarks && contentsTargets.size() >= 1);  // Add Icon
                // The preference key passed here is the same one read back in onSaveInstanceState
                // and displayCoachMarksAfterItemsRetrieved.
                coachMarkManager.addCoachMarkContainerView(targetsOnBottom, mainTargets, navbarHeight, menuResource,
                                                           "pref_key_show_browse_main_coach_mark_toggle");
            }

            // List rows (for Contents)
            if ( contentsTargets.size() > 0 )
            {
                int menuResource = 14;
                boolean targetsOnBottom = true;
                coachMarkManager.addCoachMarkContainerView(targetsOnBottom, contentsTargets, navbarHeight, menuResource,
                                                           "pref_key_show_browse_contents_coach_mark_toggle");
            }

            // One call shows whichever containers were added above.
            coachMarkManager.displayCoachMarks();
        }
    }


    public void onCoachMarksDismissed()
    {
        showMainCoachMarks = false;
        showContentsCoachMarks = false;
        // -1, like 0, fails the coachMarkNumRows > 0 test, so no contents marks are built until a
        // retrieval sets a fresh count.
        coachMarkNumRows = -1;
    }

    public Activity getCoachMarkActivity()
    {
        // Delegates to getActivity, so it returns null once the fragment is detached.
        return getActivity();
    }

    protected abstract int getFilterHeading();

    private final class FilterListener implements ActionBar.OnNavigationListener
    {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long l)
        {
            // Compares references: reselecting the current filter changes nothing, and only a
            // different filter clears the parent id and reloads.
            if (filter != filters[itemPosition])
            {
                filter = filters[itemPosition];
                onFilterChanged(filter);
            }
            // Every selection is reported as handled, including ones that change nothing.
            return true;
        }
    }
}
