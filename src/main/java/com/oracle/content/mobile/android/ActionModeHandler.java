package com.oracle.content.mobile.android;

import android.os.Parcelable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.oracle.content.mobile.android.util.ListViewUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class ActionModeHandler implements ActionMode.Callback, AbsListView.MultiChoiceModeListener, AdapterView.OnItemLongClickListener
{
   /**
    * Bus listener that ends action mode while the nav drawer is open and puts the checked rows
    * back when it closes, unless the user navigated away in between.
    */
   private final Object navDrawerListener = new Object()
   {
      @Subscribe
      public void onNavOpened(SlideOutNavigation.OpenEvent event)
      {
         if (actionMode != null)
         {
            // Save the list state before finish(), because finishing the action mode clears the
            // checked items.
            savedListViewState = getListView().onSaveInstanceState();
            actionMode.finish();
         }
      }

      @Subscribe
      public void onNavClosed(SlideOutNavigation.CloseEvent event)
      {
         // Restores the checks saved when the drawer opened; nothing happens if none were saved or
         // they were dropped on navigation.
         if (savedListViewState != null)
         {
            getListView().onRestoreInstanceState(savedListViewState);
            savedListViewState = null;
         }
      }

      @Subscribe
      public void onNavigationAway(SlideOutNavigation.NavigationEvent event)
      {
         // Navigating away drops the saved state, so a later close event does not restore old
         // checks.
         savedListViewState = null;
      }
   };
   private final int menuRes;
   private ActionMode actionMode = null;
   private Parcelable savedListViewState = null;

   protected ActionModeHandler(AthenaActivity activity, int menuRes)
   {
      this.menuRes = menuRes;
      activity.scopedBus.register(navDrawerListener);
   }

   protected abstract AbsListView getListView();

   protected final boolean hasCheckedItems()
   {
      return getListView().getCheckedItemCount() > 0;
   }

   protected final <T> List<T> getCheckedItems()
   {
      return ListViewUtil.getCheckedItems(getListView());
   }

   private void notifyAdapter(boolean inActionMode)
   {
      final ListAdapter listAdapter = getListView().getAdapter();
      if (listAdapter instanceof ActionModeListener)
         ((ActionModeListener) listAdapter).onActionModeStateChanged(inActionMode);
   }

   @Override
   public final boolean onCreateActionMode(ActionMode actionMode, Menu menu)
   {
      this.actionMode = actionMode;

      actionMode.getMenuInflater().inflate(menuRes, menu);
      notifyAdapter(true);

      return true;
   }

   @Override
   public final void onDestroyActionMode(ActionMode actionMode)
   {
      this.actionMode = null;

      notifyAdapter(false);
   }

   @Override
   public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked)
   {
      // Refresh the menu only while something is checked; when the last item is unchecked, the
      // list view ends the modal mode itself.
      if (hasCheckedItems())
         actionMode.invalidate();
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
   {
      // Checking an item starts the modal multi-choice action mode; returning true consumes the
      // long click.
      getListView().setItemChecked(position, true);

      return true;
   }

   public void finish()
   {
      // Does nothing when no action mode is active.
      if (actionMode != null)
         actionMode.finish();
   }
}
