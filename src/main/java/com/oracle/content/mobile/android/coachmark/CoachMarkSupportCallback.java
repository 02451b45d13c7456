package com.oracle.content.mobile.android.coachmark;

import android.app.Activity;

/**
 * Callback used by CoachMarkManager to get the Activity
 */
public interface CoachMarkSupportCallback {

    /**
     * Called once, after the last queued container has closed.
     */
    public void onCoachMarksDismissed();

    /**
     * Returns an Activity
     */
    public Activity getCoachMarkActivity();
}
