/*
 * Shows a progress screen while a SignoutTask runs. The same task is kept across configuration
 * changes through the retained non-configuration instance, and the activity opens login when the
 * task reports completion.
 */
package com.oracle.content.mobile.android.session;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.application.TaskManager;

public final class SignoutActivity extends Activity {

    private SignoutTask signoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_progress);
        //reuse the login progress layout.
        final TextView progressText = (TextView) findViewById(R.id.login_status_text);
        progressText.setText(R.string.signout_wait);
        initTask();
    }

    private void initTask() {
        // A recreated activity reuses the running task and points it at this new instance, so
        // onSignoutComplete reaches a live activity instead of starting the cleanup twice.
        if (getLastNonConfigurationInstance() != null) {
            signoutTask = (SignoutTask) getLastNonConfigurationInstance();
            signoutTask.setContext(this);
        } else {
            signoutTask = TaskManager.instance().createSignoutTask(this);
            signoutTask.execute();
        }
    }

    @Override
    public SignoutTask onRetainNonConfigurationInstance() {
        return signoutTask;
    }

    /**
     * Called by the task when it is completed.
     */
    void onSignoutComplete() {
        // Closes this screen before the login screen opens.
        finish();
        IntentGenerator.invokeLogin(this, false);
    }

    /**
     * Back is ignored, so the user stays on this screen until the cleanup finishes.
     */
    @Override
    public void onBackPressed() {
        //cannot back out of the sign out activity.
    }
}
