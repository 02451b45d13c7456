/*
 * Acts as an invisible step behind a notification tap and finishes in every case. It cancels the
 * notification named by EXTRA_NOTIFICATION_ID. It then starts the file action intent wrapped in
 * Intent.EXTRA_INTENT, but only when the action is allowed and a handling activity exists.
 */
package com.oracle.content.mobile.android.application;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oracle.content.mobile.android.download.DownloadedFileIntentUtils;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class NotificationActivity extends Activity {
  private static final Logger LOG = LogUtil.getLogger(NotificationActivity.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    // -1 is the default for a missing extra, so no notification is cancelled when the id is
    // absent.
    int notificationId = intent.getIntExtra(IIntentCode.EXTRA_NOTIFICATION_ID, -1);
    if (notificationId != -1) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(notificationId);
    }

    Intent value = intent.getParcelableExtra(Intent.EXTRA_INTENT);

    if (value == null) {
      LOG.log(Level.SEVERE, "A file action intent must be passed");
    }
    else if (!DownloadedFileIntentUtils.isFileActionAllowed(intent.getAction())) {
      LOG.log(Level.WARNING, "This file action is not allowed");
    }
    else if (DownloadedFileIntentUtils.verifyActivityIsAvailable(this, value, false)) {
      // NEW_TASK lets the target open in its own task, since this activity finishes right after
      // starting it.
      value.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      DownloadedFileIntentUtils.startFileActionActivity(this, value);
    }

    finish();
  }
}
