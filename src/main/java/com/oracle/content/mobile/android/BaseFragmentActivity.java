package com.oracle.content.mobile.android;

import android.support.v7.app.AppCompatActivity;

import com.oracle.content.mobile.android.session.SecurityManager;
import com.oracle.content.mobile.android.session.ServerAccountManager;
import com.oracle.mobile.android.async.ScopedBus;

/**
 * Activity base that pauses its bus and reports pause, resume and stop to SecurityManager.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity
{
   public final ScopedBus scopedBus = new ScopedBus();

   protected String accountId = null;

   @Override
   protected void onPause()
   {
      super.onPause();
      scopedBus.pause();
      SecurityManager.instance().onPaused(this);
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      scopedBus.resume();
      SecurityManager.instance().onResumed(this);
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      SecurityManager.instance().onStopped(this);
   }

   public String getAccountId()
   {
      // Same lazy fallback as BaseFragment; if the lookup returns null, the next call tries again.
      if (accountId == null)
         accountId = ServerAccountManager.getLastAccessedAccountId();

      return accountId;
   }

   protected void setAccountId(String accountId)
   {
      this.accountId = accountId;
   }
}
