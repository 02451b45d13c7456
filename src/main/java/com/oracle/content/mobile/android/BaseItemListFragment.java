package com.oracle.content.mobile.android;

import android.os.Bundle;
import android.view.View;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.IItemListAdapter;
import com.oracle.mobile.android.async.CallbackTimerTask;
import com.oracle.mobile.android.async.ITimedActivity;
import com.oracle.mobile.android.ui.BoilerplateView;

import java.util.Timer;

public abstract class BaseItemListFragment extends BaseListFragment implements ITimedActivity
{
   private Timer timer;

   @Override
   public void onViewCreated(View v, Bundle savedInstanceState)
   {
      super.onViewCreated(v, savedInstanceState);

      // Long click checks an item and starts action mode; subclasses that return no handler get
      // neither.
      final ActionModeHandler actionModeHandler = getActionModeHandler();
      if (actionModeHandler != null)
      {
         listView.setMultiChoiceModeListener(actionModeHandler);
         listView.setOnItemLongClickListener(actionModeHandler);
      }
   }

   protected abstract IItemListAdapter getListAdapter();

   protected abstract ActionModeHandler getActionModeHandler();

   @Override
   protected BoilerplateView.BoilerplateViewData getBoilerplateViewData()
   {
      return getListAdapter();
   }

   @Override
   protected void setListsAdapter()
   {
      listView.setAdapter(getListAdapter());
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // The refresh timer runs only when folderListing_show_friendly_date is true.
      if (isTimerEnabled())
      {
         // A new Timer is made on each resume because a cancelled Timer cannot be reused; the
         // daemon flag keeps it from holding the process alive.
         timer = new Timer("athena-list-timer-thread", true);
         CallbackTimerTask timerTask = new CallbackTimerTask(this);
         // The first run comes after 60 s and then repeats every 60 s (60 * 1000 ms).
         timer.schedule(timerTask, 60 * 1000, 60 * 1000);
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();

      // Uses the same resource check as onResume, so timer is non-null here whenever it was
      // started.
      if (isTimerEnabled())
         timer.cancel();
   }

   protected final boolean isTimerEnabled()
   {
      return getResources().getBoolean(R.bool.folderListing_show_friendly_date);
   }

   @Override
   public final void onTimedActivityExecute(int executionId)
   {
      //The timer executes on a background thread, so the ui is updated on the main thread
      getActivity().runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            IItemListAdapter adapter = getListAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
      });
   }
}
