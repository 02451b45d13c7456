/*
 * Signs in with a wrong password and waits until the sign-in form shows its error view holding the
 * invalid-credentials message from the app's own resources.
 */
package com.oracle.content.mobile.android;

import android.app.Activity;

import com.oracle.content.mobile.R;

import org.junit.Test;

public class WrongPasswordTest extends AppTest {
    @Test
    public void wrongPasswordIsRefusedOnTheSignInForm() {
        Activity login = AppDriver.signIn(url(), "jdoe", "nope");
        AppDriver.waitFor("the invalid-credentials error", () -> AppDriver.shown(login, R.id.account_settings_error_textview)
                && AppDriver.text(AppDriver.find(login, R.id.account_settings_error_textview)).equals(login.getString(R.string.login_failed_invalid_credentials)));
    }
}
