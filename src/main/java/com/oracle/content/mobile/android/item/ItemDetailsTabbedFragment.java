package com.oracle.content.mobile.android.item;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.coachmark.CoachMarkManager;
import com.oracle.content.mobile.android.coachmark.CoachMarkSupportCallback;
import com.oracle.content.mobile.android.coachmark.Target;
import com.oracle.content.mobile.android.coachmark.ViewTarget;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;

/**
 * Parent fragment that contains the item's details fragments.
 * <p/>
 * This fragment must be hosted by an {@link ItemDetailsActivity}, which supplies the tab layout.
 */
public final class ItemDetailsTabbedFragment extends BaseFragment implements CoachMarkSupportCallback {

    /**
     * Item handled by this fragment.
     */
    private Item item;

    /**
     * Optional and null when the arguments carry none.
     */
    private RequestContext requestContext;

    /**
     * Pager adapter.
     */
    protected ItemDetailsPagerAdapter pagerAdapter;

    /**
     * Main pager control.
     */
    private ViewPager viewPager;
    private CoachMarkManager coachMarkManager = null;
    /**
     * -1 means no initial tab, and goToTab then leaves the pager on its first page.
     */
    private int initialTabId = -1;

    /**
     * Pager page change listener.
     */
    private final ViewPager.OnPageChangeListener pagerPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Each selection is broadcast on the scoped bus with both the position and the
            // adapter's item id for that page.
            scopedBus.post(new ItemDetailsPageSelectedEvent(position, pagerAdapter.getItemId(position)));
        }
    };

    public static ItemDetailsTabbedFragment newInstance(Item item, RequestContext context, int initialTabId) {

        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", item);
        // Stored only when non-negative. onCreate falls back to -1 when the key is absent.
        if (initialTabId > -1) {
            args.putSerializable("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialTabId);
        }
        if (context != null) {
            args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", context);
        }
        ItemDetailsTabbedFragment fragment = new ItemDetailsTabbedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets pager adapter.
     *
     * @return pager adapter.
     */
    public FragmentPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle status) {
        super.onCreate(status);

        Bundle args = getArguments();
        item = (Item) args.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        if (args.containsKey("oracle.wcc.intent.extra.REQUEST_CONTEXT")) {
            requestContext = (RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        }
        initialTabId = args.getInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", -1);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle status) {
        View view = inflater.inflate(R.layout.item_details_pager, container, false);

        // Get the pager adapter.
        pagerAdapter = ContentApplication.appCtx().createItemDetailsPagerAdapter(getActivity(), getChildFragmentManager(), item, requestContext);

        // Setup the view pager
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerPageChangeListener);

        // Setup the tab layout
        TabLayout tabLayout = ((ItemDetailsActivity) getActivity()).getTabLayout();
        // Done after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);

        // Show the coach mark tutorial, if applicable
        String showCoachMark = item.isFile() ?
                "pref_key_show_file_properties_coach_mark_toggle" :
                "pref_key_show_folder_properties_coach_mark_toggle";

        // Shown only while the file or folder preference allows it.
        if (CoachMarkManager.showCoachMarks(getActivity(), showCoachMark) && tabLayout != null) {
            List<Target> targets = new ArrayList<Target>();
            targets.add(new ViewTarget(getString(R.string.coach_marks_properties_tabs), tabLayout, 
                    ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW));
            addCoachMarks(targets);
        }
        // Runs last because it needs both pagerAdapter and viewPager set.
        goToTab(initialTabId);

        return view;
    }

    /**
     * Navigates to the tab with the supplied id.
     *
     * @param tabId tab id to navigate to.
     */
    public void goToTab(int tabId) {
        // Unknown ids and -1 give -1, so no navigation happens. Otherwise the move is animated.
        int page = pagerAdapter.getTabIndexId(tabId);
        if (page > -1) {
            viewPager.setCurrentItem(page, true);
        }
    }

    /**
     * Adds supplied targets to the coach mark system.
     *
     * @param targets Targets to add
     */
    public void addCoachMarks(List<Target> targets) {
        //Check to see if a coach mark system has been started
        if (coachMarkManager == null) {
            //If it hasn't, then create one and add the layout to the screen
            int height = CoachMarkManager.calculateNavBarHeight(getActivity());
            String showCoachMark = item.isFile() ?
                    "pref_key_show_file_properties_coach_mark_toggle" :
                    "pref_key_show_folder_properties_coach_mark_toggle";
            // The first call creates the manager and adds its layout to the window decor. It uses
            // the same file or folder preference key as onCreateView.
            coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);

            coachMarkManager.addCoachMarkContainerView(true, targets, height,
                    14, showCoachMark);

            //Display the coach marks on screen.
            coachMarkManager.displayCoachMarks();
        } else {
            // Later calls reuse the existing layout and insert the new targets at index 0.
            coachMarkManager.addTargetsToCoachMarkLayout(0, targets);
        }
    }

    public void onAddCoachMarks(List<Target> targets) {
        addCoachMarks(targets);
    }

    @Override
    public void onCoachMarksDismissed() {
    }

    @Override
    public Activity getCoachMarkActivity() {
        // May be null while the fragment is not attached.
        return getActivity();
    }
}
