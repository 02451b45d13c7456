/*
 * Each run looks up the weakly held target and calls onTimedActivityExecute with the id given at
 * construction, which is 0 by default; failures are contained so the Timer keeps going.
 */
package com.oracle.mobile.android.async;

import com.oracle.mobile.android.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timer task that calls back an <code>ITimedActivity</code> held through a WeakReference,
 * cancelling itself once the callback is gone.
 */
public class CallbackTimerTask extends TimerTask {

    private static final Logger LOG = LogUtil.getLogger(CallbackTimerTask.class);

    private WeakReference<ITimedActivity> callbackReference = null;
    private int m_iTimedActivityId = 0;

    public CallbackTimerTask(ITimedActivity act) {
        this(act, 0);
    }

    public CallbackTimerTask(ITimedActivity act, int timedCallbackId) {
        super();
        callbackReference = new WeakReference<ITimedActivity>(act);
        m_iTimedActivityId = timedCallbackId;
    }

    public void run() {
        try {
            final ITimedActivity theTimedActivity = callbackReference.get();
            if (theTimedActivity == null) {
                // cancel() only stops later runs of this task; the timer still serves its other
                // tasks.
                this.cancel();
                return;
            }
            theTimedActivity.onTimedActivityExecute(m_iTimedActivityId);
        } catch (Exception ex) {
            // Exceptions are logged rather than thrown, since an uncaught exception in a TimerTask
            // ends the Timer thread and every later task on it.
            LOG.log(Level.SEVERE,
                    "Unable to execute timer on the given callback handler. The UI was not updated properly.",
                    ex);
        }
    }
}
