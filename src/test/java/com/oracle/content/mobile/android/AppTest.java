package com.oracle.content.mobile.android;

import android.app.Activity;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.oracle.content.mobile.android.application.AddAccountActivity;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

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

    /** The answer (HDA text) of a service run on the stand-in as jdoe, e.g. hda("IdcService=DOC_INFO&dID=2"). */
    protected String hda(String query) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(url() + "?" + query).openConnection();
        call.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdoe:welcome1".getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in as jdoe and waits for the libraries to be listed. */
    protected LibraryActivity signedIn() {
        LibraryActivity library = AppDriver.follow(AppDriver.signIn(url(), "jdoe", "welcome1"), LibraryActivity.class);
        ListView list = (ListView) AppDriver.find(library, android.R.id.list);
        AppDriver.waitFor("the libraries", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return library;
    }

    /** Adds asmith's account "Second" on the add-account form and follows to its libraries. */
    protected LibraryActivity addSecondAccount(AddAccountActivity add) {
        AppDriver.type(add, R.id.account_settings_account_name_edittext, "Second");
        AppDriver.type(add, R.id.account_settings_server_edittext, url());
        AppDriver.type(add, R.id.account_settings_username_edittext, "asmith");
        AppDriver.type(add, R.id.account_settings_password_edittext, "welcome2");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done)); // again after the http warning
        return AppDriver.follow(add, LibraryActivity.class);
    }
}
