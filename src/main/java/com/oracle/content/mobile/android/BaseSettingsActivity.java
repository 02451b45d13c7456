package com.oracle.content.mobile.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts one settings screen: the preference fragment from onCreateFragment fills the content view.
 * The screen has no drawer, and Up closes it.
 */
public abstract class BaseSettingsActivity extends AthenaActivity
{
   private static final String SETTINGS_FRAGMENT_TAG = "settings_fragment";

   protected BaseSettingsActivity()
   {
      super(false);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Preference fragments are framework fragments, so the framework fragment manager hosts it.
      FragmentManager fragmentManager = getFragmentManager();
      Fragment fragment = fragmentManager.findFragmentByTag(SETTINGS_FRAGMENT_TAG);
      // After recreation the fragment manager restores the tagged fragment.
      if (fragment == null)
      {
         fragment = onCreateFragment(savedInstanceState);
         fragmentManager.beginTransaction().add(android.R.id.content, fragment, SETTINGS_FRAGMENT_TAG).commit();
      }
   }

   /**
    * Called only when no fragment with SETTINGS_FRAGMENT_TAG exists yet.
    */
   protected abstract BasePreferenceFragment onCreateFragment(Bundle savedInstanceState);

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (item.getItemId() == android.R.id.home)
      {
         finish();
         return true;
      }

      return super.onOptionsItemSelected(item);
   }
}
