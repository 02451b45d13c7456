/*
 * Carries a LoginTask and its result over the event bus to LoginActivity.onLoginResult.
 */
package com.oracle.content.mobile.android.session;

public final class LoginEvent
{
    public final LoginTask task;
    public final LoginTask.LoginResult result;

    public LoginEvent(LoginTask task, LoginTask.LoginResult result)
    {
        this.task = task;
        this.result = result;
    }
}
