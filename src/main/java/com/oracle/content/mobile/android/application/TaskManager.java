/*
 * Base for the application's task factory, reached through instance() from the current
 * ContentApplication. It keeps at most one tracked login task. Synchronized methods start a new
 * task only when none is tracked or the tracked one is cancelled or finished, and release the slot
 * when that same task reports completion. The other factory methods return new, unstarted tasks
 * for the caller to run.
 */
package com.oracle.content.mobile.android.application;

import android.os.AsyncTask;
import android.os.Bundle;

import com.oracle.content.mobile.android.offline.OfflineFileDeleteAllTask;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.LoginTask;
import com.oracle.content.mobile.android.session.SignoutActivity;
import com.oracle.content.mobile.android.session.SignoutTask;

public abstract class TaskManager {
    protected final ContentApplication app;

    /** Base Application Task manager constructor. */
    protected TaskManager(ContentApplication appCtx) {
        app = appCtx;
    }


    /** Get the task manager for the application associated with the current process. */
    public static TaskManager instance() {
        return ContentApplication.appCtx().getTaskManager();
    }

    // Login Task Ops
    protected LoginTask loginTask;

    /**
     * While a login task is still pending or running, every caller receives that same instance and
     * the new arguments are ignored; only an empty, cancelled or finished slot gets a fresh task
     * from createLoginTask, which is then executed at once.
     */
    public synchronized LoginTask executeLoginTask(ConnectionProfile profile, boolean updateUi, boolean useCached, Bundle extras) {
        if (loginTask == null || loginTask.isCancelled() || loginTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loginTask = createLoginTask(profile, updateUi, useCached, extras);
            loginTask.execute();
        }
        return loginTask;
    }

    /**
     * Overridable hook so subclasses can supply their own LoginTask type; executeLoginTask starts
     * whatever it returns.
     */
    protected LoginTask createLoginTask(ConnectionProfile profile, boolean updateUi, boolean useCached, Bundle extras) {
        return new LoginTask(profile, updateUi, useCached, extras);
    }

    public synchronized void onLoginTaskCompleted(LoginTask task) {
        // Only the currently tracked task releases the slot.
        if (task == loginTask) {
            loginTask = null;
        }
    }

    public DeleteAccountTask createDeleteAccountTask(String username) {
        return new DeleteAccountTask(username);
    }

    public SignoutTask createSignoutTask(SignoutActivity activity) {
        return new SignoutTask(activity);
    }

    public OfflineFileDeleteAllTask createOfflineFileDeleteAllTask() {
        return new OfflineFileDeleteAllTask(app);
    }
}
