/*
 * Drives sign-in by replacing whatever is in the content area with the EULA, login progress,
 * account settings or password prompt fragment, according to each LoginTask result. Results arrive
 * as LoginEvent on the event bus, which is registered in onCreate and unregistered in onDestroy.
 * While the activity is inactive, the latest event is held in pausedEvent and replayed in
 * onPasscodeVerified. On success or offline fallback it starts the startup screen, or, when
 * launched with the internal EXECUTE_LOGIN action, returns that intent as the activity result.
 */
package com.oracle.content.mobile.android.session;

import android.content.Intent;
import android.os.Bundle;

import com.oracle.content.mobile.android.BaseFragmentActivity;
import com.oracle.content.mobile.android.application.AccountDeletedEvent;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.util.IntentUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public final class LoginActivity extends BaseFragmentActivity implements SecurityManager.PasscodeVerifiedCallback, ServerAccountManager.ConnectionProfileNotRequired, LoginAccountFragment.AccountSettingsCallback
{
    public static final String      EXTRA_LOGIN_USERNAME    = "login.username";
    public static final String      EXTRA_LOGIN_SERVER_URL  = "login.serverUrl";
    public static final int         REQUEST_LOGIN_RESULT = 47335;
    
    private Bundle loginExtras;
    
    /**
     * Becomes true only in onPasscodeVerified and false in onPause, so results that arrive after a
     * pause wait until the passcode is verified again.
     */
    private boolean active = false;
    /**
     * Holds only the most recent result; a newer event that arrives while inactive replaces an
     * older one.
     */
    private LoginEvent pausedEvent = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loginExtras = getIntent().getExtras();

        BusProvider.eventBus().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        BusProvider.eventBus().unregister(this);
    }
    
    public Bundle getLoginExtras()
    {
        return loginExtras;
    }
    
    private String getUsernameParam()
    {
        String usernameParam = null;
        if(loginExtras != null)
        {
            usernameParam = loginExtras.getString(EXTRA_LOGIN_USERNAME);
        }
        return usernameParam;
    }
    
    private String getConnectionUriParam()
    {
        String connectionUriParam = null;
        if(loginExtras != null)
        {
            connectionUriParam = loginExtras.getString(EXTRA_LOGIN_SERVER_URL);
        }
        return connectionUriParam;
    }
    
    /**
     * Defaults to true when there are no extras or the key is missing.
     */
    private boolean isSwitchAccounts()
    {
        boolean switchAccounts = true;
        if(loginExtras != null)
        {
            switchAccounts = loginExtras.getBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", true);
        }
        return switchAccounts;
    }
    
    private boolean isInternalInvoke()
    {
        return "oracle.wcc.intent.action.EXECUTE_LOGIN".equals(getIntent().getAction());
    }
    
    @Override
    public void onPasscodeVerified()
    {
        active = true;

        if(pausedEvent != null)
        {
            LoginEvent event = pausedEvent;
            // The field is cleared before replaying, so the same event is not handled twice.
            pausedEvent = null;
            onLoginResult(event);
        }
        else if(getSupportFragmentManager().findFragmentById(android.R.id.content) == null)
        {
            doLogin(null, false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        active = false;
    }

    @Subscribe
    public final void onLoginResult(LoginEvent event)
    {
        if(active)
        {
            // The task's profile can be null, for example with NO_CONNECTION_PROFILE;
            // handleLoginResult guards only isNew against that.
            handleLoginResult(event.result, event.task.getProfile());
        }
        else
        {
            pausedEvent = event;
        }
    }

    @Subscribe
    public void onAccountDeletedEvent(AccountDeletedEvent event)
    {
        // After an account is deleted, login is relaunched with the first remaining account, or
        // with no account when none remain.
        List<ConnectionProfile> connectionProfiles = AccountDAO.getAccounts();
        
        if(connectionProfiles.size() > 0)
        {
            ConnectionProfile profile = connectionProfiles.get(0);
            Bundle loginBundle = new Bundle();
            loginBundle.putSerializable("oracle.wcc.intent.extra.ACCOUNT", profile);
            IntentGenerator.invokeLogin(this, false, loginBundle);
        }
        else
        {
            IntentGenerator.invokeLogin(this, false, null);
        }
    }

    private void handleLoginResult(LoginTask.LoginResult result, ConnectionProfile profile)
    {
        boolean isNew = profile != null && profile.isNewAccount();

        switch(result)
        {
            case NO_CONNECTION_PROFILE:
            {
                // A blank profile is seeded with the username and server address from the launch
                // extras, which are null when absent.
                ConnectionProfile c = new ConnectionProfile();
                c.setUsername(getUsernameParam());
                c.setConnectionUri(getConnectionUriParam());
                invokeAccountSettings(c, null);
                break;
            }
            case REVOKED:
            {
                // Marking the profile revoked makes LoginAccountFragment.invokeOauthLogin take the
                // sign-out path instead of opening OAuth.
                profile.setAuthenticationRevoked();
                invokeAccountSettings(profile, result);
                break;
            }
            case CANCELLED:
            {
                if(isInternalInvoke())
                {
                    // A result is set only for internal launches; an external launch just
                    // finishes.
                    setResult(RESULT_CANCELED, null);
                }
                finish();
                break;
            }
            case SUCCESS:
            {
                invokeActivity(false);
                break;
            }
            case INVALID_CREDENTIALS:
            case OAUTH_REQUIRED:
            case INVALID_USER:
            {
                // A negative refresh rate is made positive before prompting; for example, -15
                // becomes 15.
                profile.setRefreshRate(Math.abs(profile.getRefreshRate()));
                requestUserPassword(profile, result);
                break;
            }
            case OAUTH_SUCCEEDED:
            {
                doLogin(profile, false);
                break;
            }
            default:
            {
                // For other failures, a new account goes back to the settings form with an error,
                // while an existing account opens in offline mode.
                if(isNew)
                {
                    invokeAccountSettings(profile, result);
                }
                else
                {
                    if(profile.getRefreshRate() == 555)
                    {
                        profile.setRefreshRate(0);
                    }
                    invokeActivity(true);
                }
            }
        }
    }

    private void invokeActivity(boolean offlineMode)
    {
        ContentApplication app = ContentApplication.from(this);
        
        // The offline flag is passed to the intent builder and also added as an extra on the built
        // intent.
        Intent intent = IntentGenerator.buildDefaultStartupIntent(app, offlineMode);
        
        intent.putExtra("oracle.wcc.intent.extra.OFFLINE_MODE", offlineMode);
        
        if(isInternalInvoke())
        {
            setResult(RESULT_OK, intent);
        }
        else
        {
            startActivity(intent);
        }
        finish();
    }

    private void invokeAccountSettings(ConnectionProfile connectionProfile, LoginTask.LoginResult result)
    {
        LoginAccountFragment accountFragment = LoginAccountFragment.newInstance(connectionProfile, result, true);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, accountFragment).commit();
    }

    /**
     * Without an accepted EULA, the EULA is shown instead; onEulaCompleted later calls back here
     * with no profile. Once past that check, the product tour is started on top of the progress
     * screen if a matching activity exists and the tour has not been completed.
     */
    private void doLogin(ConnectionProfile connectionProfile, boolean isNewPassword)
    {
        if(!PreferenceKeys.isEulaAccepted(this))
        {
            showEULA();
        }
        else
        {
            LoginProgressFragment progressFragment = LoginProgressFragment.newInstance(connectionProfile, isNewPassword, isSwitchAccounts());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, progressFragment, LoginProgressFragment.TAG).commit();

            Intent introIntent = new Intent("oracle.wcc.intent.action.PRODUCT_TOUR").setPackage(ContentApplication.appCtx().getPackageName()).addCategory("oracle.wcc.intent.category.HELP");
            if(IntentUtil.isIntentAvailable(this, introIntent) && !PreferenceKeys.isProductTourDone(this))
            {
                startActivity(introIntent);
            }
        }
    }

    private void showEULA()
    {
        EULAFragment eulaFragment = new EULAFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, eulaFragment, "eula-fragment").commit();
    }

    private void requestUserPassword(ConnectionProfile connectionProfile, LoginTask.LoginResult originalResult)
    {
        BaseProfileEditFragment connectionFragment = null;

        switch (connectionProfile.getAuthenticationType())
        {
            case Basic:
                // With no user id yet, the full form is shown so that both username and password
                // can be entered; with a user id, only the password is asked for.
                if (connectionProfile.getUserId() == null)
                {
                    //No user id yet: show the full form so username and password can be entered.
                    connectionFragment = LoginAccountFragment.newInstance(connectionProfile, originalResult, true);
                }
                else
                {
                    connectionFragment = PasswordPromptFragment.newInstance(connectionProfile, originalResult);
                }
                break;

            case Bearer:
                connectionFragment = LoginAccountFragment.newInstance(connectionProfile, originalResult, true);
                break;

            default:
                connectionFragment = null;
                break;
        }

        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, connectionFragment).commit();
    }


    @Override
    public void onBackPressed()
    {
        // Back during login removes the progress fragment, which cancels its task in onDestroy,
        // and feeds a CANCELLED result through onLoginResult; if the activity is active, that
        // finishes the activity.
        LoginProgressFragment progressFragment = (LoginProgressFragment)getSupportFragmentManager().findFragmentByTag(LoginProgressFragment.TAG);
        if(progressFragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(progressFragment).commit();
            onLoginResult(new LoginEvent(progressFragment.getTask(), LoginTask.LoginResult.CANCELLED));
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onEditDone(ConnectionProfile connectionProfile)
    {
        // Details from the form are treated as a new password for the login task.
        doLogin(connectionProfile, true);
    }

    @Override
    public void onConnectionDetailsValidationFailed()
    {
        //NO OP
    }
    
    @Override
    public void setDoneButtonEnabled(boolean enabled)
    {
        // just a NO OP stub
    }

    void onEulaCompleted(boolean accepted)
    {
        // Declining finishes the activity; accepting restarts login with no profile.
        if (accepted)
        {
            doLogin(null, false);
        }
        else
        {
            finish();
        }
    }
}
