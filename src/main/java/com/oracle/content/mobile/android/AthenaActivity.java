package com.oracle.content.mobile.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.oracle.content.mobile.android.download.InfectedFileFound;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.api.SyncFailure;
import com.squareup.otto.Subscribe;

/**
 * Activity base with an optional slide-out drawer; every drawer call below is skipped when the
 * drawer is disabled.
 */
public abstract class AthenaActivity extends BaseFragmentActivity
{
   private final SlideOutNavigation slideOutNavigation;

   protected AthenaActivity(boolean enableDrawer)
   {
      // A null drawer is the only "disabled" signal that the checks below test.
      this.slideOutNavigation = (enableDrawer) ? new SlideOutNavigation(this) : null;
   }

   protected AthenaActivity()
   {
      this(true);
   }

   public final boolean isDrawerEnabled()
   {
      return (slideOutNavigation != null);
   }

   public final boolean isDrawerOpened()
   {
      return (slideOutNavigation != null && slideOutNavigation.isOpened());
   }

   protected int getNavigationItemId()
   {
      // Default of -1 for subclasses that do not override it.
      return -1;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Shows sync failures and handles infected-file events for this activity.
      scopedBus.register(new BusNotificationHandler());

      if (isDrawerEnabled())
         slideOutNavigation.onActivityCreated(this);

      //Actionbar display options
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
         actionBar.setDisplayHomeAsUpEnabled(true);
   }

   @Override
   public void setContentView(int layoutResID)
   {
      // With the drawer enabled, the layout is wrapped in the drawer's content view before it is
      // set.
      if (isDrawerEnabled())
         super.setContentView(slideOutNavigation.createContentView(layoutResID));
      else
         super.setContentView(layoutResID);
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState)
   {
      super.onPostCreate(savedInstanceState);

      if (isDrawerEnabled())
         slideOutNavigation.onPostCreate();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);

      if (isDrawerEnabled())
         slideOutNavigation.onConfigurationChanged(newConfig);
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      if (isDrawerEnabled())
         slideOutNavigation.onResume();
   }

   @Override
   protected void onPause()
   {
      super.onPause();

      if (isDrawerEnabled())
         slideOutNavigation.onPause();
   }

   @Override
   public void onBackPressed()
   {
      // The drawer gets the back press first; the activity handles it only if the drawer is absent
      // or did not consume it.
      if (slideOutNavigation == null || !slideOutNavigation.onBackPressed())
         super.onBackPressed();
   }

   public boolean createDrawerToggle()
   {
      return true;
   }

   @Override
   public final boolean onPrepareOptionsMenu(Menu menu)
   {
      boolean result = super.onPrepareOptionsMenu(menu);

      // Every options item is hidden while the drawer is open, but the result from super is still
      // returned.
      if (isDrawerOpened())
      {
         for (int i = 0; i < menu.size(); i++)
         {
            menu.getItem(i).setVisible(false);
         }
      }

      return result;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // The drawer gets the first claim on option items; anything it does not consume goes to
      // super.
      if (isDrawerEnabled() && slideOutNavigation.onOptionsItemSelected(item))
         return true;

      return super.onOptionsItemSelected(item);
   }

   private final class BusNotificationHandler
   {
      @Subscribe
      public void onSyncTaskFailure(SyncFailure failure)
      {
         failure.showToast(AthenaActivity.this);
      }

      @Subscribe
      public void onInfectedFileFound(InfectedFileFound event)
      {
         ItemActions.handleInfectedFile(AthenaActivity.this, event.getFile());
      }
   }
}
