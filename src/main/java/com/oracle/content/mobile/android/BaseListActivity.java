package com.oracle.content.mobile.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.oracle.content.mobile.R;

public abstract class BaseListActivity extends AthenaActivity
{
   public static final String LIST_FRAGMENT_TAG = "list_fragment";

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.list_activity);

      FragmentManager fragmentManager = getSupportFragmentManager();
      Fragment fragment = fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
      // After recreation the fragment manager restores the tagged fragment; adding one only when
      // it is missing avoids a duplicate.
      if (fragment == null)
      {
         fragment = onCreateFragment(savedInstanceState);
         fragmentManager.beginTransaction().add(R.id.list_container, fragment, LIST_FRAGMENT_TAG).commit();
      }
   }

   /**
    * Called only when no fragment with LIST_FRAGMENT_TAG exists yet.
    */
   protected abstract BaseItemListFragment onCreateFragment(Bundle savedInstanceState);
}
