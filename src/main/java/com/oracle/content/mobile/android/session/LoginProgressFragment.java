/*
 * Starts one LoginTask through TaskManager when the fragment is created, and shows a progress
 * layout while it runs. The profile, the new-password flag and the switch-accounts flag come from
 * the arguments, and extras are forwarded when the host is a LoginActivity. Keeping the instance
 * across configuration changes prevents a second task, and destroying the fragment cancels the
 * task. LoginActivity calls getTask when back is pressed, to report the cancellation against this
 * task.
 */
package com.oracle.content.mobile.android.session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.TaskManager;

public final class LoginProgressFragment extends BaseLoginFragment
{
    public static final String TAG = "login-progress-fragment";
    
    private static final String ARG_IS_NEW_PASSWORD = "isNewPassword";
    private static final String ARG_SWITCH_ACCOUNTS = "switchAccounts";
    
    private LoginTask loginTask;

    public static LoginProgressFragment newInstance(ConnectionProfile profile, boolean isNewPassword, boolean switchAccounts)
    {
        final LoginProgressFragment fragment = new LoginProgressFragment();
        final Bundle args = createArgs(profile);
        
        args.putBoolean(ARG_IS_NEW_PASSWORD, isNewPassword);
        args.putBoolean(ARG_SWITCH_ACCOUNTS, switchAccounts);
        
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Because the instance is retained, onCreate does not run again on rotation, so no second
        // login task is started.
        setRetainInstance(true);
        
        Bundle loginExtras = null;
        
        // Launch extras are forwarded only from a LoginActivity host; any other host passes null.
        if(getActivity() instanceof LoginActivity)
        {
            LoginActivity loginActivity = (LoginActivity)getActivity();
            loginExtras = loginActivity.getLoginExtras();
        }

        loginTask = TaskManager.instance().executeLoginTask(connectionProfile, getArguments().getBoolean(ARG_IS_NEW_PASSWORD), getArguments().getBoolean(ARG_SWITCH_ACCOUNTS), loginExtras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_progress, container, false);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This runs when the fragment is finally destroyed, including when LoginActivity removes
        // it on back press, and cancels the running login.
        loginTask.cancel(true);
    }
    
    public LoginTask getTask()
    {
        return loginTask;
    }
}
