package com.oracle.content.mobile.android;

import android.app.Activity;
import android.widget.ListView;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ContentServer;

/**
 * A test of the app against a fresh stand-in server. Each class runs in its own JVM (a fresh app
 * process), so each holds one test method.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String url() {
        return "http://127.0.0.1:" + server.getPort() + "/cs/idcplg";
    }

    /** Signs in as jdoe and waits for the libraries to be listed. */
    protected LibraryActivity signedIn() {
        LibraryActivity library = AppDriver.follow(AppDriver.signIn(url(), "jdoe", "welcome1"), LibraryActivity.class);
        ListView list = (ListView) AppDriver.find(library, android.R.id.list);
        AppDriver.waitFor("the libraries", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return library;
    }
}
