/*
 * Drives adding an account by swapping two fragments in the content area: a settings form tagged
 * "create-account-fragment" and a progress view tagged "login-progress-fragment". The Done button
 * asks the form to validate and start login, and the form's onEditDone callback hides the action
 * bar and shows the progress view. Login results arrive as LoginEvent on the event bus, which is
 * registered in onCreate and unregistered in onDestroy. SUCCESS starts the default startup screen
 * and finishes, OAUTH_SUCCEEDED shows the progress view again, and any other result reopens the
 * form with the same profile and that result.
 */
package com.oracle.content.mobile.android.application;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.DoneDiscardActivity;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.LoginAccountFragment;
import com.oracle.content.mobile.android.session.LoginEvent;
import com.oracle.content.mobile.android.session.LoginProgressFragment;
import com.oracle.content.mobile.android.session.LoginTask;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.logging.Logger;

/**
 * An activity for adding a new account. This activity reuses {@link
 * LoginAccountFragment} and {@link LoginProgressFragment} to login
 * to a new account. Upon login failure, the data is put back into the
 * {@link LoginAccountFragment}.
 */
public final class AddAccountActivity extends DoneDiscardActivity implements LoginAccountFragment.AccountSettingsCallback {

    protected static final Logger LOG = LogUtil.getLogger(AddAccountActivity.class);

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before any login starts so that onLoginResult receives LoginEvent.
        BusProvider.eventBus().register(this);
        // Cached here because onCreate calls invokeAccountSettings, which uses it, a few lines
        // later.
        actionBar = getSupportActionBar();
        // On first creation, opens the form with an empty profile and no earlier result, so no
        // error is shown at first. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            invokeAccountSettings(new ConnectionProfile(), null);
        }
    }

    @Override
    protected int getDoneButtonText() {
        return R.string.button_add;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.eventBus().unregister(this);
    }

    @Subscribe
    public final void onLoginResult(LoginEvent event) {
        handleLoginResult(event.result, event.task.getProfile());
    }

    /**
     * For example, CANCELLED or a failed login falls to default and rebuilds the form from the
     * task's profile.
     */
    private void handleLoginResult(LoginTask.LoginResult result, ConnectionProfile profile) {
        switch (result) {
            case SUCCESS:
                startActivity(IntentGenerator.buildDefaultStartupIntent(ContentApplication.from(this), false));
                finish();
                break;
            case OAUTH_SUCCEEDED:
                onEditDone(profile);
                break;
            default:
                invokeAccountSettings(profile, result);
                break;
        }

    }

    private void invokeAccountSettings(ConnectionProfile profile, LoginTask.LoginResult result) {
        actionBar.show();
        LoginAccountFragment fragment = LoginAccountFragment.newInstance(profile, result, false);
        // The replace leaves one fragment in android.R.id.content. commitAllowingStateLoss lets a
        // late result swap fragments even after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
            fragment, "create-account-fragment").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        LoginProgressFragment loginProgressFragment =
            (LoginProgressFragment)getSupportFragmentManager().findFragmentByTag("login-progress-fragment");
        if (loginProgressFragment != null) {
            // The progress view is removed first. A CANCELLED event is then passed through the
            // normal result path, which reopens the form with the profile the task was using.
            getSupportFragmentManager().beginTransaction().remove(loginProgressFragment).commit();
            onLoginResult(new LoginEvent(loginProgressFragment.getTask(), LoginTask.LoginResult.CANCELLED));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDone() {
        // Found by the tag used in invokeAccountSettings. While the progress view is showing there
        // is no such fragment, so Done does nothing.
        LoginAccountFragment loginAccountFragment = (LoginAccountFragment) getSupportFragmentManager()
            .findFragmentByTag("create-account-fragment");
        if (loginAccountFragment != null) {
            loginAccountFragment.verifyDataAndStartLogin();
        }
    }

    @Override
    public void onConnectionDetailsValidationFailed() {
        // The bar is shown again so the user can correct the entries and press Done once more.
        actionBar.show();
    }

    @Override
    public void onEditDone(ConnectionProfile profile) {
        actionBar.hide();
        LoginProgressFragment fragment = LoginProgressFragment.newInstance(profile, false, true);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, fragment, "login-progress-fragment")
            .commitAllowingStateLoss();
    }


}
