package com.oracle.content.mobile.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.oracle.content.mobile.android.session.ServerAccountManager;
import com.oracle.mobile.android.async.ScopedBus;

import oracle.webcenter.sync.data.Item;

/**
 * Fragment base with a bus that pauses with it, and an account id that falls back to the last
 * accessed one.
 */
public abstract class BaseFragment extends Fragment
{
   protected final ScopedBus scopedBus = new ScopedBus();
   private String accountId = null;

   @Override
   public void onPause()
   {
      super.onPause();
      scopedBus.pause();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      scopedBus.resume();
   }

   public final AppCompatActivity getAppCompatActivity()
   {
      // The host must be an AppCompatActivity, or this cast throws ClassCastException.
      return (AppCompatActivity) getActivity();
   }

   public final ActionBar getSupportActionBar()
   {
      return getAppCompatActivity().getSupportActionBar();
   }

   public final BaseFragmentActivity getOracleActivity()
   {
      return (BaseFragmentActivity) getActivity();
   }

   public void invalidateOptionsMenu()
   {
      FragmentActivity activity = getActivity();
      if (activity != null)
         activity.invalidateOptionsMenu();
   }

   public static boolean updateDisplayedMetadata(final Item displayedItem, final Item newItem)
   {
      // The result is always true when nothing is shown and false for a null new item. Otherwise
      // it requires the same item, with either a non-shortcut replacing a shortcut or canReplace
      // agreeing.
      if (displayedItem == null)
         return true;

      if (newItem == null)
         return false;

      return newItem.isSame(displayedItem) && ((!newItem.isShortcut() && displayedItem.isShortcut()) || newItem.canReplace(displayedItem));
   }

   protected String getAccountId()
   {
      // The fallback is looked up lazily and cached; an explicit setAccountId takes precedence.
      if (accountId == null)
         accountId = ServerAccountManager.getLastAccessedAccountId();

      return accountId;
   }

   protected void setAccountId(String accountId)
   {
      this.accountId = accountId;
   }

   public interface OnFragmentChangedListener
   {
      void onFragmentItemChanged(Item item);
   }
}
