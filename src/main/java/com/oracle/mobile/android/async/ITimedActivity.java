/*
 * Target of CallbackTimerTask, which passes the id it was built with.
 */
package com.oracle.mobile.android.async;

public interface ITimedActivity {
    public void onTimedActivityExecute(int timedActivityId);
}
