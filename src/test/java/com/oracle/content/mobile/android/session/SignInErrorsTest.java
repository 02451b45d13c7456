/*
 * Checks two ways the login form refuses a server. A URL whose port has no listener ends in the
 * generic login failure, and a blank or whitespace-only server is stopped before any request.
 * error() reads the form's error text and returns an empty string while the error view is hidden,
 * so the wait can keep polling until the message appears.
 */
package com.oracle.content.mobile.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.net.ServerSocket;

import org.junit.Test;

public class SignInErrorsTest extends AppTest {
    @Test
    public void blankServerIsRefusedOnTheFormAndAServerThatDoesNotAnswerGivesTheConnectionError() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port. Closing the socket at once leaves that
        // port with no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Activity login = AppDriver.signIn("http://127.0.0.1:" + closedPort + "/cs/idcplg", "jdoe", "welcome1");
        AppDriver.waitFor("the connection error", () -> error(login).equals(login.getString(R.string.login_failed)));

        AppDriver.type(login, R.id.account_settings_server_edittext, "");
        // An empty field keeps Sign In disabled. The next step uses spaces to get past that and
        // reach the check made on click.
        assertFalse("Sign In with no server", AppDriver.find(login, R.id.oracle_button_ok).isEnabled());
        AppDriver.type(login, R.id.account_settings_server_edittext, "   ");
        AppDriver.click(login, R.id.oracle_button_ok);
        assertEquals(login.getString(R.string.login_error_input_invalid_server), error(login));
        assertFalse(login.isFinishing());
    }

    private static String error(Activity login) {
        return AppDriver.shown(login, R.id.account_settings_error_textview)
                ? AppDriver.text(AppDriver.find(login, R.id.account_settings_error_textview)) : "";
    }
}
