/*
 * Signs into a live server through AppDriver, follows to the library screen, waits until its list
 * has rows and prints both screens' titles and rows.
 */
package com.oracle.content.mobile.android;

import android.app.Activity;
import android.widget.ListView;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start on its Robolectric host (not part of the test run; see README):
 * mvn -q test -Dtest=AppHost -Dserver=http://127.0.0.1:8080 -Duser=jdoe -Dpassword=welcome1
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {
    @Test
    public void start() {
        // Server, user and password come from system properties, falling back to the shown
        // defaults when one is unset.
        Activity login = AppDriver.signIn(System.getProperty("server", "http://127.0.0.1:8080"),
                System.getProperty("user", "jdoe"), System.getProperty("password", "welcome1"));
        print(login);
        Activity library = AppDriver.follow(login, LibraryActivity.class);
        ListView list = (ListView) AppDriver.find(library, android.R.id.list);
        // Waits for a count above zero, since a missing or empty adapter means the libraries
        // haven't loaded.
        AppDriver.waitFor("the libraries", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        print(library);
    }

    private static void print(Activity activity) {
        for (String line : AppDriver.screen(activity)) {
            System.out.println(line);
        }
    }
}
