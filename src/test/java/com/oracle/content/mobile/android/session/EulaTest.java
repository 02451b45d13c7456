/*
 * Starts the login screen twice in a row. The first time it shows the bundled terms page, and
 * declining closes the screen without ever showing the sign-in form. The second start asks for the
 * terms again, and accepting them brings up the sign-in form and hides the terms view. eula()
 * starts LoginActivity and returns only once the terms view is shown, so callers can assert on it
 * at once.
 */
package com.oracle.content.mobile.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EulaTest extends AppTest {
    @Test
    public void declinedEulaKeepsTheUserOutAcceptedOneLeadsToSignIn() {
        Activity login = eula();
        assertEquals("file:///android_asset/legal/terms_of_use.html",
                shadowOf((WebView) AppDriver.find(login, R.id.eula_webview)).getLastLoadedUrl());

        // Cancel alone does not leave the screen; it opens a dialog, and only that dialog's OK
        // button makes the activity finish.
        AppDriver.click(login, R.id.oracle_button_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick(); // "Close"
        assertTrue(login.isFinishing());
        assertFalse(AppDriver.shown(login, R.id.account_settings_server_edittext));

        Activity again = eula(); // the next start asks again
        // Accepting is checked on a fresh start, so it also shows that the earlier decline did not
        // count as acceptance.
        AppDriver.click(again, R.id.oracle_button_ok);
        AppDriver.waitFor("the sign-in form", () -> AppDriver.shown(again, R.id.account_settings_server_edittext));
        assertFalse(AppDriver.shown(again, R.id.eula_webview));
    }

    private static Activity eula() {
        Activity login = AppDriver.start(LoginActivity.class, null);
        AppDriver.waitFor("the EULA", () -> AppDriver.shown(login, R.id.eula_webview));
        return login;
    }
}
