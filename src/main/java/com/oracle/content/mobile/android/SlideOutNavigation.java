/*
 * Builds and runs the app's navigation drawer and wires it into a hosting activity.
 * createContentView inflates the drawer layout, inflates the activity's own page layout into its
 * content stub, and fills one ListView that swaps between a navigation-item adapter and an
 * accounts adapter. Opening or closing the left drawer posts OpenEvent or CloseEvent on the shared
 * bus, saves and then restores action bar state, and makes a screen-reader announcement. The host
 * must call createContentView before the other methods, which rely on drawerLayout and the
 * adapters, and must forward its lifecycle, options-menu and back-press calls here.
 */
package com.oracle.content.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.AddAccountActivity;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.application.SettingsActivity;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.image.AvatarImageUpdated;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

/**
 * This class manages the behavior of the slide out navigation drawer for the app and displays
 * the necessary accounts/menu items for switching between areas of the app. The hosting
 * activity provides the drawer id for its page through getNavigationItemId.
 */
public final class SlideOutNavigation
{
    /**
     * Posted on the shared event bus when the left drawer has opened; the private constructor
     * keeps creation inside this class.
     */
    public static class OpenEvent extends BaseEvent
    {
        private OpenEvent(final SlideOutNavigation slideOutNavigation)
        {
            super(slideOutNavigation);
        }
    }

    /**
     * Posted on the shared event bus when the left drawer has closed.
     */
    public static class CloseEvent extends BaseEvent
    {
        private CloseEvent(final SlideOutNavigation slideOutNavigation)
        {
            super(slideOutNavigation);
        }
    }

    /**
     * Posted just before the activity of a tapped navigation item is started, carrying that item
     * so subscribers know the destination.
     */
    public static class NavigationEvent extends BaseEvent
    {
        private final SlideOutNavigationItem m_target;

        private NavigationEvent(
                final SlideOutNavigation slideOutNavigation,
                final SlideOutNavigationItem target)
        {
            super(slideOutNavigation);
            m_target = target;
        }

        public SlideOutNavigationItem getTarget()
        {
            return m_target;
        }
    }

    /**
     * Common base of the drawer events. Its private constructor can only be reached from code
     * nested in this class, so no outside subclass can exist. getActivity reads the drawer's
     * private activity field directly.
     */
    public static abstract class BaseEvent
    {
        private final SlideOutNavigation slideOutNavigation;

        private BaseEvent(final SlideOutNavigation slideOutNavigation)
        {
            this.slideOutNavigation = slideOutNavigation;
        }

        public final SlideOutNavigation getSlideOutNavigation()
        {
            return this.slideOutNavigation;
        }

        public final AthenaActivity getActivity()
        {
            return getSlideOutNavigation().activity;
        }
    }

    /**
     * Limits setDisplayOptions to the title and custom-view bits, so the drawer never changes
     * other action bar flags when it opens or closes.
     */
    private static final int DISPLAY_MASK = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;


    /**
     * Activity tied to the drawer menu
     */
    private final AthenaActivity activity;

    /**
     * This adapter and adapterAccounts take turns on the single navigationMenuListView; see
     * switchListAdapter.
     */
    private SlideOutNavigationAdapterNavItems adapterNavItems;

    private SlideOutNavigationAdapterAccounts adapterAccounts;

    /**
     * Stays null until initNavigationMenu runs; isOpened returns false while it is null.
     */
    private View navigationDrawer = null;
    private ListView navigationMenuListView = null;

    private DrawerLayout drawerLayout;

    /**
     * Non-null only when the activity's createDrawerToggle returned true; onOptionsItemSelected,
     * onPostCreate and onConfigurationChanged check for null.
     */
    private ActionBarDrawerToggle drawerToggle;

    private SlideOutNavigationListenerNavItems menuListenerNavItems;
    private SlideOutNavigationListenerAccountItems menuListenerAccountItems;


    /**
     * Constructor
     *
     * @param activity Activity tied to the drawer menu instance
     */
    public SlideOutNavigation(final AthenaActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Registering on the activity's scoped bus is what lets onAvatarUpdated receive
     * AvatarImageUpdated events.
     */
    public void onActivityCreated(final AthenaActivity athenaActivity)
    {
        athenaActivity.scopedBus.register(this);
    }

    /**
     * Called to inflate the view hierarchy for this object and its subobjects.
     */
    protected DrawerLayout createContentView(final int drawerLayoutId)
    {
        // Inflated with no parent; the returned layout is handed back to the caller as the
        // activity's root view.
        this.drawerLayout = (DrawerLayout) this.activity.getLayoutInflater().inflate(R.layout.slideout_menu, null);
        this.drawerLayout.setDrawerTitle(Gravity.LEFT,
                                         this.activity.getString(R.string.screen_reader_navigation_menu_title));

        // With a toggle, the toggle becomes the drawer listener and forwards each open or close to
        // drawerListener after its own handling, so the action bar icon animates and the events
        // still fire. Without one, drawerListener is installed directly. setDrawerListener keeps a
        // single listener, so only one path is active.
        if (activity.createDrawerToggle())
        {
            drawerToggle = new ActionBarDrawerToggle(this.activity,
                                                     this.drawerLayout,
                                                     R.string.screen_reader_navigation_menu_open,
                                                     R.string.screen_reader_navigation_menu_close)
            {
                @Override
                public void onDrawerOpened(
                        final View drawerView)
                {
                    super.onDrawerOpened(drawerView);
                    drawerListener.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(
                        final View drawerView)
                {
                    super.onDrawerClosed(drawerView);
                    drawerListener.onDrawerClosed(drawerView);
                }
            };

            this.drawerLayout.setDrawerListener(this.drawerToggle);
        }
        else
        {
            this.drawerLayout.setDrawerListener(this.drawerListener);
        }

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                                          Gravity.LEFT);

        // The page layout id from the caller replaces the stub, putting the activity's content
        // inside the drawer layout beside the menu.
        final ViewStub stub = (ViewStub) this.drawerLayout.findViewById(R.id.content_stub);
        stub.setLayoutResource(drawerLayoutId);
        stub.inflate();

        // Must come after drawerLayout is assigned, because it looks up nav_drawer inside it.
        initNavigationMenu();

        return this.drawerLayout;
    }

    private void initNavigationMenu()
    {
        this.navigationDrawer = this.drawerLayout.findViewById(R.id.nav_drawer);

        // The navigation adapter comes from the application, given the activity's own navigation
        // item id.
        this.adapterNavItems = ContentApplication.appCtx().getNavigationAdapter(this.activity,
                                                                                this.activity.getNavigationItemId());

        this.adapterAccounts = new SlideOutNavigationAdapterAccounts(this.activity);

        this.menuListenerNavItems = new SlideOutNavigationListenerNavItems();
        this.menuListenerAccountItems = new SlideOutNavigationListenerAccountItems();

        this.navigationMenuListView = (ListView) this.navigationDrawer.findViewById(R.id.slideout_menu_list);

        // The drawer always starts on the navigation list, not the accounts list.
        switchListAdapter(false);
        refreshUserProfile();
    }

    /**
     * Adapter, content description and click listener are switched together, so clicks are read by
     * the listener that matches the visible list. The description includes an item count for
     * screen readers.
     */
    private void switchListAdapter(boolean showAccountAdapter)
    {
        if (showAccountAdapter)
        {
            this.navigationMenuListView.setAdapter(this.adapterAccounts);
            this.navigationMenuListView.setContentDescription(this.activity.getString(R.string.screen_reader_navigation_account_menu_content_desc,
                                                                                      this.adapterAccounts.numAvailableAccounts()));
            this.navigationMenuListView.setOnItemClickListener(this.menuListenerAccountItems);
        }
        else
        {
            this.navigationMenuListView.setAdapter(this.adapterNavItems);
            this.navigationMenuListView.setContentDescription(this.activity.getString(R.string.screen_reader_navigation_menu_content_desc,
                                                                                      this.adapterNavItems.getScreenReaderNumItems()));
            this.navigationMenuListView.setOnItemClickListener(this.menuListenerNavItems);
        }
    }

    public void refreshUserProfile()
    {
        refreshUserProfile(false);
    }

    /**
     * If the sync server is not initialized, both adapters get a null user instead of the error.
     * forceUpdate is passed through unchanged.
     */
    public void refreshUserProfile(final boolean forceUpdate)
    {
        try
        {
            final User mWCUser = SyncClientManager.getClient().getUserService().getCurrentUser();
            this.adapterNavItems.setCurrentUser(mWCUser, forceUpdate);
            this.adapterAccounts.setCurrentUser(mWCUser, forceUpdate);
        }
        catch (ServerNotInitializedException e)
        {
            this.adapterNavItems.setCurrentUser(null, forceUpdate);
            this.adapterAccounts.setCurrentUser(null, forceUpdate);
        }
    }

    /**
     * The home item is always reported as handled, even when nothing changes. For example, with no
     * toggle and both drawers closed, home does nothing yet returns true, so the activity does no
     * other home handling.
     */
    protected boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;

        // the home button closes an open drawer or opens the navigation drawer
        if (item.getItemId() == android.R.id.home)
        {
            if (isAnySideOpened())
            {
                closeMenu();
            }
            else if (drawerToggle != null)
            {
                this.drawerLayout.openDrawer(this.navigationDrawer);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Returns true only when a drawer was open and got closed, so the activity falls back to
     * normal back behaviour otherwise.
     */
    protected boolean onBackPressed()
    {
        boolean handled = false;
        if (isAnySideOpened())
        {
            closeMenu();
            handled = true;
        }
        return handled;
    }

    protected void closeMenu()
    {
        // Closes drawers on both edges, not only the navigation drawer.
        this.drawerLayout.closeDrawers();
    }

    private void doAccessibilityAnnouncement(final String announce)
    {
        this.activity.getWindow().getDecorView().announceForAccessibility(announce);
    }

    /**
     * Checks only the navigation drawer; isAnySideOpened also counts a right-side drawer.
     */
    public boolean isOpened()
    {
        boolean opened = false;
        if (this.navigationDrawer != null)
        {
            opened = this.drawerLayout.isDrawerOpen(this.navigationDrawer);
        }
        return opened;
    }

    public boolean isAnySideOpened()
    {
        return this.drawerLayout.isDrawerOpen(Gravity.LEFT) ||
                this.drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * syncState matches the toggle indicator to the current drawer state. If the drawer is already
     * open at this point, the open handling is replayed so the action bar and OpenEvent match what
     * is shown.
     */
    protected void onPostCreate()
    {
        if (this.drawerToggle != null)
        {
            this.drawerToggle.syncState();
        }

        if (this.isOpened())
        {
            this.drawerListener.onDrawerOpened(this.navigationDrawer);
        }
    }

    protected void onConfigurationChanged(
            final Configuration newConfig)
    {
        if (this.drawerToggle != null)
        {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The adapters reload only when AccountDAO.initCacheAsync returns true.
     */
    public void onResume()
    {
        if (AccountDAO.initCacheAsync())
        {
            this.adapterAccounts.refreshData();
            this.adapterNavItems.refreshData();
        }
    }

    /**
     * Removes accountObserver from the content resolver.
     */
    public void onPause()
    {
        this.activity.getContentResolver().unregisterContentObserver(this.accountObserver);
    }

    /**
     * Forces the update so the adapters redraw even when the current user object is the same.
     */
    @Subscribe
    public void onAvatarUpdated(final AvatarImageUpdated e)
    {
        refreshUserProfile(true);
    }

    // Listeners

    private final ContentObserver accountObserver = new ContentObserver(null)
    {
        // The one-argument form forwards to the two-argument form with a null uri, so both paths
        // share one handler.
        @Override
        public void onChange(
                boolean selfChange)
        {
            onChange(selfChange,
                     null);
        }

        @Override
        public void onChange(
                boolean selfChange,
                Uri uri)
        {
            // With a null handler, content changes can arrive off the main thread. The refresh is
            // posted to the UI thread because adapterAccounts backs a ListView.
            SlideOutNavigation.this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SlideOutNavigation.this.adapterAccounts.refreshData();
                }
            });
        }
    };

    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
    {
        // Action bar state saved in onDrawerOpened and put back in onDrawerClosed, so a close only
        // restores correctly after a matching open.
        private int abDisplayOptions;
        private int abNavigationMode;

        private int getGravity(final View drawerView)
        {
            return ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
        }

        @Override
        public void onDrawerClosed(
                final View drawerView)
        {
            // Only the left navigation drawer changes the action bar or posts events; drawers on
            // other edges return early.
            if (getGravity(drawerView) != Gravity.LEFT)
            {
                return;
            }

            BusProvider.eventBus().post(new CloseEvent(SlideOutNavigation.this));

            ActionBar ab = SlideOutNavigation.this.activity.getSupportActionBar();

            // Only the masked bits are restored. For example, if title was hidden and the custom
            // view shown before opening, they return to that state.
            ab.setDisplayOptions(this.abDisplayOptions,
                                 SlideOutNavigation.DISPLAY_MASK);
            ab.setNavigationMode(this.abNavigationMode);

            // Rebuilds the options menu so it reflects the drawer's new state.
            SlideOutNavigation.this.activity.supportInvalidateOptionsMenu();

            doAccessibilityAnnouncement(SlideOutNavigation.this.activity.getString(R.string.screen_reader_navigation_menu_closed));
        }

        @Override
        public void onDrawerOpened(
                final View drawerView)
        {
            if (getGravity(drawerView) != Gravity.LEFT)
            {
                return;
            }

            BusProvider.eventBus().post(new OpenEvent(SlideOutNavigation.this));

            ActionBar ab = SlideOutNavigation.this.activity.getSupportActionBar();

            this.abDisplayOptions = ab.getDisplayOptions();
            this.abNavigationMode = ab.getNavigationMode();

            // While the drawer is open the title is shown, the custom view is hidden and standard
            // navigation mode is used.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
                                 SlideOutNavigation.DISPLAY_MASK);
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            SlideOutNavigation.this.activity.supportInvalidateOptionsMenu();

            doAccessibilityAnnouncement(SlideOutNavigation.this.activity.getString(R.string.screen_reader_navigation_menu_opened));
        }
    };

    private final class SlideOutNavigationListenerNavItems implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id)
        {
            final Object navObj = parent.getItemAtPosition(position);
            // Row 0 is the header that swaps to the accounts list and leaves the drawer open;
            // other rows act only if they hold a SlideOutNavigationItem.
            if (position == 0)
            {
                switchListAdapter(true);
            }
            else if (navObj instanceof SlideOutNavigationItem)
            {
                closeMenu();
                final SlideOutNavigationItem navItem = (SlideOutNavigationItem) navObj;
                // The event goes out before the activity starts, so subscribers see it first; the
                // page transition animation is then turned off.
                BusProvider.eventBus().post(new NavigationEvent(SlideOutNavigation.this,
                                                                navItem));
                final Intent intent = navItem.getIntent();

                SlideOutNavigation.this.activity.startActivity(intent);

                // turn off activity animation
                SlideOutNavigation.this.activity.overridePendingTransition(0,
                                                                           0);
            }
        }
    }

    private final class SlideOutNavigationListenerAccountItems implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id)
        {
            // In the accounts list, row 0 swaps back to the navigation list; any other row closes
            // the drawer first.
            if (position == 0)
            {
                switchListAdapter(false);
            }
            else
            {
                closeMenu();
                final Object navObj = parent.getItemAtPosition(position);
                // A ConnectionProfile row starts login for that profile, with the switch-account
                // flag set in the bundle.
                if (navObj instanceof ConnectionProfile)
                {
                    final ConnectionProfile cp = (ConnectionProfile) navObj;
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("oracle.wcc.intent.extra.ACCOUNT",
                                           cp);
                    bundle.putBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT",
                                      true);
                    IntentGenerator.invokeLogin(SlideOutNavigation.this.activity,
                                                false,
                                                bundle);
                }
                else if (navObj.equals("ADD_ACCOUNT_OPTION"))
                {
                    // Rows holding the add-account marker string open AddAccountActivity.
                    Context context = SlideOutNavigation.this.activity;
                    Intent addAccount = new Intent(context,
                                                   AddAccountActivity.class);
                    context.startActivity(addAccount);
                }
                else if (navObj.equals("MANAGE_ACCOUNT_OPTION"))
                {
                    // Rows holding the manage-account marker string open SettingsActivity.
                    Context context = SlideOutNavigation.this.activity;
                    Intent slideOutManageAccounts = new Intent(context,
                                                               SettingsActivity.class);
                    context.startActivity(slideOutManageAccounts);
                }
            }
        }
    }
}
