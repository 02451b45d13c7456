package com.oracle.content.mobile.android;

import android.app.Activity;

import com.oracle.content.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WrongPasswordTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getPort() + "/cs/idcplg";
    }

    @Test
    public void wrongPasswordIsRefusedOnTheSignInForm() {
        Activity login = AppDriver.signIn(url(), "jdoe", "nope");
        AppDriver.waitFor("the invalid-credentials error", () -> AppDriver.shown(login, R.id.account_settings_error_textview) && AppDriver.text(AppDriver.find(login, R.id.account_settings_error_textview))
                .equals(login.getString(R.string.login_failed_invalid_credentials)));
    }
}
