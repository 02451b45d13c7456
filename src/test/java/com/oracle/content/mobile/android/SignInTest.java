package com.oracle.content.mobile.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.oracle.content.mobile.R;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInTest {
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
    public void signInLandsOnTheLibraries() {
        Activity library = AppDriver.follow(AppDriver.signIn(url(), "jdoe", "welcome1"), LibraryActivity.class);
        ListView list = (ListView) AppDriver.find(library, android.R.id.list);
        AppDriver.waitFor("the libraries", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(String.join("\n", AppDriver.screen(library)), String.join("\n", AppDriver.screen(library)).contains("Projects"));
    }
}
