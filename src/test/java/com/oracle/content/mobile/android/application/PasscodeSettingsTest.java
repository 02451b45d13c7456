/*
 * Sets, changes and disables the app passcode through the Settings screen's passcode dialog,
 * checking a wrong entry's error before each right one. The dialog is a support DialogFragment
 * tagged "change_passcode_dialog"; ok fills its three fields, clicks OK, idles the main looper and
 * returns the dialog's message, or "" once its view is detached. The outcome is checked through
 * the settings checkbox and SecurityManager.
 */
package com.oracle.content.mobile.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.session.SecurityManager;

import org.junit.Test;
import org.robolectric.Shadows;

import oracle.webcenter.content.android.LibraryActivity;

public class PasscodeSettingsTest extends AppTest {
    @Test
    public void setChangeAndDisableThePasscode() {
        LibraryActivity library = signedIn();
        AppDriver.navigate(library, R.id.navigation_settings);
        SettingsActivity settings = AppDriver.follow(library, SettingsActivity.class);
        String passcodeRow = settings.getString(R.string.pref_passcode_enable_title);

        AppDriver.tap(settings, android.R.id.list, passcodeRow);
        View set = passcodeDialog(settings);
        // Setting a first passcode hides the existing-passcode field.
        assertEquals(View.GONE, set.findViewById(R.id.edit_passcode_existing).getVisibility());
        // A confirmation that differs keeps the dialog open with the does-not-match error; the
        // matching pair then closes it.
        assertEquals(settings.getString(R.string.change_passcode_error_does_not_match), ok(set, null, "1234", "1235"));
        assertEquals("", ok(set, null, "1234", "1234"));
        assertTrue(passcodeChecked(settings));

        // Once a passcode is set, the row found by the change subtitle opens the dialog in change
        // mode.
        AppDriver.tap(settings, android.R.id.list, settings.getString(R.string.settings_passcode_subtitle_change));
        View change = passcodeDialog(settings);
        // A wrong existing passcode is refused even though the new pair matches.
        assertEquals(settings.getString(R.string.enter_passcode_error), ok(change, "9999", "4321", "4321"));
        assertEquals("", ok(change, "1234", "4321", "4321"));
        assertTrue(SecurityManager.instance().verifyPasscode("4321"));

        // Tapping the checked enable row opens the dialog to disable it, where only the existing
        // passcode is filled.
        AppDriver.tap(settings, android.R.id.list, passcodeRow);
        View disable = passcodeDialog(settings);
        assertEquals("", ok(disable, "4321", null, null));
        assertFalse(passcodeChecked(settings));
        assertFalse(SecurityManager.instance().isPasscodeProtected());
    }

    private static View passcodeDialog(SettingsActivity settings) {
        // Idling the main looper runs the fragment transaction the tap committed, so the fragment
        // exists and has a view.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("change_passcode_dialog")).getView();
    }

    /** Fills the dialog's fields, taps OK and returns the error it shows ("" once it closed). */
    private static String ok(View dialog, String existing, String passcode, String confirm) {
        ((TextView) dialog.findViewById(R.id.edit_passcode_existing)).setText(existing);
        ((TextView) dialog.findViewById(R.id.edit_passcode_new)).setText(passcode);
        ((TextView) dialog.findViewById(R.id.edit_passcode_confirm)).setText(confirm);
        // Fields were filled just above, a null leaving a field empty; this click runs the
        // dialog's check.
        dialog.findViewById(R.id.oracle_button_ok).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A dialog that closed has its view detached from the window, which tells success from an
        // error.
        return dialog.isAttachedToWindow() ? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : "";
    }

    private static boolean passcodeChecked(SettingsActivity settings) {
        // The preferences live in a platform PreferenceFragment tagged "settings_fragment", found
        // through the platform fragment manager, unlike the dialog.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_fragment");
        return ((CheckBoxPreference) fragment.findPreference(AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE)).isChecked();
    }
}
