/*
 * Turns the passcode lock on from Settings with 1234 and checks it twice. Each time, the app is
 * left for longer than the lock delay, so the prompt appears. The first prompt refuses 1111 with
 * an error and closes on 1234. The second prompt takes five wrong entries, and only the fifth
 * starts the sign-out screen, which leads on to the login form. lockedOut() and enter() both idle
 * the main looper, so the dialogs and checks queued on the main thread run before the test
 * asserts.
 */
package com.oracle.content.mobile.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.application.SettingsActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import oracle.webcenter.content.android.LibraryActivity;

public class PasscodeLockTest extends AppTest {
    @Test
    public void afterTheLockDelayThePasscodeIsAskedWrongOnesAreRefusedAndFiveSignOut() throws Exception {
        LibraryActivity library = signedIn();
        AppDriver.navigate(library, R.id.navigation_settings);
        SettingsActivity settings = AppDriver.follow(library, SettingsActivity.class);
        AppDriver.tap(settings, android.R.id.list, settings.getString(R.string.pref_passcode_enable_title));
        // Idling lets the queued fragment transaction run, so the passcode dialog can be found by
        // its tag on the next line.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View set = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("change_passcode_dialog")).getView();
        ((TextView) set.findViewById(R.id.edit_passcode_new)).setText("1234");
        ((TextView) set.findViewById(R.id.edit_passcode_confirm)).setText("1234");
        set.findViewById(R.id.oracle_button_ok).performClick(); // the lock delay stays "Immediately" (5 s)

        // lockedOut() pauses the settings screen and leaves it paused, because the prompt covers
        // it.
        PasscodePromptActivity prompt = lockedOut(settings);
        enter(prompt, "1111");
        assertEquals(prompt.getString(R.string.enter_passcode_error), AppDriver.text(AppDriver.find(prompt, R.id.passcode_error_prompt_text)));
        assertFalse(prompt.isFinishing());
        enter(prompt, "1234");
        assertTrue(prompt.isFinishing());
        // comeBack resumes settings after the prompt has finished, so the next lockedOut() starts
        // from a running screen.
        AppDriver.comeBack(settings); // shown again once the prompt closed

        PasscodePromptActivity again = lockedOut(settings);
        for (int i = 0; i < 4; i++) {
            enter(again, "1111");
        }
        // After four wrong entries nothing has been started yet, which shows that the limit is
        // exactly five.
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
        enter(again, "1111");
        Activity login = AppDriver.follow(AppDriver.follow(again, SignoutActivity.class), LoginActivity.class);
        AppDriver.waitFor("the sign-in form", () -> AppDriver.shown(login, R.id.account_settings_server_edittext));
    }

    /** Leaves the app for longer than the lock delay and comes back: the passcode prompt shows. */
    private static PasscodePromptActivity lockedOut(Activity activity) throws InterruptedException {
        AppDriver.leave(activity);
        // Six seconds is longer than the five-second Immediately delay, so coming back counts as a
        // relock.
        Thread.sleep(6000);
        AppDriver.comeBack(activity);
        PasscodePromptActivity prompt = AppDriver.follow(activity, PasscodePromptActivity.class);
        AppDriver.leave(activity); // covered by the prompt
        return prompt;
    }

    private static void enter(PasscodePromptActivity prompt, String passcode) {
        // Four digits submit on their own, so no OK click is needed; idling then runs the passcode
        // check before the caller asserts.
        AppDriver.type(prompt, R.id.passcode_value, passcode); // four digits submit
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
